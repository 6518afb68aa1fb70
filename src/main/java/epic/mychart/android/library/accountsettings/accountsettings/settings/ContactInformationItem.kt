/*
 * Provides a settings row that shows the patient's email and phone as its description and, when
 * tapped, opens either a deep-linked personal information page or a notification preferences
 * activity. The description is built from the view model's patientPreferences value at
 * construction and rebuilt on every refreshStatus call. When the notification preferences activity
 * is launched, its result extras decide which verification screen starts next, checked in the
 * order contact, email, mobile. If no flag is set, the account data is reloaded instead.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.activity.result.ActivityResult
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager
import com.brivitra.patientengagement.core.session.SupportedFeature
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.GetPatientPreferencesResponse
import epic.mychart.android.library.accountsettings.NotificationPreferencesActivity
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType

/**
 * [ContactInformationItem] is a settings item for navigating to the contact information page.
 */
class ContactInformationItem(
        viewModel: AccountSettingsState,
        context: Context
) : SettingItemBase(
        viewModel = viewModel,
        context = context,
        title = context.getString(R.string.wp_account_settings_contact_information_title),
        description = buildDescription(
                context = context,
                response = viewModel.patientPreferences.value as GetPatientPreferencesResponse?
        )
) {
    /**
     * Checks whether the contact info row should be shown. Shows the row if the organization
     * supports gathering notification preferences.
     */
    override fun isAvailable(context: Context): Boolean {
        // Whether the row shows depends only on notification preferences being editable; the
        // personal information feature checked in performAction plays no part in it.
        return AccountSettingsManager.isNotificationPreferencesEditable()
    }

    /**
     * Navigates to the MO personal information web view when available. Otherwise opens the
     * notification preferences screen and handles its result upon return.
     */
    override fun performAction(fragment: AccountSettingsFragment) {
        val server = WebServer.currentServer
        // Comparing with true treats a null current server the same as a server without the
        // feature, so the else branch runs.
        if (server?.isFeatureAvailable(SupportedFeature.MO_PERSONAL_INFORMATION) == true) {
            val context = fragment.requireContext()
            val deepLinkUri = DeepLinkManager.buildDeepLinkUrl(
                    "epichttp://",
                    DeepLinkFeatureIdentifier.PERSONAL_INFORMATION,
                    null
            )
            DeepLinkManager.executeUrl(context, deepLinkUri)
        } else {
            // If the preferences haven't been loaded (null), tapping the row does nothing on this
            // path.
            val response = viewModel.patientPreferences.value as GetPatientPreferencesResponse?
            if (response != null) {
                val intent = NotificationPreferencesActivity.createIntent(
                        fragment.requireContext(),
                        response.emailAddress,
                        response.phoneNumber
                )

                // The callback passes this item so the companion function can reach its view model
                // when nothing else needs launching.
                fragment.launchForResult(intent) { activityResult ->
                    onVerificationResult(fragment, this, activityResult)
                }
            }
        }
    }

    override fun refreshStatus(context: Context) {
        // The base refresh runs first, then the description is rebuilt from whatever preferences
        // the view model holds now, so it doesn't keep the text computed at construction.
        super.refreshStatus(context)
        descriptionState.value = buildDescription(
                context = context,
                response = viewModel.patientPreferences.value as GetPatientPreferencesResponse?
        )
    }

    companion object {
        private fun buildDescription(
                context: Context,
                response: GetPatientPreferencesResponse?
        ): String? {
            // Hide the description if there's no information.
            if (response == null) return null
            // Null fields become empty strings so a single isEmpty check covers both null and
            // empty values.
            var emailAddress = response.emailAddress ?: ""
            var phone = response.phoneNumber ?: ""
            if (emailAddress.isEmpty() && phone.isEmpty()) return null

            // Replace missing values with a placeholder.
            if (emailAddress.isEmpty()) emailAddress = "---"
            // The placeholder only fills a gap; at least one real value is known to exist here
            // because of the earlier return.
            if (phone.isEmpty()) phone = "---"

            return context.getString(
                    R.string.wp_account_settings_contact_information_description,
                    emailAddress,
                    phone
            )
        }

        private fun onVerificationResult(
                fragment: AccountSettingsFragment,
                contactsItem: ContactInformationItem,
                activityResult: ActivityResult
        ) {
            // Only the first true flag is acted on. For example, if both the contact and the email
            // flags are true, only contact verification starts. A result with null data reaches
            // the final reload branch.
            if (activityResult.data?.getBooleanExtra(
                            "launch_contact_verification",
                            false
                    ) == true
            ) {
                // Launch the Contact Verification activity.
                val patientContext = WebSessionManager.getSessionPatientContext()
                // Each verification screen is opened through its feature type's component intent,
                // using the current session's patient context.
                fragment.startActivity(
                        BaseFeatureType.CONTACT_VERIFICATION.getComponentIntent(
                                fragment.requireContext(),
                                patientContext
                        )
                )
            } else if (activityResult.data?.getBooleanExtra(
                            "launch_email_verification",
                            false
                    ) == true
            ) {
                // Launch the Email Verification activity.
                val patientContext = WebSessionManager.getSessionPatientContext()
                fragment.startActivity(
                        BaseFeatureType.EMAIL_VERIFICATION.getComponentIntent(
                                fragment.requireContext(),
                                patientContext
                        )
                )
            } else if (activityResult.data?.getBooleanExtra(
                            "launch_mobile_verification",
                            false
                    ) == true
            ) {
                // Launch the Mobile Verification activity.
                val patientContext = WebSessionManager.getSessionPatientContext()
                fragment.startActivity(
                        BaseFeatureType.MOBILE_VERIFICATION.getComponentIntent(
                                fragment.requireContext(),
                                patientContext
                        )
                )
            } else {
                // Reload the remote data
                contactsItem.viewModel.reloadAccountData(fragment.requireContext())
            }
        }
    }
}
