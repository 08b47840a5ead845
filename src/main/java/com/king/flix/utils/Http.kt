/*
 * A blocking HTTP helper over HttpURLConnection. Connection and I/O errors are thrown rather than
 * returned, which is why Updater and CloudClient wrap their calls in runCatching.
 */
package com.king.flix.utils

import java.net.HttpURLConnection
import java.net.URL

/**
 * One request to [url]: [body] goes as [type] with [method], [token] as a bearer token; returns
 * the status and the answer. A [timeoutMs] of 0 waits as long as the connection lasts.
 */
fun httpRequest(url: String, method: String = "GET", body: String? = null, type: String? = null, token: String? = null, timeoutMs: Int = 0): Pair<Int, String> {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        connection.connectTimeout = timeoutMs
        connection.readTimeout = timeoutMs
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            connection.doOutput = true
            type?.let { connection.setRequestProperty("Content-Type", it) }
            // The body is written as UTF-8 bytes, the default for Kotlin's toByteArray.
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // Reading responseCode sends the request and waits for the status line.
        val status = connection.responseCode
        // Statuses of 400 and above are read from errorStream, which may be null; the answer is
        // then an empty string.
        val stream = if (status < 400) connection.inputStream else connection.errorStream
        return status to stream?.bufferedReader()?.readText().orEmpty()
    } finally {
        // Runs on success and on any thrown exception alike.
        connection.disconnect()
    }
}
