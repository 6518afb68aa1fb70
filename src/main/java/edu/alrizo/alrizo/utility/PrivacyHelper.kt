package edu.alrizo.alrizo.utility

import android.content.Context

/**
 * The user's answer to the privacy (analytics) consent, kept on this device: storing it also turns
 * tracking on or off.
 */
object PrivacyHelper {

    fun setLocalPrivacyConsent(context: Context, isAccepted: Boolean) {
        UserPreferences(context).setPrivacyConsent(isAccepted)
        TealiumHelper.updateEnabledFlag(context, isAccepted)
    }

    /**
     * Forgets the answer, so that the user is asked again; tracking stays as it is until then.
     */
    fun clearLocalPrivacyConsent(context: Context) {
        UserPreferences(context).clearPrivacyConsent()
    }
}
