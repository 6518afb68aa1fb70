/*
 * Supplies the notification settings screen with a list of menu rows, the account label shown
 * above them, and click handling. Rows are built from string resources and feature paths, and one
 * row depends on a feature flag. Building runs once at construction and again whenever loadData is
 * called, bracketed by loading-state posts. A click is first recorded through TrackingManager and
 * then, if the row has a path, emitted as a one-shot launch event.
 */
package edu.alrizo.alrizo.ui.account.notificationsettings

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.extension.formatted
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.account.secondary.AccountLabelAndIdentity
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.featureflags.FlagHelper
import edu.alrizo.alrizo.utility.navigation.FeaturePathId
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import com.alrizo.patient.R
import javax.inject.Inject

@HiltViewModel
class NotificationSettingsViewModel @Inject constructor(
    application: Application,
    private val trackingManager: TrackingManager,
    val identityManager: IdentityManager
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {

    /**
     * This backing list is exposed read-only through secondaryMenuOptions. It is written with
     * value, so updates apply synchronously and must come from the main thread.
     */
    private val menuOptions = MutableLiveData<List<NotificationSettingsMenuOption>>()
    private val _accountIdentity = MutableLiveData<AccountLabelAndIdentity>()

    val secondaryMenuOptions: LiveData<List<NotificationSettingsMenuOption>>
        get() = menuOptions

    val accountIdentity: LiveData<AccountLabelAndIdentity>
        get() = _accountIdentity

    /**
     * Builds the menu as soon as the view model exists, so rows are ready before the fragment
     * calls loadData again.
     */
    init {
        loadData()
    }

    private fun trackScreenEvent(eventType: String, eventDetail: String, eventAction: String) {
        val screenName = getTrackingString(R.string.screen_name_account_settings)
        // The event name joins the screen name with the lowercased action; for example, a row
        // titled "Your Smart Devices" gives "<screen name> - your smart devices".
        trackingManager.trackEvent("$screenName - ${eventAction.lowercase()}", getEventDetailMap(eventType, eventDetail, eventAction))
    }

    private fun trackClick(
        eventType: String = getTrackingString(R.string.event_type_account_settings),
        eventDetail: String = getTrackingString(R.string.event_notification_settings),
        menuOption: String
    ) {
        trackScreenEvent(eventType, eventDetail, menuOption)
    }

    fun initAppBarAndAccountIdentity() {
        initAppBar(secondaryActionLabel = VarArgResourceString(R.string.close))
        // postValue delivers the label asynchronously, so observers see it on a later main-thread
        // pass rather than right after this call.
        _accountIdentity.postValue(
            AccountLabelAndIdentity(
                screenLabel = VarArgResourceString(R.string.activity_profile_notification_settings).formatted(getApplication()).orEmpty(),
                identity = "${identityManager.patient?.name?.firstName} (MCN: ${identityManager.patient?.formattedId})"
            )
        )
    }

    fun loadData() {
        postLoadingStateLoading()
        updateMenuOptions()
    }

    fun onClick(menuOption: NotificationSettingsMenuOption) {
        // Every click is tracked, but only rows with a non-null path also post a SingleLiveEvent,
        // so each launch is handled once.
        trackClick(menuOption = menuOption.title)
        menuOption.path?.let { path -> _launchPath.postValue(SingleLiveEvent(path)) }
    }

    fun updateMenuOptions() {
        menuOptions.value = buildMenuOptions()
        postLoadingStateLoadingComplete()
    }

    /**
     * Returns a new list on each call, and rows appear in the order they are added.
     */
    fun buildMenuOptions(): List<NotificationSettingsMenuOption> {
        return mutableListOf<NotificationSettingsMenuOption>().apply {
            add(
                NotificationSettingsMenuOption(
                    title = VarArgResourceString(R.string.activity_profile_patient_online_services).formatted(getApplication()).orEmpty(),
                    path = FeaturePathId.PATIENTONLINESERVICES.path
                )
            )
            add(
                NotificationSettingsMenuOption(
                    title = VarArgResourceString(R.string.activity_profile_your_smart_devices).formatted(getApplication()).orEmpty(),
                    path = FeaturePathId.SMARTDEVICESETTING.path
                )
            )
            // The flag call may yield null, and comparing with true treats null like false. The
            // list therefore holds three rows only when the flag is true, and two otherwise.
            if (FlagHelper.hasCommunicationPreferences(false) == true) {
                add(
                    NotificationSettingsMenuOption(
                        title = VarArgResourceString(R.string.activity_profile_communication_preferences).formatted(getApplication()).orEmpty(),
                        path = FeaturePathId.COMMUNICATIONPREFERENCES.path
                    )
                )
            }
        }
    }
}
