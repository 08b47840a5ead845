/*
 * Robolectric tests of the live TV screen on a 960x540 dp display. Each test seeds a two-channel
 * playlist, launches the activity and waits with idleUntil for the app's asynchronous work before
 * asserting. One test drives the channel grid through DisplaySettings updates. The other clicks a
 * channel, switches its audio track with the captions key, pops back to the start destination and
 * checks which top action is selected.
 */
package com.king.flix

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.leanback.widget.HorizontalGridView
import app.captions.CaptionsFragment
import app.captions.PlayerOverlayFragment
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.king.flix.scenes.live_tv.top_frame.channels_grid.ChannelsGridFragment
import di.injection
import items.ChannelListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import preferences.DisplaySettings

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp")
class LiveTvTest : AppTest() {
    @Before
    fun seed() {
        // MediaCodecUtil keeps decoder lookups in a static cache that outlives a single test, so
        // it is emptied before each one.
        MediaCodecUtil.clearDecoderInfoCache()
        // Both URLs are copies of the same test media; the number in each path, 301 or 302, is the
        // channel id that the click test later expects.
        seedPlaylist(
            """#EXTINF:-1 group-title="News",FR | News [HD]""" to media("live/301.mkv"),
            """#EXTINF:-1 group-title="Sport",UK: Sport (FHD)""" to media("live/302.mkv")
        )
    }

    @Test
    fun gridShowsChannelsAndFollowsTheDisplaySettings() {
        val grid = launch().get().resumed<ChannelsGridFragment>()
        val binding = grid.binding!!
        // Reads each adapter item's channel label in adapter order; an item that is not a
        // ChannelListItem fails the cast.
        fun labels() = (0 until grid.adapter.size()).map { (grid.adapter[it] as ChannelListItem).channel.label }
        idleUntil { labels() == listOf("FR | News [HD]", "UK: Sport (FHD)") }
        assertEquals("News\nSport", binding.categoryNames.text)
        val settings = injection.di.direct.instance<DisplaySettings>()
        // Compact items with four columns must shorten the labels to News and Sport and hide the
        // categories, profiles and divider; three columns must bring those views back.
        settings.update(settings.display.copy(compactItems = true, columnCount = 4))
        idleUntil { labels() == listOf("News", "Sport") }
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), listOf(binding.categories, binding.profiles, binding.divider).map { it.visibility })
        settings.update(settings.display.copy(columnCount = 3))
        idleUntil { listOf(binding.categories, binding.profiles, binding.divider).all { it.visibility == View.VISIBLE } }
    }

    @Test
    fun channelClickPlaysItWithCaptionsAndSelectsItsTopAction() {
        val activity = launch().get()
        val grid = activity.resumed<ChannelsGridFragment>().binding!!.channelList
        idleUntil { grid.childCount == 2 }
        grid.getChildAt(0).performClick()
        val player = activity.resumed<PlayerOverlayFragment>()
        assertEquals(301L, player.requireArguments().getLong("channelId"))
        idleUntil(message = "player shown") { player.binding!!.playerView.visibility == View.VISIBLE }

        // The captions key goes through the activity's dispatch and must open CaptionsFragment as
        // a dialog; the second audio entry is expected to be the French track.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAPTIONS))
        val audio = activity.resumed<CaptionsFragment>().dialog!!.findViewById<HorizontalGridView>(R.id.audioRv)
        idleUntil { audio.childCount == 2 }
        audio.getChildAt(1).performClick()
        idleUntil(message = "fr selected") {
            player.viewModel.player.currentTracks.groups.any { it.type == C.TRACK_TYPE_AUDIO && it.isSelected && it.getTrackFormat(0).language == "fr" }
        }

        // With inclusive false, the destination routed start stays on the stack, so the channel
        // grid resumes.
        activity.navHostFragment.navController.popBackStack("start", false)
        val actions = activity.resumed<ChannelsGridFragment>().binding!!.topActions
        // The third top action is expected to take the played channel's title and then become
        // selected, while the first is not.
        idleUntil(message = "channel action") { actions.getChildAt(2)?.findViewById<TextView>(R.id.title)?.text == "FR | News [HD]" }
        idleUntil(message = "selected") { actions.getChildAt(2).isSelected }
        assertTrue(!actions.getChildAt(0).isSelected)
    }
}
