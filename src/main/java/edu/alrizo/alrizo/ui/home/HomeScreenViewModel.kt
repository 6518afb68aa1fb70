/*
 * Builds the ordered list of home screen cards from data fetched through HomeDataManager and
 * publishes it as LiveData, with a StateFlow for pull-to-refresh. Loading starts in onLoadData:
 * loadHomeData gets the current key and fetches only when the key changed or the screen is in
 * error, then onHomeDataRetrieved passes the result to buildScreenState. Each card has a helper
 * created on first use, and most share one HelperParams of lambdas that call back here for
 * navigation, analytics, rebuilds and error state. List taps come in through onClickWithTag, which
 * routes each item by its runtime type to the helper that owns it. The isErrorState flag is
 * written under a lock on this; it decides whether the next load refetches and whether an error
 * card is appended.
 */
package edu.alrizo.alrizo.ui.home

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.DataStateModel
import edu.alrizo.alrizo.ui.home.announcement.AnnouncementSectionItem
import edu.alrizo.alrizo.ui.home.announcement.AnnouncementSectionItemHelper
import edu.alrizo.alrizo.ui.home.appointments.AppointmentsHelper
import edu.alrizo.alrizo.ui.home.appointments.models.ActionButtonCellData
import edu.alrizo.alrizo.ui.home.appointments.models.ActionCellData
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsItem
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsWhereType
import edu.alrizo.alrizo.ui.home.connect.AlriZoConnectHelper
import edu.alrizo.alrizo.ui.home.connect.AlriZoConnectItem
import edu.alrizo.alrizo.ui.home.getcare.GetCareHelper
import edu.alrizo.alrizo.ui.home.getcare.GetCareItem
import edu.alrizo.alrizo.ui.home.getcare.GetCareSectionItem
import edu.alrizo.alrizo.ui.home.header.HeaderHelper
import edu.alrizo.alrizo.ui.home.header.HeaderItem
import edu.alrizo.alrizo.ui.home.inlinealert.InlineAlertSectionItemHelper
import edu.alrizo.alrizo.ui.home.khealth.KHealthHelper
import edu.alrizo.alrizo.ui.home.khealth.KHealthItem
import edu.alrizo.alrizo.ui.home.newsfeed.NewsFeedHelper
import edu.alrizo.alrizo.ui.home.newsfeed.NewsFeedItem
import edu.alrizo.alrizo.ui.home.newsfeed.NewsFeedMetaDataItemOption
import edu.alrizo.alrizo.ui.home.shortcut.ShortcutHelper
import edu.alrizo.alrizo.ui.home.shortcut.ShortcutItem
import edu.alrizo.alrizo.ui.home.shortcut.ShortcutsSectionItem
import edu.alrizo.alrizo.ui.home.store.AlriZoStoreHelper
import edu.alrizo.alrizo.ui.home.store.AlriZoStoreItem
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.ui.navigation.MainNavigationList
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.NavProperties
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.alerts.AlertsManager
import edu.alrizo.alrizo.utility.announcements.AnnouncementsManager
import edu.alrizo.alrizo.utility.appointments.AppointmentManagerFlags
import edu.alrizo.alrizo.utility.appointments.AppointmentsManager
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.connectedDevice.BelnovelManager
import edu.alrizo.alrizo.utility.home.HomeDataKey
import edu.alrizo.alrizo.utility.home.HomeDataManager
import edu.alrizo.alrizo.utility.navigation.NavTabPathBundleModel
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager
import edu.alrizo.alrizo.utility.resources.ResourceProvider
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The base class gets identity and patient once, at construction; the build and click code reads
 * identityManager.patient and identity again each time they are used.
 */
