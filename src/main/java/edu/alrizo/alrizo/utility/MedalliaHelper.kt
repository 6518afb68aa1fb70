package edu.alrizo.alrizo.utility

import android.app.Application
import com.medallia.digital.mobilesdk.MedalliaDigital
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.extension.isAuthenticated
import edu.alrizo.library.utility.Log

/**
 * The in-app surveys (Medallia): started by the application where the user is not in the EEA, and
 * told whether the user is signed in, which decides the surveys it may show.
 */
object MedalliaHelper {
    private const val TAG = "MedalliaHelper"
    private const val API_TOKEN = "YOUR_MEDALLIA_API_TOKEN"

    enum class CustomParameter(val key: String) {
        AUTHENTICATED("authenticated")
    }

    fun init(application: Application) {
        MedalliaDigital.init(application, API_TOKEN, object : MedalliaDigital.ResultCallback {
            override fun onSuccess() {
                updateCustomParameters(application, null)
            }

            override fun onError(error: Exception) {
                Log.e(TAG, "Medallia did not start: ${error.message}")
            }
        })
    }

    fun setCustomParameter(key: String, value: Any?) {
        MedalliaDigital.setCustomParameter(key, value)
    }

    fun updateCustomParameters(application: Application, identity: Identity?) {
        setCustomParameter(CustomParameter.AUTHENTICATED.key, identity.isAuthenticated(application))
    }
}
