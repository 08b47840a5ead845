/*
 * Sends the locally stored groups, playbacks and playlist categories to the cloud server as JSON
 * PUTs. Each goes through upload, which needs the stored token and turns any thrown error or
 * non-2xx status into a failed Result.
 */
package com.king.flix.utils.work

import catalog.Catalog
import com.king.flix.scenes.settings.SettingsFragment.Endpoints.PlaylistEndpoints
import com.king.flix.utils.httpRequest
import java.io.IOException
import models.Category
import models.Playlist
import org.json.JSONArray
import preferences.AppPreferences

/** The app's cloud client: uploads the stored state to the cloud server at [baseUrl]. */
class CloudClient(private val baseUrl: String, private val preferences: AppPreferences, private val catalog: Catalog) {
    fun syncGroups(): Result<Unit> = upload("/groups", preferences.groupsJson)

    fun syncPlaybacks(): Result<Unit> = upload("/playbacks", preferences.playbacksJson)

    /** One upload per category type: the names of the playlist's categories of that type. */
    suspend fun syncPlaylist(playlist: Playlist?): Result<Unit> {
        if (playlist == null) return Result.failure(IllegalStateException("No playlist"))
        val content = catalog.loaded()
        // Types are uploaded in enum order, and the loop stops at the first failed upload,
        // returning that failure from syncPlaylist.
        for (type in Category.CategoryType.values()) {
            val groups = when (type) {
                Category.CategoryType.Live -> content.channels.map { it.group }
                Category.CategoryType.Movies -> content.movies.map { it.group }
                Category.CategoryType.Series -> content.series.map { it.group }
            }
            // distinct keeps the order of first occurrence: groups "A", "B", "A" are uploaded as
            // ["A","B"].
            upload(PlaylistEndpoints.playlistCategoriesPath(playlist, type), JSONArray(groups.distinct()).toString())
                .onFailure { return Result.failure(it) }
        }
        return Result.success(Unit)
    }

    private fun upload(path: String, json: String): Result<Unit> = runCatching {
        // Without a token nothing is sent, and the exception becomes the failure.
        val token = preferences.token ?: throw IllegalStateException("Not signed in")
        // No timeout is passed, so this waits as long as the connection lasts.
        val (status, _) = httpRequest(baseUrl + path, "PUT", json, "application/json", token)
        if (status !in 200..299) throw IOException("Upload of $path refused: $status")
    }
}
