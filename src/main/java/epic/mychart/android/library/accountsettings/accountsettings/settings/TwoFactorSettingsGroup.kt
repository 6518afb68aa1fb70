package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.ProxyUser

/**
 * Defines the UI and behavior for the Two-Factor Authentication section in the Account Settings page.
 *
 * @param viewModel View model for the settings list
 * @param context Android context
 */

class TwoFactorSettingsGroup(
    private val viewModel: AccountSettingsState,
    context: Context
) : SettingGroup(
    titleResId = R.string.wp_account_settings_group_two_factor,
    settings = listOf(
        SmsEmailSettingsItem(viewModel, context),
        TotpSettingsItem(viewModel, context)
    ),
    headerText = buildDescriptionSegments(viewModel, context),
    onHeaderClick = { viewModel, fragment -> showOnboarding(viewModel, fragment) }
) {
    // The helpers live in the companion because they are called from the superclass constructor
    // arguments, before this instance exists.
    companion object {

        /**
         * @return The segments to display in the description.
         */
        private fun buildDescriptionSegments(viewModel: AccountSettingsState, context: Context): List<MyChartTextSegment> {
            val learnMore = context.getString(R.string.wp_account_settings_group_two_factor_description_learn_more)
            val information = viewModel.twoFactorInfo.value
            val description = context.getString(
                if (information?.isTwoFactorRequired == true) {
                    R.string.wp_account_settings_group_two_factor_description_required
                } else {
                    R.string.wp_account_settings_group_two_factor_description
                },
                learnMore
            )
            // The description is split so that only the learn-more substring gets the link style,
            // and the rest stays subtle. If the translated text does not contain learnMore, no
            // link segment can be styled.
            return MyChartTextSegment.styleSubstringInText(
                description,
                learnMore,
                MyChartTextSegment("", FontRamp.Subtle),
                MyChartTextSegment("", FontRamp.Link)
            )
        }

        /**
         * Shows the onboarding for Two-Factor Authentication.
         *
         * @param viewModel The View Model for the screen.
         * @param fragment The fragment that triggers the onboarding.
         */
        private fun showOnboarding(viewModel: AccountSettingsState, fragment: AccountSettingsFragment) {
            // Get the fragment for onboarding.
            val userContext = ProxyUser.getUserContext()
            // With no user context, or when the authentication API or its onboarding fragment is
            // null, nothing is launched and no error is shown.
            userContext?.let { userContext ->
                authenticationApi?.getFragmentForTwoFactorOnboarding(
                    userContext,
                    viewModel.twoFactorInfo.value
                )?.let { onboardingFragment ->
                    // Launch the onboarding fragment in MyChart component.
                    val activity = ComponentActivity.makeConfiguredIntent(
                        fragment.requireContext(),
                        onboardingFragment,
                        true,
                        false,
                        false
                    )
                    fragment.startActivity(activity)
                }
            }
        }
    }

    // The description is rebuilt here because the constructor built it from the two-factor info
    // available at that time, and a later reload can change whether two-factor is required.
    override fun refresh(context: Context) {
        super.refresh(context)
        // Rebuild the description for the current two-factor information.
        headerText = buildDescriptionSegments(viewModel, context)
    }
}
