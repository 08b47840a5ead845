package com.king.flix.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import core.Logger
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** Asks the update server at [baseUrl] for the latest release. */
class Updater(private val baseUrl: String) {
    data class Update(val versionCode: Long, val changelog: String?, val url: String)

    /** The latest release, or null when the server has none or can't be reached. */
    fun latestUpdate(): Update? = runCatching {
        val connection = URL("$baseUrl/update/latest").openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        try {
            if (connection.responseCode != 200) return null
            JSONObject(connection.inputStream.bufferedReader().readText()).run {
                Update(getLong("versionCode"), if (isNull("changelog")) null else getString("changelog"), getString("url"))
            }
        } finally {
            connection.disconnect()
        }
    }.onFailure { Logger.log(message = "No update", throwable = it) }.getOrNull()

    /** Hands the release's APK to the system. */
    fun install(activity: Activity, update: Update) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
