/*
 * Backs the account screen: it builds a list of menu rows from the navigation features for the
 * current navigation key, exposes that list as LiveData and reacts to row taps. The init block
 * calls loadData. loadData either reuses the existing list or launches buildMenuOptions, which
 * fetches features and posts an error, no-data or complete state along with the rows. onClick
 * dispatches on the row's type to tracking, path launches, a secondary activity intent or a logout
 * confirmation dialog. The shared field dataKey decides whether a later loadData must fetch again.
 */
package edu.alrizo.alrizo.ui.account

import android.app.Application
import android.content.Intent
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.data.model.graphql.FeatureItem
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.task.SignOffAsyncTask
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.account.secondary.AccountSecondaryActivity
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.icons.IconManager
import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelper
import edu.alrizo.alrizo.utility.navigation.FeatureNavigationKey
import edu.alrizo.alrizo.utility.navigation.FeaturePathId
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class AccountViewModel @Inject constructor(
    application: Application,
    private val navigationManager: NavigationManager,
    private val trackingManager: TrackingManager,
    val identityManager: IdentityManager,
    private val logoutHelper: LogoutHelper
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal var dataKey: FeatureNavigationKey? = null

    /**
     * Holds rows of mixed types: one AccountHeaderCell first, then AccountMenuOption rows, then
     * one AccountLogoutCell last.
     */
    private val _accountMenuOptions = MutableLiveData<List<Any>>()
    val accountMenuOptions: LiveData<List<Any>>
        get() = _accountMenuOptions

    /**
     * Set to the title of the last tapped option row; it stays "" until an option is tapped.
     */
    var secondaryScreenHeader: String = ""
        private set

    init {
        // fetch navigation data
        loadData()
    }

    /**
     * action and type default to the account navigation strings. detail is lowercased, so a title
     * "Insurance" is tracked as "insurance".
     */
    private fun trackAccountEvent(action: String = getTrackingString(R.string.event_account_navigation), type: String = getTrackingString(R.string.event_type_account), detail: String) {
        val screenName = getTrackingString(R.string.screen_name_account)
        trackingManager.trackEvent(screenName, getEventDetailMap(action, type, detail.lowercase()))
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal suspend fun buildMenuOptions(key: FeatureNavigationKey) {
        // A null result means the request did not complete; an empty list means it completed with
        // no features.
        val featureList = navigationManager.getFeaturesList(key, FeaturePathId.ACCOUNT)
        if (featureList == null) {
            // request did not complete
            postErrorState()
            // Assigning value rather than calling postValue requires this to run on the main
            // thread.
            _accountMenuOptions.value = emptyList()
            // Clearing the key makes the next loadData fetch again even when the navigation key is
            // unchanged.
            dataKey = null
        } else if (featureList == emptyList<FeatureItem>()) {
            // request completed but no results found
            postNoDataState()
            _accountMenuOptions.value = emptyList()
        } else {
            // results found, create menu options
            _accountMenuOptions.value = createMenuOptions(featureList)
            postLoadingStateLoadingComplete()
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun createMenuOptions(featureList: List<Any?>): List<Any> {
        val menuOptions: MutableList<Any> = ArrayList()

        menuOptions.add(
            AccountHeaderCell(
                identityManager.patient?.name?.initials ?: "",
                identityManager.patient?.name?.fullName ?: "",
                createMcnLabel(),
                createProxyCountLabel(),
                VarArgResourceString(R.string.account_switch_button_label),
                hasMultipleAccounts())
        )

        // Entries that are not FeatureItem, and items whose isAuthorized is null or false, are
        // skipped. The header and logout rows are always added, so the list has at least two rows.
        featureList.forEach { item ->
            if (item is FeatureItem) {
                if (item.isAuthorized == true) {
                    menuOptions.add(createOption(item))
                }
            }
        }

        menuOptions.add(
            AccountLogoutCell(VarArgResourceString(R.string.dialog_patient_logout_confirmation_text))
        )
        return menuOptions
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun createOption(item: FeatureItem): AccountMenuOption {
        // A missing title becomes "", and an unknown icon name falls back to the placeholder
        // drawable. hasSubNavigation is true only for a non-null, non-empty subNavigation.
        return AccountMenuOption(
            item.displayTitle ?: "",
            getIconResourceId(item.icon),
            item.path,
            item.subNavigation?.isNotEmpty() ?: false
        )
    }

    /**
     * Retry after a failed load. The state is LoadError and dataKey was cleared, so the loadData
     * below fetches again instead of reusing the list.
     */
    override fun dataStateUserAction(resultCode: Int) {
        super.dataStateUserAction(resultCode)

        // send tracking
        onOopsError(
            getTrackingString(R.string.screen_name_account),
            getTrackingString(R.string.event_detail_graphql_get_navigation_by_channel)
        )

        // reload data
        loadData()
    }

    fun loadData() {
        postLoadingStateLoading()
        val navKey = navigationManager.navigationKey as FeatureNavigationKey
        // The existing list is reused only when the key matches the one last requested and the
        // current state is not LoadError; otherwise a new fetch starts.
        if (dataKey != null && dataKey == navKey && _dataStateObservable.value !is BaseViewModel.DataState.LoadError) {
            postLoadingStateLoadingComplete()
        } else {
            // The key is recorded before the fetch finishes; buildMenuOptions resets it to null if
            // the request fails.
            dataKey = navKey
            navKey?.let { key ->
                launch {
                    buildMenuOptions(key)
                }
            }
        }
    }

    /**
     * Taps on any other row type do nothing.
     */
    fun onClick(accountMenuOption: Any) {
        when(accountMenuOption) {
            is AccountHeaderCell -> {
                trackAccountEvent(detail = getTrackingString(R.string.event_detail_switch_account))
                postSwitchAccountPath()
            }
            is AccountLogoutCell -> {
                showAppDialog(
                    AppAlertDialog(true)
                        .setTitle(R.string.dialog_patient_logout_confirmation_title)
                        .setMessage(R.string.dialog_patient_logout_confirmation_message)
                        .setNegativeButton(R.string.cancel)
                        .setPositiveButton(R.string.dialog_patient_logout_confirmation_text) {
                          // Logout runs only on the positive button. The log-out tracking below
                          // fires as soon as the dialog is shown, whichever button is pressed.
                          logoutAccount()
                        }
                )
                trackAccountEvent(detail = getTrackingString(R.string.event_detail_log_out))
            }
            is AccountMenuOption -> {
                secondaryScreenHeader = accountMenuOption.title
                trackAccountEvent(detail = accountMenuOption.title)
                // An option without a path only updates the header and tracking and does not
                // navigate.
                val path = accountMenuOption.path ?: return
                // Insurance jumps to the summary path, and caregiver access launches its own path
                // even if it has sub navigation. Other options with sub navigation open
                // AccountSecondaryActivity, with the path and title as extras. All remaining
                // options launch their path.
                if (path == FeaturePathId.INSURANCE.path) {
                    _launchPath.postValue(SingleLiveEvent(FeaturePathId.INSURANCESUMMARY.path)) // bypass the root screen
                    return
                } else if (accountMenuOption.path == FeaturePathId.CAREGIVERACCESS.path) { // bypass the root screen
                    _launchPath.postValue(SingleLiveEvent(path))
                    return
                } else if (accountMenuOption.hasSubNavigation) {
                    val intent = Intent(getApplication<Application>(), AccountSecondaryActivity::class.java)
                    intent.putExtra("NAVIGATION_PATH", accountMenuOption.path)
                    intent.putExtra("SECONDARY_HEADER", accountMenuOption.title)
                    onAppIntent(AppIntent(intent, 33, false))
                } else {
                    _launchPath.postValue(SingleLiveEvent(path))
                }
            } else -> return
        }
    }

    /**
     * The close label goes through the default account navigation action and type.
     */
    override fun onCloseEvent(label: String) {
        trackAccountEvent(detail = label)
    }

    fun createMcnLabel(): VarArgResourceString {
        // Uses the formatted id when the patient has one; otherwise it falls back to the no-MCN
        // string.
        return identityManager.patient?.formattedId?.let {
            VarArgResourceString(R.string.account_mcn_formatted_id, it)
        } ?: VarArgResourceString(R.string.account_no_mcn_id)
    }

    fun hasMultipleAccounts(): Boolean {
        // A missing identity or account list counts as one account. For example, 3 accounts give 3
        // - 1 = 2 > 0, so the result is true.
        return (identityManager.identity?.accounts?.size ?: 1) - 1 > 0
    }

    private fun getIconResourceId(iconName: String?): Int {
        return IconManager.getResourceId(iconName) ?: R.drawable.alrizo_universal_general_icon_placeholder
    }

    fun createProxyCountLabel(): VarArgResourceString? {
        // Uses the same count minus one. For example, 3 accounts give a label for 2 proxies, while
        // one account or none gives null.
        val numOfAccounts = (identityManager.identity?.accounts?.size ?: 1) - 1

        return (if (numOfAccounts > 0) {
            VarArgResourceString(R.string.account_proxy_count_format, numOfAccounts)
        } else null)
    }

    fun logoutAccount() {
        trackAccountEvent(
            getTrackingString(R.string.event_log_out),
            getTrackingString(R.string.event_log_out),
            getTrackingString(R.string.event_log_out)
        )
        postLoadingStateLoading()

        // GlobalScope is not cancelled when this view model is cleared. Sign-off runs first, then
        // logoutHelper.onLogout. The sign-off intent is sent only if isLogoutComplete returns
        // true.
        GlobalScope.launch {
            val signOffIntent =
                SignOffAsyncTask(getApplication(), currentIdentity.value?.sessionId, currentIdentity.value?.isPatientUser(), false).run()
            logoutHelper.onLogout()
            if (logoutHelper.isLogoutComplete()) {
                onNewIntent(AppIntent(signOffIntent))
            }
        }
    }

    fun postSwitchAccountPath() {
        // Assigns value directly, so it must be called on the main thread, unlike the postValue
        // launches in onClick.
        _launchPath.value = SingleLiveEvent(FeaturePathId.SWITCHACCOUNT.path)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun postErrorState() {
        // Forwards to the base class error state; exposed so tests can call it.
        postDataStateError()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun postNoDataState() {
        // Forwards to the base class no-data state; exposed so tests can call it.
        postNoDataFound()
    }

}
