/*
 * Backs a secondary account menu: on creation it fetches the feature list for the current
 * navigation key and saved path, filters it into menu rows, and publishes them through
 * secondaryMenuOptions. loadData remembers the last key in dataKey, so a repeat call with the same
 * key skips the fetch unless the last state was a load error. resolveArguments sets
 * trackingScreenName, which every tracked event uses as its screen name. A click launches an
 * external URI, posts an in-app path, or confirms and runs a sign-off that resets settings.
 */
package edu.alrizo.alrizo.ui.account.secondary

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle

import com.alrizo.patient.R

import dagger.hilt.android.lifecycle.HiltViewModel

import edu.alrizo.alrizo.data.model.graphql.FeatureItem
import edu.alrizo.alrizo.extension.formatted
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.extension.isUri
import edu.alrizo.alrizo.task.SignOffAsyncTask
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.featureflags.FlagHelper
import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelper
import edu.alrizo.alrizo.utility.navigation.FeatureNavigationKey
import edu.alrizo.alrizo.utility.navigation.FeaturePathId
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager

import javax.inject.Inject

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The base class gets the identity and patient read from identityManager once, when the view model
 * is built.
 */
@HiltViewModel
class AccountSecondaryViewModel @Inject constructor(
    application: Application,
    private val navigationManager: NavigationManager,
    private val trackingManager: TrackingManager,
    private val savedStateHandle: SavedStateHandle,
    val identityManager: IdentityManager,
    private val logoutHelper: LogoutHelper
) : BasePatientViewModel(application, identityManager.getIdentity(), identityManager.getPatient()) {

    private val _secondaryMenuOptions: MutableLiveData<List<Any>> = MutableLiveData()
    val secondaryMenuOptions: LiveData<List<Any>>
        get() = _secondaryMenuOptions
    private val _accountIdentity: MutableLiveData<AccountLabelAndIdentity> = MutableLiveData()
    val accountIdentity: LiveData<AccountLabelAndIdentity>
        get() = _accountIdentity

    /**
     * Stays empty until resolveArguments finds a header or path argument, so events tracked before
     * that are sent with an empty screen name.
     */
    private var trackingScreenName: String = ""

    /**
     * Key of the last started load; set back to null on a failed or empty fetch so the next
     * loadData fetches again instead of reusing the cache.
     */
    @VisibleForTesting
    internal var dataKey: FeatureNavigationKey? = null
    /**
     * Only the billing path has an entry, so in resolveArguments any other path gives a null
     * section title.
     */
    private val trackingTitlesByPath: Map<String, String> =
        mapOf(FeaturePathId.BILLING.path to getTrackingString(R.string.fragment_patient_home_billing_title))

    init {
        loadData()
        initAppBar(secondaryActionLabel = VarArgResourceString(R.string.close))
    }

    @VisibleForTesting
    internal suspend fun buildMenuOptions(navigationKey: FeatureNavigationKey, pathName: String) {
        val featureList = navigationManager.getFeaturesList(navigationKey, pathName)
        // A null list is treated as a fetch failure and an empty one as no data; both clear the
        // menu rather than keep stale rows.
        if(featureList == null) {
            processErrorLoadingData()
            _secondaryMenuOptions.value = listOf()
            dataKey = null
            return
        } else if (featureList == listOf<Any>()) {
            showNoDataFound()
            _secondaryMenuOptions.value = listOf()
            dataKey = null
            return
        }

        val secondaryMenuList = createSecondaryMenuOptions(featureList, pathName)
        _secondaryMenuOptions.value = secondaryMenuList
        // Loading-complete is posted only on success; the two early returns leave their error or
        // no-data state in place.
        postLoadingStateLoadingComplete()
    }

    @VisibleForTesting
    internal fun createOption(feature: FeatureItem): AccountSecondaryMenuOption {
        //sets default display name if the feature.displayTitle is null
        val title = feature.displayTitle ?: ""
        // A null title becomes an empty string; the path may stay null, and onClick then ignores
        // the row.
        return AccountSecondaryMenuOption(title, feature.path)
    }

    @VisibleForTesting
    internal fun createSecondaryMenuOptions(featureList: List<Any>, pathName: String): List<Any> {
        val accountMenuList = ArrayList<Any>()
        // Entries that are not FeatureItem are dropped, the path is lowercased before the privacy
        // check, and isAuthorized must be exactly true, so null counts as not authorized.
        for (item in featureList) {
            if (item is FeatureItem) {
                // Remove Privacy settings but - add authorized services
                val path = item.path?.lowercase()
                if(!(FeaturePathId.PRIVACYSETTINGS.path == path) && item.isAuthorized == true) {
                    accountMenuList.add(createOption(item))
                }
            }
        }
        // Reset settings is not offered on billing and support pages
        val billingPath = FeaturePathId.BILLING.path
        val supportPath = FeaturePathId.SUPPORT.path

        // For example, pathName equal to the billing path gets no reset row, while any other path,
        // including an empty one, gets it appended after the feature rows.
        if (pathName != billingPath && pathName != supportPath) {
            // Add reset settings button dialog at the end
            accountMenuList.add(AccountSecondaryResetSettingsCell(VarArgResourceString(R.string.dialog_patient_reset_settings_button_text)))
        }
        // Add financial counseling option for billing section
        if (pathName == billingPath &&
                hasAuthorizedBillingSummary(featureList) &&
                FlagHelper.hasFinancialCounseling(false) == true) {
            // Added only for the billing path when the unfiltered list holds an authorized
            // billing-summary item and the flag returns true; a null formatted string gives an
            // empty title.
            val resource = VarArgResourceString(R.string.financial_counseling_appointment).formatted(getApplication())
            accountMenuList.add(AccountSecondaryMenuOption(title = resource ?: "", path = FeaturePathId.FINANCIALCOUNSELING.path))
        }
        return accountMenuList
    }

    /**
     * Retry from the error screen: tracks the error with the current screen name, then reloads,
     * which fetches again because the error path cleared dataKey.
     */
    override fun dataStateUserAction(actionId: Int) {
        super.dataStateUserAction(actionId)
        val eventLabel = getTrackingString(R.string.event_detail_graphql_get_navigation_by_channel)
        onOopsError(trackingScreenName, eventLabel)
        loadData()
    }

    /**
     * A null uri does nothing; otherwise the string is parsed into an Intent with the given
     * action, view by default.
     */
    @VisibleForTesting
    internal fun launchExternalUri(uri: String?, fromRNAccounts: Boolean = false, intentAction: String = Intent.ACTION_VIEW) {
        uri?.let {
            val intent = Intent(intentAction, Uri.parse(it))
            onNewIntent(AppIntent(intent))
        }
    }

    fun loadData() {
        postLoadingStateLoading()

        // Precondition: navigationKey must be a FeatureNavigationKey, or this cast throws.
        val navigationKey = navigationManager.navigationKey as FeatureNavigationKey
        // Reuses the current menu when the key is unchanged and the last state was not a load
        // error.
        if(dataKey != null && dataKey == navigationKey && !(_dataStateObservable.value is BaseViewModel.DataState.LoadError)) {
            postLoadingStateLoadingComplete()
            return
        }

        this.dataKey = navigationKey

        // A missing path argument falls back to an empty string, which createSecondaryMenuOptions
        // treats as a non-billing, non-support page.
        val pathName = savedStateHandle.get<String>("NAVIGATION_PATH") ?: ""
        dataKey?.let {
            launch {
                buildMenuOptions(it, pathName)
            }
        }
    }

    override fun onBackEvent(label: String) {
        trackAccountEventWithDefaults(label = label)
    }

    override fun onCloseEvent(label: String) {
        trackAccountEventWithDefaults(label = label)
    }

    /**
     * A path that parses as a URI leaves the app; any other path is posted once as a navigation
     * event. The reset cell only opens a confirmation dialog, and resetSettings runs from its
     * positive button.
     */
    fun onClick(menuOption: Any) {
        when (menuOption) {
            is AccountSecondaryMenuOption -> {
                trackAccountEventWithDefaults(label = menuOption.title)
                menuOption.path?.let { path ->
                    if(path.isUri()) {
                        launchExternalUri(menuOption.path)
                    } else {
                        _launchPath.postValue(SingleLiveEvent(path))
                    }
                }
            }
            is AccountSecondaryResetSettingsCell -> {
                showAppDialog(AppAlertDialog(true)
                    .setTitle(R.string.dialog_patient_reset_settings_confirmation_title)
                    .setMessage(R.string.dialog_patient_reset_settings_confirmation_message)
                    .setNegativeButton(R.string.cancel)
                    .setPositiveButton(R.string.dialog_patient_reset_settings_confirmation_text) { resetSettings() })
            }
        }
    }

    /**
     * Unlike the privacy check, the path is compared here without lowercasing; only a FeatureItem
     * whose isAuthorized is exactly true counts.
     */
    fun hasAuthorizedBillingSummary(featureList: List<Any>): Boolean {
        if(featureList.isEmpty())
            return false

        return featureList.any {
            (it as? FeatureItem)?.let { feature ->
                feature.path == FeaturePathId.BILLINGSUMMARY.path && feature.isAuthorized == true
            } ?: false
        }
    }

    @VisibleForTesting
    internal fun processErrorLoadingData() {
        postDataStateError()
    }

    @VisibleForTesting
    internal fun resetSettings() {
        postLoadingStateLoading()
        // GlobalScope is not tied to the view model, so the sign-off, tracking and logout go on
        // even after the screen is cleared.
        GlobalScope.launch {
            val signOffTask = SignOffAsyncTask(getApplication(), currentIdentity.value?.sessionId, currentIdentity.value?.isPatientUser(), false)
            val signoffIntent = signOffTask.run()

            val eventLabel = getTrackingString(R.string.event_detail_reset_settings)
            trackAccountEventWithDefaults(label = eventLabel)
            logoutHelper.onLogout()
            // The sign-off intent is sent only once the logout helper reports it is complete.
            if (logoutHelper.isLogoutComplete) {
                onNewIntent(AppIntent(signoffIntent))
            }
        }
    }

    /**
     * The header argument wins; for example header "Billing" gives a screen name ending in " -
     * billing". Only without a header is the path used, looked up in trackingTitlesByPath. A
     * missing patient name or id shows as "null" in the description. trackView runs in every case,
     * even when neither argument is present.
     */
    fun resolveArguments(arguments: Bundle) {
        arguments.getString("SECONDARY_HEADER", null)?.let {
            trackingScreenName = "${getTrackingString(R.string.screen_name_account)} - ${it.lowercase()}"
            val name = identityManager.getPatient()?.name?.firstName
            val displayId = identityManager.getPatient()?.formattedId
            val userDescription = "$name (MCN: $displayId)"
            _accountIdentity.postValue(AccountLabelAndIdentity(it, userDescription))
        } ?: run {  // In a let, if let block runs, return; else below will execute
            arguments.getString("NAVIGATION_PATH")?.let {
                trackingScreenName = "${getTrackingString(R.string.screen_name_account)} - ${trackingTitlesByPath[it]?.lowercase()}"
                val sectionTitle = trackingTitlesByPath[it]
                val name = identityManager.getPatient()?.name?.firstName
                val displayId = identityManager.getPatient()?.formattedId
                val userDescription = "$name (MCN: $displayId)"
                _accountIdentity.postValue(AccountLabelAndIdentity(sectionTitle, userDescription))
            }
        }
        trackView(trackingScreenName)
    }

    private fun showNoDataFound() {
        postNoDataFound()
    }

    private fun trackAccountEvent(category: String, action: String, label: String) {
        // The label is lowercased, so a menu title such as "Statements" is tracked as
        // "statements".
        val trackingData = getEventDetailMap(event = category, eventType = action, eventDetail = label.lowercase())
        trackingManager.trackEvent(trackingScreenName, trackingData)
    }

    /**
     * Defaults to the account navigation category and account event type, so callers pass only a
     * label.
     */
    private fun trackAccountEventWithDefaults(category: String = getTrackingString(R.string.event_account_navigation),
                                       action: String = getTrackingString(R.string.event_type_account), label: String) {
        trackAccountEvent(category, action, label)
    }
}
