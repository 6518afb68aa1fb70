package epic.mychart.android.library.accountsettings.accountsettings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.CentralLinkStatusRequestFactory
import epic.mychart.android.library.accountsettings.Device
import epic.mychart.android.library.accountsettings.GetMyChartCentralLinkStatusResponse
import epic.mychart.android.library.accountsettings.GetPatientPreferencesResponse
import epic.mychart.android.library.accountsettings.accountsettings.settings.AccountDeactivationItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.BiometricSettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.CommunicationPreferencesItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.ContactInformationItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.DefaultPersonItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.DetailedPushNotificationsItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.LanguagePickerSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.LocationSettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.MyChartCentralJumpSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.MyDevicesSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.PasscodeSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.PasskeySetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.PasswordResetSettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.PreviewFeaturesSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.PushNotificationSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.SettingGroup
import epic.mychart.android.library.accountsettings.accountsettings.settings.SmsEmailSettingsItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.TwoFactorSettingsGroup
import epic.mychart.android.library.customobjects.ObjectContainer
import epic.mychart.android.library.customobjects.ServiceResponse
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.ThisDevice
import java.util.Timer
import java.util.concurrent.Semaphore
import kotlin.concurrent.schedule
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource

// This class contains the central source of truth for the current state of account settings data.
class AccountSettingsState(
    val isPreview: Boolean,
    context: Context
) {
    // Is the view fully loaded or not?
    val isLoadedState: MutableState<Boolean> by lazy { mutableStateOf(false) }

    // If loading/saving data takes longer than 750 milliseconds, then we show a spinner.
    // We do this with two states, one of which indicates that the loading is still happening,
    // and the other of which actually controls the visibility of the spinner. Waiting before
    // showing means that we don't show a spinner for short loads
    val isUpdatingState: MutableState<Boolean> by lazy { mutableStateOf(false) }
    /**
     * A deadline set 750 ms after the first load starts; a shown spinner is held up until 500 ms
     * past it. It is null when no spinner cycle is active.
     */
    private var startMark: TimeSource.Monotonic.ValueTimeMark? = null


    // If ANY part of the page is loading, then we need to disable *all* siblings.

    /**
     * Is the data actively being loaded/saved? Should any UI controls be disabled?
     */
    val isInteractionLockedState: MutableState<Boolean> by lazy { mutableStateOf( false) }

    // States backing pieces of asynchronous data that needs to be displayed
    val patientPreferences: MutableState<GetPatientPreferencesResponse?> by lazy { mutableStateOf(null) }
    val twoFactorInfo: MutableState<IAuthenticationComponentAPI.ITwoFactorInformation?> by lazy { mutableStateOf(null) }
    val devices: SnapshotStateList<Device> by lazy { mutableStateListOf() }
    val centralLinkStatus: MutableState<GetMyChartCentralLinkStatusResponse?> by lazy { mutableStateOf(null) }

    // This holds the hierarchical groups of settings items of which the account settings page is composed.
    // Some of these may be hidden at runtime.
    var settingsGroups : List<SettingGroup> = buildSettingsGroups(context)
        private set

    // In order to ensure that the various asynchronous load operations don't clobber each other, we need to
    // track the individual load operations using an object from this enum.
    private val pendingLoads: MutableSet<AccountSettingsLoadingEnum> = mutableSetOf()
    /**
     * A one-permit semaphore guards pendingLoads, startMark and the spinner flags. It is used
     * rather than synchronized because the Timer callbacks run on other threads and need the same
     * lock. Callers must never nest startLoading or stopLoading inside a held lock, or they
     * deadlock.
     */
    private val lock = Semaphore(1)

    init {
        // In preview no data is loaded, so isLoadedState stays false and no spinner timer ever
        // starts.
        if (!isPreview) {
            loadAccountData(context)
        }
    }

    /**
     * Indicate that an asynchronous operation is beginning
     *
     * @param id from among the [AccountSettingsLoadingEnum] that indicates which operation is beginning
     */
    fun startLoading(id: AccountSettingsLoadingEnum = AccountSettingsLoadingEnum.Other) {
        lock.acquireUninterruptibly()

        // Only the move from no pending loads to one starts the spinner timer. Later loads that
        // overlap just join the set, so one timer covers the whole busy period.
        val loadStarted = pendingLoads.isEmpty()
        // pendingLoads is a set, so starting the same id twice adds it once and a single
        // stopLoading clears it. Ids that run at the same time must therefore differ, or the first
        // stop will end the busy state of both.
        pendingLoads.add(id)

        if (loadStarted) {
            // if this was the first operation in the list, kick off the spinner timer
            isInteractionLockedState.value = true

            val millis = 750L.milliseconds
            startMark = TimeSource.Monotonic.markNow() + millis
            val spinnerTimer = Timer()
            spinnerTimer.schedule(delay = 750L) {
                lock.acquireUninterruptibly()
                // The timer is shared by every load that started while the set was empty, so it
                // checks again under the lock. The spinner shows only if work is still pending and
                // the deadline in startMark has passed. startMark is null once a reset runs, so a
                // stale timer cannot raise the spinner after that.
                if (pendingLoads.isNotEmpty() && startMark?.let { it <= TimeSource.Monotonic.markNow() } == true) {
                    isUpdatingState.value = true
                }
                lock.release()
                spinnerTimer.cancel()
            }
        }
        lock.release()
    }

    /**
     * MUST be called once for each id passed to [startLoading]
     *
     * @param id from among the [AccountSettingsLoadingEnum] that indicates which operation is concluding.
     */
    fun stopLoading(id: AccountSettingsLoadingEnum = AccountSettingsLoadingEnum.Other) {
        lock.acquireUninterruptibly()
        // Removing an id that was never started does nothing. isInteractionLockedState follows whatever is left
        // in the set.
        pendingLoads.remove(id)
        isInteractionLockedState.value = pendingLoads.isNotEmpty()
        if (pendingLoads.isEmpty()) {
            // keep a shown spinner up until half a second past its start, then reset the spinner logic
            startMark?.let {
                // Keeps a shown spinner up until 500 ms past its start: the mark is set 750 ms
                // after the load began. For example, with the spinner shown at 750 ms and the load
                // ending at 900 ms, wait = 500 - 150 = 350 ms. A negative diff is clamped to zero
                // so the timer fires at once.
                val diff = 500.milliseconds - (TimeSource.Monotonic.markNow() - it)
                val wait = if (diff < 0.milliseconds) 0.milliseconds else diff
                val timer = Timer()
                timer.schedule(delay = wait.inWholeMilliseconds) {
                    lock.acquireUninterruptibly()
                    // A new load may have begun during the wait; in that case the spinner stays as
                    // it is. startMark is cleared only when a spinner was actually shown, so a
                    // short load leaves its mark in place.
                    if (pendingLoads.isEmpty()) {
                        if (isUpdatingState.value) {
                            isUpdatingState.value = false
                            startMark = null
                        }
                    }
                    lock.release()
                    timer.cancel()
                }
                // The lock is released here, before the early return, because the shared release
                // below is skipped on this path.
                lock.release()
                return
            }
        }
        lock.release()
    }


    private fun createAccountManagementGroup(context: Context) = SettingGroup(
        titleResId = R.string.wp_account_settings_account_management_section,
        settings = listOf(
            AccountDeactivationItem(this, context)
        )
    )

    private fun createAccountGroup(context: Context) = TwoFactorSettingsGroup(viewModel = this, context)


    private fun createDeviceManagementGroup(context: Context) = SettingGroup(
        titleResId = R.string.wp_account_settings_group_device_management,
        settings = listOf(
            MyDevicesSetting(this, context)
        )
    )

    private fun createNotificationsGroup(context: Context) = SettingGroup(
        titleResId = R.string.wp_account_settings_group_notifications,
        settings = listOf(
            CommunicationPreferencesItem(this, context),
            PushNotificationSetting(this, context),
            DetailedPushNotificationsItem(this, context),
            LocationSettingItem(this, context),
        )
    )

    private fun createPreferencesGroup(context: Context) = SettingGroup(
        titleResId = R.string.wp_account_settings_group_preferences,
        settings = listOf(
            ContactInformationItem(this, context),
            LanguagePickerSetting(this, context),
        )
    )

    private fun createCentralGroup(context: Context) = SettingGroup(
        titleResId = null,
        settings = listOf(
            MyChartCentralJumpSetting(this, context)
        )
    )

    private fun createPreviewFeaturesGroup(context: Context) = SettingGroup(
        titleResId = R.string.wp_account_settings_preview_features,
        settings = listOf(
            PreviewFeaturesSetting(this, context)
        )
    )

    private fun createSignInGroup(context: Context) = SettingGroup(
        titleResId = R.string.wp_account_settings_group_sign_in,
        settings = listOf(
            PasswordResetSettingItem(this, context),
            PasskeySetting(this, context),
            PasscodeSetting(this, context),
            BiometricSettingItem(this, context),
            DefaultPersonItem(this, context),
        )
    )

    /**
     * Group order here is the order on the page. The central group appears only when both central
     * features are on.
     */
    private fun buildSettingsGroups(context: Context?): List<SettingGroup> {
        // if we have no context, then we can't do any work
        context ?: return emptyList()

        val items: MutableList<SettingGroup> = mutableListOf()
        // Checked once at build time. If the server features change later, the group list is not
        // rebuilt.
        if (isCentralSyncAvailable())
            items.add(createCentralGroup(context))
        items.add(createSignInGroup(context))
        items.add(createPreferencesGroup(context))
        items.add(createAccountGroup(context))
        items.add(createPreviewFeaturesGroup(context))
        items.add(createNotificationsGroup(context))
        items.add(createDeviceManagementGroup(context))
        items.add(createAccountManagementGroup(context))
        return items
    }

    /**
     * Reads pendingLoads without the lock. isLoadedState only ever goes from false to true, so the
     * page counts as loaded the first time nothing is pending.
     */
    private fun markLoadedIfIdle() {
        if (!isLoadedState.value && pendingLoads.isEmpty()) {
            isLoadedState.value = true
        }
    }

    private fun loadAccountData(context: Context) {
        if (AccountSettingsManager.isNotificationPreferencesEditable() ||
            AccountSettingsManager.hasCommunicationPreferences() ||
            WebServer.currentServer?.isFeatureAvailable(SupportedFeature.MYCHART_PREVIEW_FEATURES) == true
        ) {
           loadPatientPreferences(context)
        }
        val api = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
        val user = ProxyUser.getUserContext()
        // Only load 2fa info if the user supports two-factor opt-in.
        if (user != null && api!!.supportsTwoFactorOptIn(user)) {
            loadTwoFactorInformation(context, api, user)
        }
        if (isCentralSyncAvailable())
            loadCentralLinkStatus(context)
        loadDeviceInformation(context)

        // If no load started, the set is empty and the page is marked loaded right away. Otherwise
        // the last callback to finish marks it.
        markLoadedIfIdle()
    }

    private fun isCentralSyncAvailable(): Boolean {
        val server = WebServer.currentServer ?: return false
        val centralOn = server.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL_ON)
        val centralSync = server.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL_SYNC)
        return centralOn && centralSync
    }

    private fun loadCentralLinkStatus(context: Context) {
        val user = ProxyUser
        if (user.getUserContext() == null) {
            return
        }

        startLoading(AccountSettingsLoadingEnum.MyChartCentralSync)

        // userContext is read a second time. The guard above ensures it was non-null when the load
        // began.
        val request = CentralLinkStatusRequestFactory.getCentralLinkStatusRequest().createService(user.getUserContext()!!)
        request.setCompleteListener(OnWebServiceCompleteListener<GetMyChartCentralLinkStatusResponse> { response ->
            applyCentralLinkStatus(response, context)
        })
        // On error the same path runs with a null status. The load id is then still released and
        // the page can finish loading.
        request.setErrorListener { _ ->
            applyCentralLinkStatus(null, context)
        }

        request.run()
    }

    private fun applyCentralLinkStatus(
        status: GetMyChartCentralLinkStatusResponse?,
        context: Context
    ) {
        // if we have information about the central link status, and if central link on is true
        if (status?.isActivatedWithMyChartCentral == true) {
            // immediately update the password reset item, if present
            settingsGroups.find { group -> group.settings.any { it is PasswordResetSettingItem } }
                ?.settings
                ?.filterIsInstance<PasswordResetSettingItem>()
                ?.firstOrNull()?.visibleState?.value = true
            // drop any group that contains the SMS/email settings item
            settingsGroups = settingsGroups.filter { group ->
                !group.settings.any { it is SmsEmailSettingsItem }
            }
        }

        centralLinkStatus.value = status
        // stopLoading runs before refreshSettings and markLoadedIfIdle, so the refresh sees the
        // finished state and the loaded check sees the id removed.
        stopLoading(AccountSettingsLoadingEnum.MyChartCentralSync)
        refreshSettings(context)
        markLoadedIfIdle()
    }

    private fun loadTwoFactorInformation(
        context: Context,
        api: IAuthenticationComponentAPI,
        user: UserContext
    ) {
        startLoading(AccountSettingsLoadingEnum.TwoFactorInformation)

        // load the two-factor information for the current user
        api.loadTwoFactorInformation(
            user,
            { info ->
                twoFactorInfo.value = info
                stopLoading(AccountSettingsLoadingEnum.TwoFactorInformation)
                refreshSettings(context)
                markLoadedIfIdle()
            },
            {
                twoFactorInfo.value = null
                stopLoading(AccountSettingsLoadingEnum.TwoFactorInformation)
                refreshSettings(context)
                markLoadedIfIdle()
            })
    }


    private fun loadPatientPreferences(context: Context) {
        startLoading(AccountSettingsLoadingEnum.PatientPreferences)
        AccountSettingsManager.getPatientPreferences(object : AccountSettingsManager.GetPreferencesCallback {
            override fun onSuccess(response: GetPatientPreferencesResponse) {
                // Update the configuration of fields with the loaded data.
                patientPreferences.value = response
                stopLoading(AccountSettingsLoadingEnum.PatientPreferences)
                refreshSettings(context)
                markLoadedIfIdle()
            }

            // A failed load is handled like an empty result, so this id never stays pending and
            // the spinner and disabled state cannot stick.
            override fun onError(info: ServiceResponse) {
                // update the UI with what we have
                patientPreferences.value = null
                stopLoading(AccountSettingsLoadingEnum.PatientPreferences)
                refreshSettings(context)
                markLoadedIfIdle()
            }
        })
    }

    fun loadDeviceInformation(context: Context) {
        startLoading(AccountSettingsLoadingEnum.DeviceInformation)
        AccountSettingsManager.getDeviceList(object : AccountSettingsManager.DeviceListCallback {
            override fun onDeviceListLoaded(data: ObjectContainer) {
                // Update the device list and invoke the update method on the current device
                val newList = mutableListOf<Device>()
                for (device in data.getObjectList().filterIsInstance<Device>()) {
                    // Only the entry equal to the current device updates the local copy and its
                    // saved push status. Every entry, this one included, stays in the list.
                    if (device == ThisDevice.getCurrentDevice()) {
                        // Update client device to match fields from server retrieved device.
                        ThisDevice.getCurrentDevice().copyFrom(device)

                        // Keep the server's push notification status for this device.
                        ThisDevice.savePnStatus(device.getPnStatus())
                    }
                    newList.add(device)
                }
                // The list is cleared and refilled only after the whole response is built, so it
                // never holds half-built results.
                devices.clear()
                devices.addAll(newList)

                // The device setting is updated before the load id is released and before the
                // general refresh.
                MyDevicesSetting.refreshSettings(context, this@AccountSettingsState)
                stopLoading(AccountSettingsLoadingEnum.DeviceInformation)
                refreshSettings(context)
                markLoadedIfIdle()
            }

            // On error the device list is emptied rather than left stale.
            override fun onError(info: ServiceResponse) {
                // On a device error, clear the device list
                devices.clear()
                stopLoading(AccountSettingsLoadingEnum.DeviceInformation)
                refreshSettings(context)
                markLoadedIfIdle()
            }
        })
    }
    fun refreshSettings(context: Context) {
        // Each setting refreshes before its group, so a group refresh sees its items' current
        // status.
        for (group in settingsGroups) {
            for (setting in group.settings) {
                setting.refreshStatus(context)
            }
            group.refresh(context)
        }
    }

    /**
     * Old data is cleared before loading again, so settings refreshed midway do not show values
     * from before. Pending ids are left alone, so a reload during a load with the same id merges
     * into that load.
     */
    fun reloadAccountData(context: Context) {
        patientPreferences.value = null
        twoFactorInfo.value = null
        devices.clear()
        loadAccountData(context)
    }
}
