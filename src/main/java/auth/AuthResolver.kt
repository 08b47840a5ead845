package auth

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.delay
import org.json.JSONObject
import preferences.AppPreferences

/** Device sign-in with the sign-in service at [baseUrl]; the account token is kept with the settings. */
class AuthResolver(private val baseUrl: String, private val preferences: AppPreferences) {
    /**
     * Hands the verification URL and user code to [show], then waits until the code is approved.
     * Throws when the service refuses or can't be reached.
     */
    suspend fun resolve(show: suspend (url: String, code: String) -> Unit) {
        val device = JSONObject(post("/auth/device", "").second)
        show(device.getString("verificationUrl"), device.getString("userCode"))
        val body = "device_code=" + URLEncoder.encode(device.getString("deviceCode"), "UTF-8")
        while (true) {
            delay(device.optLong("interval", 1) * 1000)
            val (status, answer) = post("/auth/token", body)
            val json = JSONObject(answer)
            when {
                status == 200 -> return run { preferences.token = json.getString("token") }
                json.optString("error") != "authorization_pending" -> throw IOException("Sign-in refused: ${json.optString("error")}")
            }
        }
    }

    private fun post(path: String, body: String): Pair<Int, String> {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(body.toByteArray()) }
            val status = connection.responseCode
            val stream = if (status < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.readText().orEmpty()
            if (status != 200 && status != 400) throw IOException("Sign-in service answered $status")
            return status to text
        } finally {
            connection.disconnect()
        }
    }
}
