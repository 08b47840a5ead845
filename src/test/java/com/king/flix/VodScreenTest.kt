/*
 * Robolectric tests of the video-on-demand details and player screen. Each test seeds six entries,
 * opens Route.VodDetails for one item id in a fresh activity and waits for VodPlayerFragment to
 * resume. The tests then check detail texts, the errors for a missing id and for a missing file,
 * stored playback progress, and an audio switch through the captions dialog.
 */
package com.king.flix

import android.view.KeyEvent
import android.view.View
import androidx.leanback.widget.HorizontalGridView
import app.captions.CaptionsFragment
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.king.flix.scenes.vod_player.VodPlayerFragment
import model.Content
import navigation.Route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VodScreenTest : AppTest() {
    @Before
    fun seed() {
        // The decoder cache is static and shared by every test class in the JVM, so it is cleared
        // here too.
        MediaCodecUtil.clearDecoderInfoCache()
        seedPlaylist(
            """#EXTINF:-1 group-title="Films HD",Movie""" to media("movie/101.mkv"),
            """#EXTINF:-1 group-title="Films SD",Movie""" to media("movie/102.mkv"),
            """#EXTINF:-1 group-title="Films",Lost""" to temp.root.toURI().toString() + "movie/103.mkv",
            """#EXTINF:-1 group-title="Shows",Show S01E01""" to media("series/201.mkv"),
            """#EXTINF:-1 group-title="Shows",Show S01E02""" to media("series/202.mkv"),
            """#EXTINF:-1 group-title="Shows",Show S02E01""" to media("series/203.mkv")
        )
    }

    /**
     * Each call launches a new activity, so two opens in one test work on separate activities.
     */
    private fun open(route: Route.VodDetails): Pair<LegacyActivity, VodPlayerFragment> {
        val activity = launch().get()
        openRoute(activity, route)
        return activity to activity.resumed<VodPlayerFragment>()
    }

    @Test
    fun detailsQualitiesAndEpisodes() {
        val (_, movie) = open(Route.VodDetails(Content.Type.Movies, 101, false))
        idleUntil { movie.binding!!.qualities.text.isNotEmpty() }
        assertEquals("Movie", movie.binding!!.name.text)
        assertEquals("Films HD", movie.binding!!.group.text)
        // The other copy of the same name is expected as its name plus its group in parentheses.
        assertEquals("Movie (Films SD)", movie.binding!!.qualities.text)
        assertEquals(View.VISIBLE, movie.binding!!.controls.visibility)

        val (_, series) = open(Route.VodDetails(Content.Type.Series, 202, false))
        // Opening episode 202 must still list all three episodes in order, each prefixed with
        // season and episode numbers without leading zeros, so S01E02 shows as S1E2.
        idleUntil(message = "episodes") { series.binding!!.episodes.text.startsWith("S1E1") }
        assertEquals("S1E1 Show S01E01\nS1E2 Show S01E02\nS2E1 Show S02E01", series.binding!!.episodes.text)
    }

    @Test
    fun missingItemIsDescribed() {
        // Id 999 matches no seeded entry, so an error toast is expected and the playback controls
        // must be gone.
        val (_, fragment) = open(Route.VodDetails(Content.Type.Movies, 999, true))
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An error occurred: No such item"))
        assertEquals(View.GONE, fragment.binding!!.controls.visibility)
    }

    @Test
    fun playbackMovesTheSliderAndIsStored() {
        val (_, fragment) = open(Route.VodDetails(Content.Type.Movies, 101, true))
        // Playing the real media must move the slider above 0 without passing 1, so the slider
        // runs on a 0 to 1 scale.
        idleUntil(message = "slider") { fragment.binding!!.slider.value > 0f }
        assertTrue(fragment.binding!!.slider.value <= 1f)
        // Progress is expected in playbacksJson under the key Movies:101, the content type and the
        // id joined by a colon.
        assertTrue(preferences.playbacksJson.contains("\"Movies:101\""))
    }

    @Test
    fun playerErrorShowsTheErrorDialog() {
        open(Route.VodDetails(Content.Type.Movies, 103, true))
        // Allows 20 s instead of the default 10 for the player to fail on the missing file and
        // show its dialog.
        idleUntil(20_000, "error dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.startsWith("An error occurred: Source error"))
    }

    @Test
    fun captionsPickSwitchesTheAudioTrack() {
        val (activity, fragment) = open(Route.VodDetails(Content.Type.Movies, 101, true))
        val player = fragment.playerModel.player
        // The test media has two audio tracks; waiting until the player reports both lets the
        // dialog's audio row list two entries.
        idleUntil { player.currentTracks.groups.count { it.type == C.TRACK_TYPE_AUDIO } == 2 }
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAPTIONS))
        // After dispatching the captions key, the activity is expected to keep its code in
        // pendingKeyCode.
        assertEquals(KeyEvent.KEYCODE_CAPTIONS, activity.pendingKeyCode)
        val audio = activity.resumed<CaptionsFragment>().dialog!!.findViewById<HorizontalGridView>(R.id.audioRv)
        idleUntil { audio.childCount == 2 }
        audio.getChildAt(1).performClick()
        // The wait ends once the selected audio group's first format has the language fr.
        idleUntil(message = "fr selected") {
            player.currentTracks.groups.any { it.type == C.TRACK_TYPE_AUDIO && it.isSelected && it.getTrackFormat(0).language == "fr" }
        }
    }
}
