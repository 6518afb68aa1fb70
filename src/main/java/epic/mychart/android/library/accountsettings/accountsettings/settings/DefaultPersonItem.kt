package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.activity.result.ActivityResult
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.SupportedFeature
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.accountsettings.accountsettings.defaultperson.DefaultPersonSelectionFragment
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer

/**
 * [DefaultPersonItem] is a settings item for selecting the default person.
 *
 * @param viewModel The view model which keeps track of the account information.
 * @param context The context used to resolve strings.
 */
class DefaultPersonItem(
        viewModel: AccountSettingsState,
        context: Context
) : SettingItemBase(
        viewModel = viewModel,
        context = context,
        title = getTitle(context),
        description = context.getString(R.string.wp_account_settings_default_person_description)
) {
    /**
     * Checks whether the default person row should be shown. Shows the row if the organization
     * has an enabled home page and the current user has proxy subjects and the MyChart app is not
     * self-submitted when self-submitted usage of home page is disabled.
     */
    override fun isAvailable(context: Context): Boolean {
        val server = WebServer.currentServer
        val user = ProxyUser.getUserContext()
        val org = user?.organization
        // With no server, active user or organization, the row is hidden rather than evaluated
        // against partial state.
        if (server == null || user == null || org == null) return false
        // A self-submitted app shows the row only when the server has home page enabled. The
        // organization's feature check below still applies.
        if (MyChartManager.isSelfSubmittedApp() && !server.isNewHomepageEnabled()) return false // SS using HP not allowed
        if (!org.isFeatureAvailable(SupportedFeature.HOME_PAGE)) return false
        return user.hasProxySubjects()
    }

    /**
     * This runs after the base constructor, so summaryState already exists when the initial
     * summary is written.
     */
    init {
        updateValue(context)
    }

    /**
     * Launches the [DefaultPersonSelectionFragment] and refreshes the default person row when the
     * selection has completed.
     */
    override fun performAction(fragment: AccountSettingsFragment) {
        fragment.launchForResult(
                DefaultPersonSelectionFragment.createIntent(fragment.requireContext())
        ) { activityResult -> onResult(this, fragment, activityResult) }
    }

    /**
     * A null default person clears the summary, so a stale name is never left on the row.
     */
    private fun updateValue(context: Context) {
        val defaultPerson = defaultPerson

        if (defaultPerson == null) {
            this.summaryState.value = null
            return
        }

        this.summaryState.value = context.getString(
                R.string.wp_account_settings_current_default_person_setting_text,
                defaultPerson.getNickname(context, true)
        )
    }

    companion object {
        val defaultPerson: IPEPerson?
            get() {
                // Any missing link in the chain (user, person, stored default id, or person list)
                // yields null, which means no default person.
                val mainUser =  ProxyUser.getUserContext() ?: return null
                val mainPerson = mainUser.user ?: return null
                val defaultPatient = refApi?.getDefaultPersonWprId(mainPerson.identifier, false) ?: return null

                // The stored id is compared without regard to case, so a difference in letter case
                // alone still matches. An id not found in the list returns null.
                for (person in mainUser.personList ?: return null) {
                    if (person.identifier.equals(defaultPatient, ignoreCase = true)) {
                        return person
                    }
                }

                return null
            }

        private fun getTitle(context: Context ): String {
            val patientContext =  ContextProvider.get().getContext(
                WebServer.currentServer,
                ProxyUser.getCurrentUserOrNull()
            )

            // When the context has a patient, the title comes from the organization's custom
            // string instead of the built-in resource.
            val _patient = patientContext?.user?.patient

            return if (_patient != null) {
                CustomStrings.getStringValue(context, CustomStrings.StringType.CHANGE_DEFAULT_PATIENT)
            } else
                context.getString(R.string.wp_account_settings_default_person_title)
        }

        private fun onResult(
                defaultPersonItem: DefaultPersonItem,
                fragment: AccountSettingsFragment,
                result: ActivityResult
        ) {
            // Update the value on the default person item.
            val context = fragment.requireContext()
            // The result contents are ignored. The summary is always re-read from the stored
            // default, so a cancelled selection simply shows the unchanged value.
            defaultPersonItem.updateValue(context)
        }
    }
}
