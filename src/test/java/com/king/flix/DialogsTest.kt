/*
 * Drives the settings, message and sign-in dialogs through their routes. Each test checks what the
 * dialog shows and that closing it returns the controller to start.
 */
package com.king.flix

import android.view.KeyEvent
import android.view.ViewGroup
import com.king.flix.scenes.live_tv.top_frame.channels_grid.ChannelsGridFragment
import com.king.flix.scenes.settings.NavFragment
import com.king.flix.scenes.settings.SettingsFragment
import com.king.flix.scenes.tabs.fragments.GoogleDialog
import com.king.flix.utils.httpRequest
import app.captions.InputDialogFragment
import items.ChannelListItem
import navigation.Route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogsTest : AppTest() {
    /**
     * Opens the route, then returns whatever resumed() yields, typed as T.
     */
    private inline fun <reified T> LegacyActivity.open(route: Route): T = openRoute(this, route).let { resumed() }

    private fun LegacyActivity.closed() = idleUntil(message = "closed") { navHostFragment.navController.currentDestination?.route == "start" }

    @Test
    fun settingsShowTheFocusedEntryAndChangeTheGrid() {
        // The single channel's label carries a prefix and a tag, and the last check expects them
        // to be dropped once compact labels are on.
        seedPlaylist("#EXTINF:-1,FR | News [HD]" to "http://localhost/live/1.ts")
        val activity = launch().get()
        val settings = activity.open<SettingsFragment>(Route.Settings)
        val binding = settings.binding!!
        // The focused entry starts as Compact labels with the stored default of Off.
        idleUntil { binding.titleText.text == "Compact labels" && binding.subtitleText.text == "Off" }
        assertNotNull(binding.iconImage.drawable)
        ((settings.childFragmentManager.fragments.single() as NavFragment).view as ViewGroup).getChildAt(0).performClick()
        idleUntil { binding.subtitleText.text == "On" }
        // Only an up Back event is sent, and that is the event SettingsKeyListener dismisses on.
        settings.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        activity.closed()
        val grid = activity.navHostFragment.childFragmentManager.fragments.first { it is ChannelsGridFragment } as ChannelsGridFragment
        // The grid must refresh from the changed setting after the dialog closes.
        idleUntil(message = "compact") { grid.adapter.size() == 1 && (grid.adapter[0] as ChannelListItem).channel.label == "News" }
    }

    @Test
    fun messageShowsItsTitleAndCloses() {
        val activity = launch().get()
        // Message takes a string resource id, and the dialog shows the text that id names.
        val message = activity.open<InputDialogFragment>(Route.Message(R.string.update_message))
        assertEquals(app.getString(R.string.update_message), message.binding!!.title.text)
        message.binding!!.okBtn.performClick()
        activity.closed()
    }

    @Test
    fun signInShowsTheCodeAndClosesOnceItIsEntered() = StandIn(temp.root).use {
        val activity = launch().get()
        val dialog = activity.open<GoogleDialog>(Route.Login)
        var match: MatchResult? = null
        // Waits until the dialog text holds the verification URL and the code, and captures both.
        idleUntil { Regex("Go to (\\S+) and enter (\\S+)").find(dialog.binding!!.message.text)?.also { match = it } != null }
        val (url, code) = match!!.destructured
        assertEquals(200, httpRequest(url, "POST", "code=$code").first)
        activity.closed()
        assertNotNull(preferences.token)
    }

    @Test
    fun signInAlertsWhenTheServiceIsDown() {
        val activity = launch().get()
        openRoute(activity, Route.Login)
        // No service is running in this test, so sign-in fails. The dialog closes and an
        // AlertDialog reports the failure.
        idleFor(100)
        activity.closed()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog)
    }
}
