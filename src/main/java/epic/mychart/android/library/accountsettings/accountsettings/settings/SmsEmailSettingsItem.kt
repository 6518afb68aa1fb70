package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.TextViewUtil

/**
 * Defines the UI and behavior for the SMS/Email-based item in the Account Settings page.
 *
 * @param viewModel View model for the settings list
 * @param context Android context
 */

class SmsEmailSettingsItem(
    viewModel: AccountSettingsState,
    context: Context
) : TwoFactorSetting(
    viewModel = viewModel,
    context = context,
    title = getTitle(context, viewModel.twoFactorInfo.value),
    description = getDescription(context, viewModel.twoFactorInfo.value)
) {
    companion object {
        /**
         * Email is checked before SMS, so an account with neither configured gets the text-only
         * label. A null info and the fully configured case both fall back to the combined
         * email/text label.
         */
        private fun getDescription(context: Context, information: IAuthenticationComponentAPI.ITwoFactorInformation?) : String {
            // If we can't get any information, we just show the default labels.
            return if (information == null) {
                context.getString(R.string.wp_account_settings_two_factor_email_text_description)
            } else if (!information.isEmailDeliveryConfigured) {
                context.getString(R.string.wp_account_settings_two_factor_text_only_description)
            } else if (!information.isSMSDeliveryConfigured) {
                context.getString(R.string.wp_account_settings_two_factor_email_only_description)
            } else {
                context.getString(R.string.wp_account_settings_two_factor_email_text_description)
            }
        }

        /**
         * The title follows the same order as the description, so the two labels always describe
         * the same delivery mode.
         */
        private fun getTitle(context: Context, information: IAuthenticationComponentAPI.ITwoFactorInformation?) : String {
            // If we can't get any information, we just show the default labels.
            return if (information == null) {
                context.getString(R.string.wp_account_settings_two_factor_email_text_title)
            } else if (!information.isEmailDeliveryConfigured) {
                context.getString(R.string.wp_account_settings_two_factor_text_only_title)
            } else if (!information.isSMSDeliveryConfigured) {
                context.getString(R.string.wp_account_settings_two_factor_email_only_title)
            } else {
                context.getString(R.string.wp_account_settings_two_factor_email_text_title)
            }
        }
    }

    /**
     * The title and description are passed once to the constructor, so they are set again here to
     * follow reloaded two-factor info.
     */
    override fun refreshStatus(context: Context) {
        super.refreshStatus(context)
        titleState.value = getTitle(context, viewModel.twoFactorInfo.value)
        descriptionState.value = getDescription(context, viewModel.twoFactorInfo.value)
    }

    /**
     * As with the authenticator item, missing info is reported as an all-false setting.
     */
    override val accountSetting: IAuthenticationComponentAPI.TwoFactorAccountSettingInfo get() {
        return viewModel.twoFactorInfo.value?.smsEmailAccountSettingsInfo ?: IAuthenticationComponentAPI.TwoFactorAccountSettingInfo(
            false,
            false,
            false
        )
    }

    /**
     * Applies the setting for the item.
     * @param fragment Used to access resources and launch activities.
     * @param enabled Indicates if the setting is enabled or not.
     */
    override fun applySetting(fragment: AccountSettingsFragment, enabled: Boolean) {
        // Unlike the authenticator item, this path waits for a result, so a verification step can
        // be chained or the data reloaded afterwards.
        val isBlocked = showTwoFactorRequiredDialog(fragment.context);
        if (!isBlocked) {
            val userContext = ProxyUser.getUserContext()
            // With no user context, or when no opt-in fragment is available, the tap does nothing.
            userContext?.let { context ->
                authenticationApi?.getFragmentForTwoFactorOptIn(
                    context,
                    viewModel.twoFactorInfo.value
                )?.let { fragmentForOptIn ->
                    val intent =
                        ComponentActivity.makeConfiguredIntent(
                            fragment.requireContext(),
                            fragmentForOptIn,
                            true,
                            false,
                            false
                        )!!
                    // Launch the MyChart component
                    fragment.launchForResult(intent) { activityResult ->
                        // Result code 10001 is handed off and no verification is launched.
                        if (activityResult.resultCode == 10001) {
                            // Result code 10001 ends the flow through session-timeout handling.
                            // Returning here skips both the verification launches and the data
                            // reload.
                            TextViewUtil.handleSessionTimeout(fragment.requireContext());
                            return@launchForResult;
                        }
                        // Only the first true extra is acted on, in this order: contact, then
                        // email, then mobile verification. When a verification is launched, the
                        // account data is not reloaded.
                        if (activityResult.data?.getBooleanExtra("launch_contact_verification", false) == true) {
                            // If the fragment returns the extra "launch_contact_verification" as true, we must launch the feature.
                            fragment.startActivity(
                                BaseFeatureType.CONTACT_VERIFICATION.getComponentIntent(
                                    fragment.requireContext(),
                                    WebSessionManager.getSessionPatientContext()
                                )
                            )
                        } else if (activityResult.data?.getBooleanExtra("launch_email_verification", false) == true) {
                            // If the fragment returns the extra "launch_email_verification" as true, we must launch the feature.
                            fragment.startActivity(
                                BaseFeatureType.EMAIL_VERIFICATION.getComponentIntent(
                                    fragment.requireContext(),
                                    WebSessionManager.getSessionPatientContext()
                                )
                            )
                        } else if (activityResult.data?.getBooleanExtra("launch_mobile_verification", false) == true) {
                            // If the fragment returns the extra "launch_mobile_verification" as true, we must launch the feature.
                            fragment.startActivity(
                                BaseFeatureType.MOBILE_VERIFICATION.getComponentIntent(
                                    fragment.requireContext(),
                                    WebSessionManager.getSessionPatientContext()
                                )
                            )
                        } else {
                            // Reached on any other result, including a cancel with no data, so the
                            // list always refreshes after the opt-in closes.
                            viewModel.reloadAccountData(fragment.requireContext())
                        }
                    }
                }
            }
        }
    }
}
