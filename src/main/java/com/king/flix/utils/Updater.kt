/*
 * Checks an update server for the newest release and opens its download link. latestUpdate reads
 * the JSON answer of one GET with a five-second timeout, and install hands the url to whichever
 * activity handles ACTION_VIEW.
 */
package com.king.flix.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import core.Logger
import org.json.JSONObject

/** Asks the update server at [baseUrl] for the latest release. */
class Updater(private val baseUrl: String) {
    data class Update(val versionCode: Long, val changelog: String?, val url: String)

    /** The latest release, or null when the server has none or can't be reached. */
    fun latestUpdate(): Update? = runCatching {
        val (status, answer) = httpRequest("$baseUrl/update/latest", timeoutMs = 5000)
        /**
         * This return leaves latestUpdate directly from the inline runCatching block, so a non-200
         * status yields null without the log below.
         */
        if (status != 200) return null
        JSONObject(answer).run {
            // isNull is true both for a missing changelog and a JSON null. versionCode and url
            // must be present, or the parse throws and the result is null.
            Update(getLong("versionCode"), if (isNull("changelog")) null else getString("changelog"), getString("url"))
        }
    }.onFailure { Logger.log(message = "No update", throwable = it) }.getOrNull()

    /** Hands the release's APK to the system. */
    fun install(activity: Activity, update: Update) {
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
