/*
 * Runs a device-code sign-in. It requests a code, shows it through the caller, then polls the
 * token endpoint until the token is granted or the service refuses. A granted token is stored in
 * the preferences. Each step checks the answer's status in post.
 */
package auth

import com.king.flix.utils.httpRequest
import java.io.IOException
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
        // The first request has an empty body. Its JSON supplies the URL, the user code, the
        // device code and an optional interval.
        val device = JSONObject(post("/auth/device", "").second)
        show(device.getString("verificationUrl"), device.getString("userCode"))
        val body = "device_code=" + URLEncoder.encode(device.getString("deviceCode"), "UTF-8")
        while (true) {
            // The wait comes before every poll, including the first. An interval of 5 waits 5000
            // ms; with no interval given, the wait is 1000 ms.
            delay(device.optLong("interval", 1) * 1000)
            val (status, answer) = post("/auth/token", body)
            val json = JSONObject(answer)
            if (status == 200) {
                preferences.token = json.getString("token")
                return
            }
            // A pending answer loops again. Any other error, including a missing one, ends sign-in
            // with an IOException.
            if (json.optString("error") != "authorization_pending") throw IOException("Sign-in refused: ${json.optString("error")}")
        }
    }

    /**
     * Lets 400 through so the pending or refused error in its JSON body can be read. Every other
     * non-200 status throws.
     */
    private fun post(path: String, body: String): Pair<Int, String> =
        httpRequest(baseUrl + path, "POST", body, "application/x-www-form-urlencoded").also { (status, _) ->
            if (status != 200 && status != 400) throw IOException("Sign-in service answered $status")
        }
}
