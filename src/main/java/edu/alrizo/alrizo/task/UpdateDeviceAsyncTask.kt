/*
 * Registers or refreshes this device's record with the application repository as a background
 * task. run first fetches a Firebase messaging token when none is stored and Play Services is
 * available, and saves it in user preferences. It then calls updateDevice either way. updateDevice
 * builds a Device from build properties and stored preferences, sends it to the repository, and
 * stores the returned id so later updates carry it.
 */
package edu.alrizo.alrizo.task

import android.content.Context
import android.os.Build
import com.google.firebase.messaging.FirebaseMessaging
import edu.alrizo.alrizo.data.model.ApplicationInfo
import edu.alrizo.alrizo.data.model.Device
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.utility.GooglePlayServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class UpdateDeviceAsyncTask(context: Context?, val appId: String?) : AsyncTask<Unit>(context) {
    val googlePlayServices: GooglePlayServices = GooglePlayServices(context)

    fun buildApplicationInfo(): ApplicationInfo {
        return ApplicationInfo(appId, null, "MyAlriZo", null, "14.0")
    }

    fun buildDevice(): Device {
        val applicationInfo = buildApplicationInfo()
        // Reads the id saved by an earlier updateDevice call, so repeat runs send the same device
        // id.
        val id = userPreferences?.prefDeviceId
        val manufacturer = Build.MANUFACTURER
        val uuid = userPreferences?.prefGeneratedUuid
        var model = Build.MODEL
        // The manufacturer is added only when the model doesn't already start with it. For
        // example, "Google" and "Pixel 7" gives "Google Pixel 7", while "Google Pixel 7" stays
        // unchanged.
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model
        }
        val registrationId = userPreferences?.prefRegistrationId
        val osVersion = Build.VERSION.RELEASE
        return Device(applicationInfo, id, manufacturer, uuid, model, "Android", registrationId, osVersion)
    }

    suspend fun updateDevice() {
        withContext(Dispatchers.IO) {
            // buildDevice runs here, after run has stored any new token, so the registration id it
            // reads is current.
            val device = withContext(Dispatchers.Default) { RepositoryProvider.applicationRepository.updateDevice(buildDevice()) }

            // A null result leaves the stored device id as it was.
            if (device != null) {
                userPreferences?.prefDeviceId = device.id
            }
        }
    }

    override suspend fun run() {
        withContext(Dispatchers.IO) {
            // Fetch a messaging token first when none is stored and Play Services can provide one
            if (userPreferences?.prefRegistrationId.isNullOrEmpty() && googlePlayServices.isAvailable()) {
                suspendCancellableCoroutine<Unit> { cont ->
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val token = task.result
                        userPreferences?.prefRegistrationId = token
                    }

                    // The device update still runs after a failed token fetch, just without a
                    // registration id; it runs once the listener resumes so it happens only after
                    // the token result is known.
                    cont.resume(Unit)
                }
                }
                updateDevice()
            } else {
                updateDevice()
            }
        }
    }
}
