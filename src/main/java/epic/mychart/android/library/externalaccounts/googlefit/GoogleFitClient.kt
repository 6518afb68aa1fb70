package epic.mychart.android.library.externalaccounts.googlefit

import android.net.Network
import com.google.android.gms.auth.GoogleAuthException
import epic.mychart.android.library.externalaccounts.shared.supportclasses.HealthMetricMapper
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * Talks to the Google Fit REST API: gets access tokens from Google's OAuth token endpoint and
 * reads the data points of a health metric. A request over a given [Network] goes through it.
 */
object GoogleFitClient {
    /**
     * The OAuth token endpoint; a setting, so a test can point it elsewhere.
     */
    @JvmStatic
    var tokenUrl = "https://oauth2.googleapis.com/token"

    /**
     * Exchanges the server auth code from the Google sign-in for an access token.
     */
    @JvmStatic
    @Throws(IOException::class, GoogleAuthException::class, JSONException::class)
    fun exchangeAuthCode(clientId: String, clientSecret: String, authCode: String): GoogleFitAccessToken =
        requestToken(null, mapOf(
            "grant_type" to "authorization_code",
            "code" to authCode,
            "client_id" to clientId,
            "client_secret" to clientSecret,
            "redirect_uri" to ""
        ))

    /**
     * Gets a new access token for the linked account with its refresh token.
     */
    @JvmStatic
    @Throws(IOException::class, GoogleAuthException::class, JSONException::class)
    fun requestAccessToken(accountName: String?, clientId: String?, refreshToken: String?, network: Network?): GoogleFitAccessToken =
        requestToken(network, mapOf(
            "grant_type" to "refresh_token",
            "client_id" to clientId,
            "refresh_token" to refreshToken
        ))

    /**
     * Reads the data points of the metric between the two dates, or the changes since the page
     * token when there is one, and returns the JSON reply.
     */
    @JvmStatic
    @Throws(IOException::class, GoogleAuthException::class)
    fun readDataPoints(accessToken: String, syncStart: Date, syncEnd: Date, healthMetricCode: Int, pageToken: String?, network: Network?): String {
        val connection = open(HealthMetricMapper.buildFitnessUrl(healthMetricCode, syncStart, syncEnd, pageToken), network)
        connection.setRequestProperty("Authorization", "Bearer $accessToken")
        return readReply(connection)
    }

    private fun requestToken(network: Network?, form: Map<String, String?>): GoogleFitAccessToken {
        val connection = open(tokenUrl, network)
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        val body = form.entries.joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value ?: "", "UTF-8") }
        try {
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        } catch (e: IOException) {
            connection.disconnect()
            throw e
        }
        val json = JSONObject(readReply(connection))
        return GoogleFitAccessToken(json.getString("access_token"), json.optLong("expires_in", 0))
    }

    private fun open(url: String, network: Network?): HttpURLConnection {
        val target = URL(url)
        return (network?.openConnection(target) ?: target.openConnection()) as HttpURLConnection
    }

    /**
     * Returns the body of a successful reply. A refused grant or token (400 or 401) is an
     * authentication failure; any other failed status is an I/O failure.
     */
    private fun readReply(connection: HttpURLConnection): String {
        try {
            val status = connection.responseCode
            if (status in 200..299) {
                return connection.inputStream.bufferedReader().use { it.readText() }
            }
            val error = connection.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
            if (status == HttpURLConnection.HTTP_BAD_REQUEST || status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw GoogleAuthException("Google Fit authorization failed ($status): $error")
            }
            throw IOException("Google Fit request failed ($status): $error")
        } finally {
            connection.disconnect()
        }
    }
}
