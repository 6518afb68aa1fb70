/*
 * Signs the user out. On the IO dispatcher it asks the identity repository to log out the given
 * identity, then clears stored user information and settings and optionally logs out of the Epic
 * library. It then broadcasts an identity update with no identity or patient, and returns the
 * Intent for the screen to open next.
 */
package edu.alrizo.alrizo.task

import android.app.Application
import android.content.Intent
import android.os.Parcelable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.IdentityResponse
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.splash.SplashActivity
import edu.alrizo.alrizo.utility.ClearUserInfoHelper
import edu.alrizo.alrizo.utility.EpicLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class SignOffAsyncTask(
    private val application: Application,
    private val identityId: String?,
    private val shouldLogoutEpic: Boolean?,
    private val isFromPatientTab: Boolean,
) : AsyncTask<Intent>(application) {

    override suspend fun run(): Intent = withContext(Dispatchers.IO) {
        // The remote logout is awaited, but its outcome doesn't change what follows, so local data
        // is cleared even when it fails. A null identityId skips the remote logout.
        identityId?.let { id ->
            val response = async { logoutIdentity(id) }.await()
            when (response) {
                is ResponseData.Success -> Unit
                is ResponseData.Failure -> Unit
            }
        }
        val helper = ClearUserInfoHelper(application, true)
        helper.clearUserInformationAndSettings()
        // Only an explicit true triggers the Epic logout; null and false skip it.
        shouldLogoutEpic?.let {
            if (it) {
                EpicLibrary.logout(application)
            }
        }
        val identityUpdateIntent = Intent("identityUpdated")
        // The null casts select the Parcelable-array overload of putExtra.
        identityUpdateIntent.putExtra("CURRENT_IDENTITY", null as Array<Parcelable>?)
        identityUpdateIntent.putExtra("CURRENT_PATIENT", null as Array<Parcelable>?)
        LocalBroadcastManager.getInstance(application)
            .sendBroadcast(identityUpdateIntent)
        buildDestinationIntent()
    }

    /**
     * From the patient tab, the user returns to MainNavigationActivity above any existing copy of
     * it. Otherwise SplashActivity starts in a cleared task, leaving no back stack.
     */
    private fun buildDestinationIntent(): Intent = if (isFromPatientTab) {
        Intent(application, MainNavigationActivity::class.java).apply {
            putExtra("CURRENT_IDENTITY", null as Array<Parcelable>?)
            putExtra("CURRENT_PATIENT", null as Array<Parcelable>?)
            putExtra("IS_FROM_PATIENT_TAB", isFromPatientTab)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        }
    } else {
        Intent(application, SplashActivity::class.java).apply {
            putExtra("CURRENT_IDENTITY", null as Array<Parcelable>?)
            putExtra("CURRENT_PATIENT", null as Array<Parcelable>?)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

    private suspend fun logoutIdentity(identityId: String): ResponseData<IdentityResponse> {
        return RepositoryProvider.identityRepository.logout(
            "",
            deviceId,
            "",
            identityId,
        )
    }
}
