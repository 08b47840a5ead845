/*
 * Exercises the launched activity: the update offer, deep links into the VOD screen, key handling
 * for a pending key, the foreground state and error toasts, and memory callbacks.
 */
package com.king.flix

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import core.ForegroundManager
import di.injection
import display.DisplayModes
import java.io.File
import models.Playlist
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import profile.Profile

@RunWith(RobolectricTestRunner::class)
class LegacyActivityTest : AppTest() {
    /**
     * Writes a release description with the given version code into a fresh temporary folder.
     */
    private fun release(versionCode: Int) = temp.newFolder().also {
        File(it, "r.json").writeText("""{"versionCode": $versionCode, "changelog": "Fixes", "url": "http://localhost/app.apk"}""")
    }

    @Test
    fun newerReleaseIsOfferedAndInstalled() = StandIn(release(2)).use {
        val activity = launch().get()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Changelog:\nFixes", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Accepting the offer starts an activity whose data is the release's URL, and the dialog
        // closes.
        assertEquals(Uri.parse("http://localhost/app.apk"), shadowOf(activity).nextStartedActivity.data)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun sameReleaseIsNotOffered() = StandIn(release(1)).use {
        launch()
        // Gives the check time to finish before asserting that no dialog appeared.
        idleFor(1500)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun deepLinksSelectTheProfileAndOpenTheVodScreen() {
        preferences.profiles = listOf(Profile("u1", "Kid"))
        seedPlaylist("#EXTINF:-1,Movie" to media("movie/101.mkv"), "#EXTINF:-1,Show S01E02" to media("series/202.mkv"))
        val controller = launch()
        val navController = controller.get().navHostFragment.navController
        fun open(query: String) {
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("kingflix://open?$query")))
            idleFor(300)
        }
        // A known profile uuid is selected, and the movie id becomes the VOD screen's vodId
        // argument.
        open("type=movie&movieId=101&profileUUID=u1")
        assertEquals("u1", preferences.profileUuid)
        assertEquals(101L, navController.currentBackStackEntry!!.arguments!!.getLong("vodId"))
        // An unknown uuid leaves u1 selected. The episode still opens the VOD screen with type
        // Series and playback on.
        open("type=series&episodeId=202&profileUUID=nobody")
        assertEquals("u1", preferences.profileUuid)
        assertEquals("Series", navController.currentBackStackEntry!!.arguments!!.get("type").toString())
        assertTrue(navController.currentBackStackEntry!!.arguments!!.getBoolean("withPlayback"))
        val before = navController.currentBackStackEntry
        // A non-numeric id and an unhandled type must both open nothing, so the back stack entry
        // is unchanged.
        open("type=movie&movieId=x")
        open("type=channel&movieId=1")
        assertEquals(before, navController.currentBackStackEntry)
    }

    @Test
    fun pendingKeyRepeatsAndReleaseAreSwallowed() {
        val activity = launch().get()
        activity.pendingKeyCode = KeyEvent.KEYCODE_F1
        // The last argument is the repeat count. With F1 pending, a repeated F1 press is consumed,
        // while a repeat of another key is not.
        assertTrue(activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1, 2)))
        assertFalse(activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2, 2)))
        activity.pendingKeyCode = KeyEvent.KEYCODE_F1
        // The up event of the pending key is consumed once and clears the pending code; a second
        // up passes through.
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F1)))
        assertNull(activity.pendingKeyCode)
        assertFalse(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F1)))
    }

    @Test
    fun foregroundAndEventsFollowTheLifecycle() {
        val controller = launch()
        val manager = injection.di.direct.instance<ForegroundManager>()
        assertTrue(manager.isForeground.value)
        assertNotNull(DisplayModes.defaultModeId)
        // Points the playlist at a file that doesn't exist, so loading fails with a toast that
        // names the playlist.
        preferences.playlist = Playlist(1, "Gone", temp.root.toURI().toString() + "gone.m3u")
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Can't load the playlist Gone") == true }
        controller.pause()
        assertFalse(manager.isForeground.value)
        // A report made while paused must not show, so the latest toast is still the load failure.
        app.report("Unseen")
        idleFor(100)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't load"))
    }

    @Test
    fun lowMemoryAndTrimClearGlide() {
        val activity = launch().get()
        val pool = Glide.get(activity).bitmapPool as LruBitmapPool
        // Each callback must empty Glide's bitmap pool. A bitmap is put into the pool before each
        // one so the pool is non-empty.
        for (trim in listOf({ activity.onLowMemory() }, { activity.onTrimMemory(20) })) {
            pool.put(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
            assertTrue(pool.currentSize > 0)
            trim()
            assertEquals(0L, pool.currentSize)
        }
    }
}
