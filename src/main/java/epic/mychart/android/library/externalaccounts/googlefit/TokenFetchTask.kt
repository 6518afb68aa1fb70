/*
 * Exchanges an authorization code for a Google Fit access token off the main thread and reports
 * the outcome to an AuthListener. GoogleFitHelper.fetchAccessToken passes client ID, client secret
 * and auth code as the three parameters, doInBackground performs the exchange, and onPostExecute
 * routes the result to the listener.
 */
package epic.mychart.android.library.externalaccounts.googlefit

import android.os.AsyncTask
import com.google.android.gms.auth.GoogleAuthException
import epic.mychart.android.library.customobjects.MyChartManager
import java.io.IOException
import org.json.JSONException

/**
 * AsyncTask for retrieving the access token for Google Fit data.
 *
 */
internal class TokenFetchTask(private val orgId: String, private val listener: GoogleFitHelper.AuthListener) : AsyncTask<String, Void?, GoogleFitAccessToken?>() {

    override fun doInBackground(vararg params: String?): GoogleFitAccessToken? {
        return try {
            // Parameters are read by position: index 0 is the client ID, 1 the client secret, 2
            // the auth code.
            GoogleFitClient.exchangeAuthCode(params[0].toString(), params[1].toString(), params[2].toString())
        } catch (e: Exception) {
            //log debug if user enabled this in the config settings
            if (e is IOException) {
                GoogleFitHelper.logConnectionFailure(MyChartManager.applicationContext, e, orgId)
            } else if (e is GoogleAuthException || e is JSONException) {
                // Auth or parse errors go through logReauthentication, which also cancels
                // scheduled health data syncs; other exception types are not logged.
                GoogleFitHelper.logReauthentication(MyChartManager.applicationContext, e, orgId)
            }
            // Any failure becomes null, which onPostExecute reports as onFailed.
            null
        }
    }

    override fun onPostExecute(token: GoogleFitAccessToken?) {
        if (token != null) {
            listener.onSuccess(token)
        } else {
            listener.onFailed()
        }
    }
}
