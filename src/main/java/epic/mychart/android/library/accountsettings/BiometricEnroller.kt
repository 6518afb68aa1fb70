/*
 * Registers this device with the server for biometric sign-in and stores the resulting credentials
 * locally. enrollBiometric sends the current user's name and this device to
 * AccountSettingsManager.addDevice and parses the XML reply. It then creates two preference-store
 * keys and saves the username, the biometric flag and the returned token, in that order, before
 * reporting success. Each path through the callback invokes exactly one of the three lambdas and
 * then stops.
 */
package epic.mychart.android.library.accountsettings

import android.content.Context
import epic.mychart.android.library.customobjects.ServiceResponse
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.utilities.PreferenceStore
import epic.mychart.android.library.utilities.ThisDevice
import epic.mychart.android.library.utilities.XmlUtils

class BiometricEnroller {

    companion object {
        /**
         * Enrolls the user's biometric credentials.
         * @param context The context used to save the biometric setting.
         * @param onBiometricCapabilityError a lambda to invoke if biometrics are not available.
         * @param onBiometricError a lambda to invoke if biometrics fail.
         * @param onBiometricSuccess a lambda to invoke if biometrics succeed.
         */
        @JvmStatic
        fun enrollBiometric(
            context: Context,
            onBiometricCapabilityError: () -> Unit,
            onBiometricError: (ServiceResponse?) -> Unit,
            onBiometricSuccess: () -> Unit
        ) {
            val patient = ProxyUser.getCurrentUserOrNull()
            // With no current user, an empty username is both sent and later saved.
            val username = patient?.username ?: ""
            AccountSettingsManager.addDevice(username, "", ThisDevice.getCurrentDevice(), object : AccountSettingsManager.AddDeviceCallback {
                override fun onSuccess(data: String) {
                    // An empty reply body is reported as an error with no ServiceResponse
                    // attached.
                    if (data.isEmpty()) {
                        onBiometricError(null)
                        return
                    }
                    val response = XmlUtils.parseElement(data, "AddDeviceResponse", AddDeviceResponse::class.java)

                    // Any status other than ADD_DEVICE_SUCCEEDED is reported as a plain error, not
                    // as a capability error.
                    if (response.status != AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                        onBiometricError(null)
                        return
                    }
                    try {
                        PreferenceStore.createKey("MyChart_BiometricTokenKey", true)
                        PreferenceStore.createKey("MyChart_TokenKey", false)
                    } catch (e: Throwable) {
                        onBiometricCapabilityError()
                        return
                    }
                    // These saves happen only after both keys exist, so stored credentials never
                    // lack their keys.
                    ThisDevice.saveUsername(username)
                    ThisDevice.setFingerprintEnabled(context)
                    ThisDevice.saveToken(response.authenticationToken)
                    onBiometricSuccess()
                }

                override fun onError(info: ServiceResponse) {
                    onBiometricError(info)
                }
            })
        }
    }
}
