/*
 * Downloads the organization logo image from the view's orgLogoURL and publishes it into the
 * view's orgLogo state. The loader is a suspend function over a CoroutineScope, so a coroutine
 * launcher can run it directly. The blocking connection and the decoding run on the IO dispatcher.
 * Afterwards the resulting bitmap is converted and assigned back on the caller's context. Any
 * exception on the way is logged, and orgLogo is left as it was.
 */
package com.brivitra.patientengagement.onboarding.views

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.compose.ui.graphics.asImageBitmap
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicReference

internal class OrgLogoLoader(private val view: OrgTermsConditionsView) : suspend (CoroutineScope) -> Unit {

    /**
     * Retrieves org logo URL.
     * From that URL it gets the image and
     * converts it to an ImageBitmap.
     * Updates orgLogo, the state variable.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // With no URL there is nothing to fetch, so orgLogo keeps whatever value it already
            // had.
            if (view.orgLogoURL.value == null) {
                return
            }
            // The bitmap is held in a reference so the decoded result can leave the withContext
            // block, which only assigns it.
            val bitmap = AtomicReference<Bitmap?>()
            withContext(Dispatchers.IO) {
                val connection = URL(view.orgLogoURL.value).openConnection() as HttpURLConnection
                connection.doInput = true
                InstrumentationCallbacks.requestAboutToBeSent(connection)
                try {
                    connection.connect()
                    InstrumentationCallbacks.requestSent(connection)
                } catch (e: IOException) {
                    // On a failed connect, the error is reported to the instrumentation and the
                    // connection is closed. The exception is then rethrown so the outer catch logs
                    // it.
                    InstrumentationCallbacks.networkError(connection, e)
                    connection.disconnect()
                    throw e
                }
                try {
                    InstrumentationCallbacks.getInputStream(connection).use { bitmap.set(BitmapFactory.decodeStream(it)) }
                } finally {
                    connection.disconnect()
                }
            }

            // decodeStream yields null for data it cannot decode, so an unreadable response never
            // overwrites a logo already shown.
            if (bitmap.get() != null) {
                view.orgLogo.value = bitmap.get()?.asImageBitmap()
            }
        } catch (e: Exception) {
            Log.e("Org Terms and Conditions", "Could not find org logo.")
            Log.e("Org Terms and Conditions", "URL received was: ${view.orgLogoURL.value}")
            Log.e("Org Terms and Conditions", "Exception message was: ${e.message}")
        }
    }
}
