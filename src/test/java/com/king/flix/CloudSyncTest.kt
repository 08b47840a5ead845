/*
 * Checks the three upload workers that run once the app leaves the foreground. With a signed-in
 * token, they send the groups, the playback positions and the playlist's category names to a local
 * service. Without a token, all three must fail.
 */
package com.king.flix

import androidx.work.WorkInfo
import androidx.work.WorkManager
import auth.AuthResolver
import com.king.flix.utils.httpRequest
import com.king.flix.utils.work.UploadGroupsWorker
import com.king.flix.utils.work.UploadPlaybackWorker
import com.king.flix.utils.work.UploadPlaylistWorker
import di.injection
import kotlinx.coroutines.runBlocking
import model.Content
import models.Group
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudSyncTest : AppTest() {
    /** Leaves the foreground, as the app enqueues the uploads, and waits for them. */
    private fun uploads(): List<WorkInfo.State> {
        launch().pause()
        val workManager = WorkManager.getInstance(app)
        val workers = listOf(UploadGroupsWorker::class.java, UploadPlaybackWorker::class.java, UploadPlaylistWorker::class.java)
        // Each worker is looked up as unique work named after its class's simple name, and
        // single() requires exactly one entry.
        fun states() = workers.map { workManager.getWorkInfosForUniqueWork(it.simpleName).get().single().state }
        idleUntil { states().all { it.isFinished } }
        return states()
    }

    @Test
    fun signedInUploadsReachTheCloud() = StandIn(temp.root).use {
        seedPlaylist("""#EXTINF:-1 group-title="News",N""" to "http://h/live/1.ts", """#EXTINF:-1 group-title="Films",M""" to "http://h/movie/2.mkv")
        preferences.groups = listOf(Group(1, "Mine", listOf(Group.Item(Content.Type.Movies, 2))))
        preferences.savePlayback(Content.Type.Movies, 2, 1500)
        // Completes sign-in by posting the code to the verification URL, as a user would, which
        // gives the app a token.
        runBlocking { injection.di.direct.instance<AuthResolver>().resolve { url, code -> httpRequest(url, "POST", "code=$code") } }
        assertEquals(List(3) { WorkInfo.State.SUCCEEDED }, uploads())
        // The category lists hold the group titles seen for each kind. Series is empty because no
        // series entry was seeded.
        val cloud = mapOf(
            "/groups" to preferences.groupsJson, "/playbacks" to """{"Movies:2":1500}""",
            "/playlist/5/categories/Live/" to """["News"]""", "/playlist/5/categories/Movies/" to """["Films"]""", "/playlist/5/categories/Series/" to "[]"
        )
        // Reads each path back with the stored token and expects status 200 together with the
        // exact JSON.
        cloud.forEach { (path, json) -> assertEquals(path, 200 to json, httpRequest("http://localhost:8765$path", token = preferences.token)) }
    }

    @Test
    fun withoutATokenUploadsFail() = StandIn(temp.root).use {
        seedPlaylist("#EXTINF:-1,N" to "http://h/live/1.ts")
        // The playlist is seeded but sign-in never happens, so every worker fails.
        assertEquals(List(3) { WorkInfo.State.FAILED }, uploads())
    }
}
