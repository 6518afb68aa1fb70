/*
 * Connects app events to FlagsClient. init starts LaunchDarkly with the stored device ID and
 * reports the result to an optional FlagsInitListener. accountLoaded re-identifies the context
 * once a user account is known. refreshContext reads the device ID again, and buildAttributes
 * flattens Identity and Patient fields into strings that FlagsClient.updateContext marks private.
 * Because updateContext blocks on identify, accountLoaded runs it on Dispatchers.IO and returns at
 * once.
 */
package edu.alrizo.alrizo.utility.featureflags

import android.app.Application
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.getDeviceIdFromPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object FlagsManager {
    private const val mobileKey = "YOUR_LAUNCHDARKLY_MOBILE_KEY"

    fun init(
        application: Application,
        listener: FlagsInitListener? = null
    ) {
        // A missing stored device ID becomes an empty string, which FlagsClient swaps for its own
        // fallback key.
        FlagsClient.initialize(
            application = application,
            deviceId = getDeviceIdFromPrefs(application) ?: "",
            token = mobileKey
        ) { success ->
            notifyInitResult(listener, success)
        }
    }

    private fun notifyInitResult(
        listener: FlagsInitListener?,
        success: Boolean
    ) {
        // With no listener the result is simply dropped.
        if (success) listener?.onSuccess()
        else listener?.onFailure()
    }

    fun accountLoaded(
        application: Application,
        userId: String,
        identity: Identity?,
        currentAccount: Patient?
    ) {
        // Each call launches its own coroutine in a new scope; nothing here cancels or orders
        // earlier refreshes.
        CoroutineScope(Dispatchers.IO).launch {
            refreshContext(
                application = application,
                userId = userId,
                identity = identity,
                currentPatient = currentAccount
            )
        }
    }

    private fun refreshContext(
        application: Application,
        userId: String,
        identity: Identity?,
        currentPatient: Patient?
    ) {
        val deviceId = getDeviceIdFromPrefs(application) ?: ""
        val userAttributes = buildAttributes(identity, currentPatient)

        FlagsClient.updateContext(
            deviceId = deviceId,
            userId = userId,
            privateUserAttributes = userAttributes
        )
    }

    private fun buildAttributes(
        identity: Identity?,
        currentAccount: Patient?
    ) : Map<String, String> {
        // Absent objects or fields become empty strings, so the same keys are sent whether or not
        // identity or the account is known; a null currentAccount, for example, still sends the
        // city key with an empty value.
        val identityType = identity?.accountType ?: ""
        val identityGuid = identity?.userId ?: ""
        val identityEmail = identity?.email ?: ""
        val identityUsername = identity?.username ?: ""

        val currentAccountId = currentAccount?.id ?: ""
        val currentAccountRole = currentAccount?.proxyRole ?: ""
        val currentAccountGender = currentAccount?.gender ?: ""
        val currentAccountCity = currentAccount?.address?.city ?: ""
        val currentAccountState = currentAccount?.address?.state ?: ""
        val currentAccountPostalCode = currentAccount?.address?.postalCode ?: ""
        val currentAccountCountryCode = currentAccount?.address?.country ?: ""

        return mapOf(
            FlagsAttributes.IDENTITY_TYPE.value to identityType,
            FlagsAttributes.IDENTITY_GUID.value to identityGuid,
            FlagsAttributes.IDENTITY_EMAIL.value to identityEmail,
            FlagsAttributes.IDENTITY_USERNAME.value to identityUsername,
            FlagsAttributes.CURRENT_ACCOUNT_ID.value to currentAccountId,
            FlagsAttributes.CURRENT_ACCOUNT_ROLE.value to currentAccountRole,
            FlagsAttributes.CURRENT_ACCOUNT_GENDER.value to currentAccountGender,
            FlagsAttributes.CURRENT_ACCOUNT_CITY.value to currentAccountCity,
            FlagsAttributes.CURRENT_ACCOUNT_STATE.value to currentAccountState,
            FlagsAttributes.CURRENT_ACCOUNT_POSTAL_CODE.value to currentAccountPostalCode,
            FlagsAttributes.CURRENT_ACCOUNT_COUNTRY_CODE.value to currentAccountCountryCode
        )
    }

    /**
     * Delegates to FlagsClient, so the map is empty until the client has been initialized.
     */
    fun getAllFlags(): Map<String, String> = FlagsClient.getAllFlags()
}
