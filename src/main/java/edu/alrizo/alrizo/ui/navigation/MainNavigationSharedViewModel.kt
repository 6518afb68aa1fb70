package edu.alrizo.alrizo.ui.navigation

import android.app.Application
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.home.announcement.AnnouncementSectionItemHelper
import edu.alrizo.alrizo.ui.home.inlinealert.InlineAlertSectionItemHelper
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.utility.DeepLinkManager
import edu.alrizo.alrizo.utility.MedalliaHelper
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.alerts.AlertsManager
import edu.alrizo.alrizo.utility.announcements.AnnouncementsManager
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager
import edu.alrizo.alrizo.utility.connectedDevice.BelnovelManager
import edu.alrizo.alrizo.utility.navigation.FeaturePathId
import edu.alrizo.alrizo.utility.navigation.NavTabPathBundleModel
import edu.alrizo.alrizo.utility.resources.ResourceProvider
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject

@HiltViewModel
class MainNavigationSharedViewModel @Inject constructor(
    application: Application,
    val identityManager: IdentityManager,
    private val trackingManager: TrackingManager,
    private val belnovelManager: BelnovelManager,
    private val connectedDeviceManager: ConnectedDeviceManager,
    private val announcementsManager: AnnouncementsManager,
    private val alertsManager: AlertsManager,
    private val resourceProvider: ResourceProvider)
    : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {

  var pendingTabIndex: Int? = null

  /**
   * asLiveData collects the flow only while there are active observers.
   */
  val updateAlertsBadge: LiveData<SingleLiveEvent<Boolean>> = alertsManager.updateAlertsBadgeFlow.asLiveData()
  val showAnnouncements: LiveData<List<MainNavigationList.AnnouncementOption>> = announcementsManager.announcementsFlow.asLiveData()

  /**
   * Starts with a false event so observers always receive a value.
   */
  internal var handleDeepLink: MutableLiveData<SingleLiveEvent<Boolean>> = MutableLiveData(SingleLiveEvent(false))
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  internal val defaultTabLabel = getTrackingString(R.string.main_navigation_home_tab_label)
  private val mutableMayoShieldVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
  val mayoShieldVisible: LiveData<Boolean> = mutableMayoShieldVisible //visible on the 'Home' tab
  var topNavActionTitle = getTrackingString(R.string.menu_back)
  private val mutableTopNavTabTitle = MutableLiveData<String>()
  val topNavTabTitle: LiveData<String> = mutableTopNavTabTitle

  init {
    connectedDeviceManager.setPairedDeviceListFromPrefs()
    (topNavTabTitle as MutableLiveData<String>).value = defaultTabLabel //the "Home" tab is not initialized as an option, so the default tab value needs to be set too!
    (mayoShieldVisible as MutableLiveData<Boolean>).value = false
  }

  private val announcementSectionItemHelper by lazy {
    //using lazy ensures we don't create this until it is needed
    AnnouncementSectionItemHelper(resourceProvider, trackingManager, announcementsManager, alertsManager, R.string.home_screen_name)
  }

  private val inlineAlertSectionItemHelper by lazy {
    InlineAlertSectionItemHelper(resourceProvider = resourceProvider, trackingManager, alertsManager, dashboardClickTracking = { false }, ::launchPath, screenName = R.string.home_screen_name)
  }

  fun onClickWithTag(item: Any, tag: ViewHolderActionTag) {
    when (item) {
      is MainNavigationList.AnnouncementOption -> {
        // The announcement is handled first, then the alert tray is refreshed so it reflects that
        // click.
        announcementSectionItemHelper.onClick(item)

        //clicking on an Announcement updates the Alert tray
        alertsManager.updateAlertTray()
      }

      is MainNavigationList.AlertOption -> {
        // Only the dismiss and navigate tags act on an alert. Other tags, and items of other
        // types, are ignored.
        when (tag) {
          ViewHolderActionTag.INLINE_ALERT_DISMISS_ITEM -> {
            inlineAlertSectionItemHelper.onClose(standardAlertItem = item, actionTag = tag)
          }

          ViewHolderActionTag.INLINE_ALERT_NAVIGATE_TO -> {
            inlineAlertSectionItemHelper.onClick(standardAlertItem = item, actionTag = tag)
          }

          else -> {
            //do nothing
          }
        }
      }
    }
  }

  fun onLoginFailure() {}

  fun onLoginSuccess() {
    // This runs on every successful login. The deep link is checked last, after the survey
    // parameters and the device profile request have started.
    MedalliaHelper.updateCustomParameters(getApplication<Application>(), identityManager.identity)
    belnovelManager.getBelnovelProfile()
    handleDeepLink()
  }

  fun onPatientAccountSelected() {
    // postValue delivers on the main thread later. If several posts happen before delivery, only
    // the last one reaches observers.
    _launchPath.postValue(SingleLiveEvent(FeaturePathId.ACCOUNT.path))
  }

  fun onPatientAlertsSelected() {
    _launchPath.postValue(SingleLiveEvent(FeaturePathId.ALERTS.path))
  }

  private fun launchPath(path: String?) {
    // A null path is dropped rather than posted, so nothing navigates.
    path?.let { p -> _launchPath.postValue(SingleLiveEvent(p)) }
  }

  fun getHandleDeepLink(): LiveData<SingleLiveEvent<Boolean>> {
    return handleDeepLink
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  internal fun handleDeepLink() {
    // Posts only when a raw deep link is waiting. Otherwise the previous event, initially false,
    // stays in place, so observers get no new signal.
    if (DeepLinkManager.getRawDeepLink() != null) {
      handleDeepLink.postValue(SingleLiveEvent(true))
    }
  }

  /**
   * This will update the main navigation to navigate to the specified tab and then move to the provided destination
   */
  fun postNavTabAndPath(pathModel: NavTabPathBundleModel) {
    _navigateToTabThenPath.postValue(SingleLiveEvent(pathModel))
  }

  /**
   * Tracks a click on a top navigation option
   */
  fun postTopNavClickEvent(navEvent: String) {
    // The event is filed under the current screen. The raw label and its lowercase form go into
    // the detail map.
    trackingManager.trackEvent(
      currentScreenName.lowercase(),
      getEventDetailMap(
        getTrackingString(R.string.main_navigation_shared_event_navigation),
        navEvent,
        navEvent.lowercase()))
  }

  fun shouldShowAlertBadge(): Boolean {
    return alertsManager.showAlertBadge
  }

  val accountNavEvent =
      getTrackingString(R.string.screen_name_account)

  val alertsNavEvent =
      getTrackingString(R.string.alert_fragment_screen_name)

  fun updateAppBar() {
    //fetch or update the data for the latest Alerts, Announcements and Inline Alerts
    alertsManager.fetchAlerts()
    // All three requests are started together, and no order between their results is assumed here.
    announcementsManager.fetchAnnouncements()
    alertsManager.fetchInlineAlerts()
  }

  //Tracks the labels for the tabs, if the user has logged in.
  fun updateTopNavTabTitle(label: String) {
    mutableTopNavTabTitle.value = label
    // The shield is shown only while the chosen label exactly matches the home tab label. Any
    // other label, including one that differs only in case, hides it.
    mutableMayoShieldVisible.value = label == defaultTabLabel
    trackTabSelection(label)
  }

  /**
   * Declared below init but still set from defaultTabLabel before any method can run. It holds the
   * screen active before the next tab selection, so it becomes the first argument of the next
   * navigation event.
   */
  private var currentScreenName = defaultTabLabel

  //updates include the previous view and the new view, so tag it to the next screen view
  fun trackTabSelection(tabName: String) {
    if (identityManager.identity != null) {
      //ensure that someone is logged in
      //the current screen is the previous view that lead up to the selection now
      trackingManager.trackEvent(
        currentScreenName.lowercase(),
        getEventDetailMap(
          getTrackingString(R.string.main_navigation_shared_event_navigation),
          getTrackingString(R.string.main_navigation_shared_event_navigation_bottom_nav),
          tabName.lowercase())) //events will be tracked as lower case
    }
    // Updated even when nobody is logged in, so the first tracked event after login names the last
    // tab chosen before login, not "Home".
    currentScreenName = tabName //set this as the latest screen, so any updated info gets associated!
  }
}