@HiltViewModel
class HomeScreenViewModel @Inject constructor(
    private val application: Application,
    private val identityManager: IdentityManager,
    private val trackingManager: TrackingManager,
    private val homeDataManager: HomeDataManager,
    private val appointmentsManager: AppointmentsManager,
    internal val navigationManager: NavigationManager,
    private val resourceProvider: ResourceProvider,
    private val announcementsManager: AnnouncementsManager,
    private val alertsManager: AlertsManager,
    private val belnovelManager: BelnovelManager
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {

    // Data
    @VisibleForTesting
    var dataKey: HomeDataKey? = null
    private var retryCount = 0
    /**
     * Set true when the fetched value is not HomeScreenData, when no key exists, or when a built
     * list counts as empty. shouldReload reads it, and so do the helpers through the HelperParams
     * isErrorState lambda. Writes go through setIsErrorState.
     */
    private var isErrorState = false
    /**
     * Reset to false at the start of every build and set true only when an inline alert or
     * appointments card is added, so it always matches the latest list.
     */
    var shouldHeaderHavePadding = false
        private set
    /**
     * Updated with postValue, so it can be written from a background coroutine.
     * retrieveAndProcessHomeData empties it before each fetch.
     */
    private var _adapterItems = MutableLiveData<List<Any>>()
    val adapterItems: LiveData<List<Any>> get() = _adapterItems
    val verticalDisplacementEnabled = true
    /**
     * A getter, not an initializer, so refreshingState is read only on access. An initializer here
     * would run before refreshingState, declared below, had been assigned.
     */
    val isRefreshing: StateFlow<Boolean> get() = refreshingState.asStateFlow()
    /**
     * Set back to false after each built list is posted in buildScreenState.
     */
    private val refreshingState = MutableStateFlow(false)

    // region Helpers
    private val helperParams by lazy { createHelperParams() }
    /**
     * Each helper below is built on first access. All except the announcement and inline alert
     * helpers receive the same lazily created helperParams.
     */
    private val appointmentsHelper by lazy { createAppointmentsHelper() }
    val errorHelper by lazy { createErrorHelper() }
    val headerHelper by lazy { createHeaderHelper() }
    private val getCareHelper by lazy { createGetCareHelper() }
    private val kHealthHelper by lazy { createKHealthHelper() }
    private val alriZoConnectHelper by lazy { createAlriZoConnectHelper() }
    private val alriZoStoreHelper by lazy { createAlriZoStoreHelper() }
    private val newsFeedHelper by lazy { createNewsFeedHelper() }
    private val shortcutHelper by lazy { createShortcutHelper() }
    /**
     * Built from managers and a screen-name resource directly rather than from helperParams.
     */
    val announcementSectionItemHelper by lazy { createAnnouncementSectionItemHelper() }
    val inlineAlertSectionItemHelper by lazy { createInlineAlertSectionItemHelper() }
    // endregion

    // region Getters

    private fun shouldReload(key: HomeDataKey): Boolean =
        ((dataKey == null) || (key != dataKey) || isErrorState)

    /**
     * Null identity or null accounts counts as one account. Example: 2 accounts gives 2 - 1 = 1 >
     * 0, so true; 1 account gives 0, so false.
     */
    private fun hasMultipleAccounts(): Boolean {
        val size = identityManager.identity?.accounts?.size ?: 1
        return size - 1 > 0
    }

    // endregion

    // region Helper Init

    private fun createAnnouncementSectionItemHelper() = AnnouncementSectionItemHelper(
        resourceProvider,
        trackingManager,
        announcementsManager,
        alertsManager,
        R.string.home_screen_name,
    )

    private fun createAppointmentsHelper() = AppointmentsHelper(
        appointmentsManager,
        helperParams
    )

    private fun createErrorHelper() = ErrorHelper(
        helperParams
    )

    private fun createGetCareHelper() = GetCareHelper(
        navigationManager,
        helperParams
    )

    private fun createHeaderHelper() = HeaderHelper(
        helperParams
    )

    /**
     * Every entry is a lambda, so helpers read isErrorState and the appointments at the moment
     * they call it. They never get a copy taken when the helpers are
     * created.
     */
    private fun createHelperParams(): HelperParams {
        // rebuildHomeScreen maps to updateHomeScreen, which rebuilds only from cached data that is
        // already complete. refresh maps to onErrorRefresh, which only sends analytics when in
        // error and does not reload.
        return HelperParams(
            resourceProvider = resourceProvider,
            sendAnalytics = { eventName, eventType, eventDetail, attributes ->
                trackHomeEvent(eventName, eventType, eventDetail, attributes)
            },
            launchPath = { path ->
                launchPath(path)
            },
            launchPathWithNavProperties = { properties ->
                emitLaunchPath(properties)
            },
            launchTabPathBundleNavigation = { model ->
                emitNavigateToTabThenPath(model)
            },
            launchExternalUri = { uri, shouldAddTrackingExtras, action ->
                openUri(uri, shouldAddTrackingExtras, action)
            },
            launchAppIntent = { intent ->
                handleIntent(intent)
            },
            rebuildHomeScreen = {
                updateHomeScreen()
            },
            refresh = {
                onErrorRefresh()
            },
            isErrorState = {
                isErrorState
            },
            launchEpicFunction = { function ->
                launchEpicFunction(function)
            },
            showAppDialog = { dialog ->
                showAppDialog(dialog)
            },
            trackCallLink = { screenName, detail ->
                trackCallLink(screenName, detail)
            },
            homescreenHasAppointments = {
                hasAppointments()
            },
            isPrimaryUser = {
                isPrimaryUser()
            }
        )
    }

    /**
     * The path lambda goes through launchPath, so a null path from the helper is dropped.
     */
    private fun createInlineAlertSectionItemHelper() = InlineAlertSectionItemHelper(
        resourceProvider,
        trackingManager,
        alertsManager,
        // Home taps on an alert are tracked as dashboard taps; the helper sends them.
        { true },
        { path ->
            launchPath(path)
        },
        R.string.home_screen_name,
    )

    private fun createKHealthHelper() = KHealthHelper(
        helperParams,
    )

    private fun createAlriZoConnectHelper() = AlriZoConnectHelper(
        helperParams,
    )

    private fun createAlriZoStoreHelper() = AlriZoStoreHelper(
        helperParams,
    )

    private fun createNewsFeedHelper() = NewsFeedHelper(
        application,
        helperParams,
    )

    private fun createShortcutHelper() = ShortcutHelper(
        helperParams,
        belnovelManager,
    )

    // endregion

    // region Error Handling

    private fun onHomeDataRetrieved(homeScreenData: Any?) {
        // Any value other than HomeScreenData, including null, marks the error state before the
        // build starts.
        val containsData = homeScreenData is HomeScreenData
        setIsErrorState(!containsData)
        // The safe cast turns any other value into null, so every helper builds from missing data.
        buildScreenState(homeScreenData as? HomeScreenData)
        // Called right after the build coroutine is launched, not after it finishes. Failures may
        // therefore be reported before the new list is posted.
        reportFailures(homeScreenData)
    }

    private fun buildScreenState(screenData: HomeScreenData?) {
        synchronized(this) {
            launch {
                val adapterItems = mutableListOf<Any>()
                // Reset so that padding reflects only the cards added in this build.
                shouldHeaderHavePadding = false

                // Items are shown in the order they are added: announcement, header, inline alert,
                // appointments, get care, shortcuts, K Health, news feed, Connect, Store, and finally the
                // error card.
                announcementSectionItemHelper.getItem()?.let {
                    adapterItems.add(it)
                }

                // hasMultipleAccounts is evaluated on every build, so a change in account count
                // shows up on the next rebuild.
                headerHelper.getItem(screenData, identityManager.patient, hasMultipleAccounts())
                    ?.let { adapterItems.add(it) }

                inlineAlertSectionItemHelper.getItem(screenData)?.let {
                    adapterItems.add(it)
                    shouldHeaderHavePadding = true
                }
                appointmentsHelper.getItem(identityManager.patient)?.let {
                    adapterItems.add(it)
                    shouldHeaderHavePadding = true
                }
                getCareHelper.getItem(screenData)?.let {
                    // The get-care result is a list, which is wrapped in one section item here.
                    // Shortcuts are wrapped the same way below.
                    adapterItems.add(GetCareSectionItem(list = it))
                }
                shortcutHelper.getItem(
                    screenData?.shortcut,
                    screenData?.alertCategoryCount
                )?.let {
                    adapterItems.add(ShortcutsSectionItem(it))
                }
                kHealthHelper.getItem(dataKey, screenData?.kHealth)?.let { adapterItems.add(it) }
                newsFeedHelper.getItem(screenData?.newsFeed)?.let { adapterItems.add(it) }
                alriZoConnectHelper.getItem(screenData?.homepage)
                    ?.let { adapterItems.add(it) }
                alriZoStoreHelper.getItem(screenData?.homepage)
                    ?.let { adapterItems.add(it) }

                // This replaces the value set in onHomeDataRetrieved and is based on what was
                // actually built. Example: only an announcement card and no appointments gives
                // true, so the error card follows the announcement.
                setIsErrorState(isEmptyContent(adapterItems))

                if (isErrorState) {
                    // Appended last, so the error card always comes after every other card.
                    adapterItems.add(errorHelper.getItem())
                }

                // The list is posted before the loading state is cleared and refreshing stops, so
                // observers see the new cards first.
                _adapterItems.postValue(adapterItems)
                postLoadingStateLoadingComplete()
                refreshingState.emit(false)
            }
        }
    }

    /**
     * A null key makes shouldReload return true, so the next loadHomeData refetches. The
     * appointments helper's key is cleared as well.
     */
    fun clearDataKey() {
        dataKey = null
        appointmentsHelper.clearKey()
    }

    private fun hasAppointments(): Boolean = appointmentsHelper.hasAppointments()

    private fun hasNoAppointments(): Boolean = !hasAppointments()

    /**
     * Examples: [] with no appointments is empty; [announcement] with no appointments is empty;
     * [header] is not empty; [] while appointments exist is not empty.
     */
    private fun isEmptyContent(items: List<Any?>): Boolean {
        return when {
            items.isEmpty() && !hasAppointments() -> true
            items.size == 1 && items.firstOrNull() is AnnouncementSectionItem && !hasAppointments() -> true
            else -> false
        }
    }

    // endregion Error Handling

    // region Public Methods

    fun handleIntent(intent: Intent?) {
        // A null intent is ignored.
        intent?.let { onNewIntent(AppIntent(it)) }
    }

    /**
     * A null uri is ignored. Otherwise the uri is parsed into an Intent with the given action, and
     * the current activity is flagged to finish.
     */
    fun openUri(uri: String?, shouldAddTrackingExtras: Boolean = false, action: String = Intent.ACTION_VIEW) {
        uri?.let { onNewIntent(AppIntent(Intent(action, Uri.parse(it)), shouldFinishCurrentActivity = true)) }
    }

    // endregion Public Methods

// region Data Methods

    private suspend fun loadHomeData() {
        // The loading state is posted before the key lookup. Each of the three branches below then
        // ends in a completed or error state.
        postLoadingStateLoading()
        val homeDataKey = homeDataManager.getHomeDataKeyOrNull()
        if (homeDataKey == null) {
            // Without a key there is nothing to fetch, so the error state is built with null data
            // and ends with the error card.
            handleLoadError()
        } else if (shouldReload(homeDataKey)) {
            retrieveAndProcessHomeData(homeDataKey)
        } else {
            // Same key and no prior error: the current list is kept, and only the loading
            // indicator is cleared.
            setIsErrorState(false)
            postLoadingStateLoadingComplete()
        }
    }

    // endregion Data Methods

    // region Protected Methods

    override fun dataStateUserAction(actionId: Int) {
        // The base handling runs first. The oops error is then tracked, and reloadData clears the
        // key so the fetch really happens.
        super.dataStateUserAction(actionId)
        val eventTag = getTrackingString(R.string.home_screen_name)
        val eventType = getTrackingString(R.string.event_detail_oops_api_error)
        onOopsError(eventTag, eventType)
        reloadData()
    }

    fun onClickWithTag(item: Any?, tag: ViewHolderActionTag) {
        // Only the first matching type branch runs. Item types not listed here are ignored.
        when (item) {
            is DataStateModel -> {
                errorHelper.onClick(item, tag)
            }
            is MainNavigationList.AnnouncementOption -> {
                announcementSectionItemHelper.onClick(item, tag)
            }
            is HeaderItem -> {
                headerHelper.onClick(item, tag)
            }
            is MainNavigationList.AlertOption -> when (tag) {
                // Alert options respond only to these two tags; any other tag does nothing.
                ViewHolderActionTag.INLINE_ALERT_DISMISS_ITEM -> {
                    inlineAlertSectionItemHelper.onClose(item, tag)
                }

                ViewHolderActionTag.INLINE_ALERT_NAVIGATE_TO -> {
                    inlineAlertSectionItemHelper.onClick(item, tag)
                }

                else -> {}
            }
            is GetCareItem -> {
                getCareHelper.onClick(item, tag)
            }
            is HomeAppointmentsItem -> {
                appointmentsHelper.onClick(item, tag)
            }
            is KHealthItem -> {
                kHealthHelper.onClick(item, tag)
            }
            is NewsFeedItem -> {
                // Plain news feed items are handled with identity and patient instead of the tag.
                // Metadata options below use the tag.
                newsFeedHelper.onClick(item, identityManager.identity, identityManager.patient)
            }
            is NewsFeedMetaDataItemOption -> {
                newsFeedHelper.onClick(item, tag)
            }
            is AlriZoConnectItem -> {
                alriZoConnectHelper.onClick(item)
            }
            is AlriZoStoreItem -> {
                alriZoStoreHelper.onClick(item)
            }
            is ShortcutItem -> {
                shortcutHelper.onClick(item, tag)
            }
            is HomeAppointmentsWhereType -> {
                // Directions are opened here rather than in the appointments helper.
                openDirections(item)
            }
            is ActionCellData -> appointmentsHelper.resolveHomeAppointmentsCardAction(item)
            is ActionButtonCellData -> appointmentsHelper.resolveHomeAppointmentsCardAction(item)
        }
    }

    @VisibleForTesting
    fun onErrorRefresh() {
        // Tracks a try-again event only when the screen is in error. The reload itself comes from
        // the caller, such as onPullToRefresh.
        if (isErrorState) {
            trackHomeEvent(
                resourceProvider.getString(R.string.event_try_again),
                resourceProvider.getString(R.string.event_type_pull_to_refresh),
                resourceProvider.getString(R.string.event_detail_oops_api_error)
            )
        }
    }

    /**
     * The home data load and the appointments load run in separate coroutines, so neither waits
     * for the other.
     */
    fun onLoadData() {
        launch {
            loadHomeData()
        }

        // Refresh appointments if needed
        if (AppointmentManagerFlags.refreshFlag) {
            // The flag is checked and cleared before the appointments coroutine is launched, so
            // the cleared key applies to that load.
            AppointmentManagerFlags.clearRefresh()
            appointmentsHelper.clearKey()
        }
        launch {
            appointmentsHelper.loadAppointmentData(appointmentsManager)
        }
    }

    fun onPullToRefresh() {
        // Analytics are sent before reloadData clears isErrorState's inputs, so the event reflects
        // the error state before the refresh.
        onErrorRefresh()
        reloadData()
    }

    protected fun reloadData() {
        // Clearing the key first guarantees that shouldReload returns true for any key.
        clearDataKey()
        onLoadData()
    }

    // endregion Protected Methods

// region Private Methods
    /**
     * Loads the home data into the collection adapter.
     */
    private suspend fun retrieveAndProcessHomeData(homeDataKey: HomeDataKey) {
        // The key is stored before the fetch. A later load with the same key is therefore skipped
        // unless the error state is set.
        dataKey = homeDataKey
        // Emptied so that old cards are not shown while the new data is fetched.
        _adapterItems.postValue(emptyList())
        // The callback receives an untyped value; onHomeDataRetrieved decides whether it is
        // usable.
        homeDataManager.retrieveHomeDataForKey(homeDataKey) {
            onHomeDataRetrieved(it)
        }
    }

    /**
     * If the value is HomeScreenData, passes its sub-card data to the matching helpers'
     * reportFailure methods.
     */
    private fun reportFailures(homeScreenData: Any?) {
        // Equivalent to a safe cast: anything other than HomeScreenData becomes null.
        val screenData = when (homeScreenData) {
            is HomeScreenData -> homeScreenData
            else -> null
        }

        // When the data is missing, no helper is asked to report. The error state already covers
        // that case.
        if (screenData != null) {
            alriZoConnectHelper.reportFailure(screenData.homepage)
            shortcutHelper.reportFailure(
                screenData.shortcut,
                screenData.alertCategoryCount
            )
            kHealthHelper.reportFailure(screenData.kHealth)
        }
    }

    // endregion Private Methods

// region Analytics
    fun trackHomeEvent(eventTag: String, eventType: String, eventDetail: String, attributes: Map<String, String>? = null) {
        // Both branches track under the home screen name. They differ only in whether the
        // attributes are passed into the event map.
        if (attributes != null) {
            val eventMap = getEventDetailMap(eventTag, eventType, eventDetail, attributes)
            trackingManager.trackEvent(getTrackingString(R.string.home_screen_name), eventMap)
        } else {
            val eventMap = getEventDetailMap(eventTag, eventType, eventDetail)
            trackingManager.trackEvent(getTrackingString(R.string.home_screen_name), eventMap)
        }
    }

    // endregion Analytics

    /**
     * Launch path by path string
     */
    @VisibleForTesting
    fun launchPath(path: String?) {
        // A null path is dropped. Otherwise the path is posted wrapped in SingleLiveEvent for
        // observers.
        path?.let { _launchPath.postValue(SingleLiveEvent(it)) }
    }

    fun emitLaunchPath(properties: NavProperties) {
        _launchPathWithNavProperties.postValue(SingleLiveEvent(properties))
    }

    fun emitNavigateToTabThenPath(model: NavTabPathBundleModel) {
        _navigateToTabThenPath.postValue(SingleLiveEvent(model))
    }

    /**
     * Reads the manager's current key, not the stored dataKey. It is true when proxyId equals
     * patientId, and false when the key is null or not a HomeDataKey.
     */
    @VisibleForTesting
    fun isPrimaryUser(): Boolean =
        (homeDataManager.getHomeDataKey() as? HomeDataKey)?.let { homeDataKey ->
            homeDataKey.proxyId == homeDataKey.patientId
        } ?: false

    @VisibleForTesting
    fun setIsErrorState(isErrorStateValue: Boolean) = synchronized(this) {
        isErrorState = isErrorStateValue
    }

    @VisibleForTesting
    fun updateHomeScreen() {
        // Does nothing when no key is stored or when the cached data is missing or not yet
        // complete.
        dataKey?.let { homeDataKey ->
            homeDataManager.getHomeScreenData(homeDataKey)?.takeIf { it.isCompleted() }?.let {
                buildScreenState(it)
            }
        }
    }

    private fun handleLoadError() {
        setIsErrorState(true)
        // Null data makes every helper build without data, and the error card is appended.
        buildScreenState(null)
    }

    // region Inline

    /**
     * Opens a map application at the given [HomeAppointmentsWhereType.lat] and
     * [HomeAppointmentsWhereType.lon] values.
     */
    private fun openDirections(homeAppointmentsWhereType: HomeAppointmentsWhereType) {
        // Track event
        trackHomeEvent(
            getTrackingString(R.string.home_screen_header_view_event_type),
            getTrackingString(R.string.upcoming_appointments_event_type),
            getTrackingString(R.string.appointment_address_event_detail)
        )

        // Coordinates are repeated as the query. Example: lat 40.1, lon -75.2 gives
        // "geo:40.1,-75.2?q=40.1,-75.2".
        val uri = "geo:" + homeAppointmentsWhereType.lat + "," + homeAppointmentsWhereType.lon + "?q=" + homeAppointmentsWhereType.lat + "," + homeAppointmentsWhereType.lon
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // Sent with the current activity flagged to finish, the same as openUri.
        onNewIntent(AppIntent(intent, shouldFinishCurrentActivity = true))
    }

    // endregion Inline

}
