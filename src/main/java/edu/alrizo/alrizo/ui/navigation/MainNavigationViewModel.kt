/*
 * Turns incoming intents, pending deep links and helper callbacks for the patient app's main
 * navigation screen into one-shot SingleLiveEvent values or AppIntents that the hosting screen
 * observes. On construction it initializes analytics, starts a device update for the current
 * username and raises a permission event when notifications are not allowed. processIntent maps an
 * intent action to a tab, a secondary activity or an Epic function, using the patient held by
 * IdentityManager. HelperParams bundles references to this model's methods so AppointmentsHelper
 * can call back into it, and both objects are built lazily on first use.
 */
package edu.alrizo.alrizo.ui.navigation

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.analytics.AnalyticsManager
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.task.UpdateDeviceAsyncTask
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.account.secondary.AccountSecondaryActivity
import edu.alrizo.alrizo.ui.home.HelperParams
import edu.alrizo.alrizo.ui.home.appointments.AppointmentsHelper
import edu.alrizo.alrizo.ui.patient.appointments.appointment.AppointmentActivity
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.LinkManager
import edu.alrizo.alrizo.utility.NavProperties
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.appointments.AppointmentsManager
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.navigation.FeaturePathId
import edu.alrizo.alrizo.utility.navigation.MainNavigation
import edu.alrizo.alrizo.utility.navigation.NavTabPathBundleModel
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager
import edu.alrizo.alrizo.utility.resources.ResourceProvider
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class MainNavigationViewModel @Inject constructor(
    private val application: Application,
    private val identityManager: IdentityManager,
    private val appointmentsManager: AppointmentsManager,
    internal val navigationManager: NavigationManager,
    private val resourceProvider: ResourceProvider,
    val trackingManager: TrackingManager
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {
    /**
     * Filled only by onResume from a link held in LinkManager, and exposed read-only through
     * getLaunchPathById; launchPath posts to a different stream.
     */
    private val launchPathLiveData = MutableLiveData<SingleLiveEvent<FeaturePathId>>()
    /**
     * Carries true when the observer should prompt for the notification permission; no event is
     * ever posted when the permission is already held.
     */
    private val permissionsLiveData = MutableLiveData<SingleLiveEvent<Boolean>>()
    // Read by the helpers through HelperParams.isErrorState.
    var isErrorState = false
    /**
     * Built lazily and bound to this instance, so callbacks such as isErrorState are read through
     * the property reference at call time rather than copied once.
     */
    private val helperParams: HelperParams by lazy { createHelperParams(this) }
    /**
     * Its initializer reads helperParams, so the first access to the helper, such as from
     * processIntent, also builds the params.
     */
    private val appointmentsHelper: AppointmentsHelper by lazy { createAppointmentsHelper(this) }
    /**
     * Set by field injection after the constructor body runs, so the init block must not read it.
     */
    @Inject lateinit var mainNavigation: MainNavigation
    var hasPendingNavigation = false

    /**
     * Analytics is initialized before anything else so later tracking calls have a manager. The
     * permission check calls setValue, so the model must be created on the main thread; the event
     * waits in the LiveData until an observer subscribes.
     */
    init {
        AnalyticsManager.initialize(trackingManager)
        launch {
            updateDevice(identityManager.identity?.username)
        }
        requestNotificationPermission()
    }

    /**
     * Combines the appointments manager with this model's lazily built params; the model argument
     * is not read.
     */
    private fun createAppointmentsHelper(model: MainNavigationViewModel): AppointmentsHelper {
        return AppointmentsHelper(appointmentsManager, helperParams)
    }

    private fun createHelperParams(model: MainNavigationViewModel): HelperParams {
        // Arguments are positional, so their order must match the HelperParams constructor; the
        // last lambda always answers false.
        return HelperParams(
            model.resourceProvider,
            model::sendEventAnalytics,
            model::launchPath,
            model::launchPathWithNavProperties,
            model::navigateToTabThenPath,
            model::launchExternalUri,
            model::launchAppIntent,
            model::updateHomeScreen,
            model::onRefresh,
            model::isErrorState,
            model::launchEpicFunction,
            model::showAppDialog,
            model::trackCallLink,
            { false })
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun sendEventAnalytics(event: String,
                                   eventType: String,
                                   eventDetail: String,
                                   map: Map<String, String>? = null) {
        // When a map is given, its extra key-value pairs join the event details; otherwise only
        // the three detail strings are sent.
        val params = if (map != null) {
            getEventDetailMap(event, eventType, eventDetail, map)
        } else {
            getEventDetailMap(event, eventType, eventDetail)
        }
        // Every event from the helpers is reported under the home screen name, whichever helper
        // sent it.
        trackingManager.trackEvent(getTrackingString(R.string.home_screen_name), params)
    }

    /**
     * Unlike sendEventAnalytics, the caller picks the screen name and no extra map is accepted.
     */
    fun trackEvent(screenName: String, event: String, eventType: String, eventDetail: String) {
        trackingManager.trackEvent(screenName, getEventDetailMap(event, eventType, eventDetail))
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun updateHomeScreen() {
    }

    /**
     * Called from the init coroutine with a null username when no identity is signed in; the task
     * receives it unchanged.
     */
    suspend fun updateDevice(username: String?) {
        UpdateDeviceAsyncTask(getApplication(), username).run()
    }

    fun getLaunchPathById(): LiveData<SingleLiveEvent<FeaturePathId>> {
        return launchPathLiveData
    }

    fun getPermissionsGranted(): LiveData<SingleLiveEvent<Boolean>> {
        return permissionsLiveData
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun hasNotificationPermissions(): Boolean {
        // Below API 33 posting notifications needs no runtime permission, so it counts as granted
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so the check runs only
            // there.
            ContextCompat.checkSelfPermission(application, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun requestNotificationPermission() {
        if (!hasNotificationPermissions()) {
            permissionsLiveData.value = SingleLiveEvent(true)
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun launchPath(path: String?) {
        // A null path is ignored. postValue may be called from any thread, but several posts
        // before the main thread runs keep only the last value.
        path?.run {
            _launchPath.postValue(SingleLiveEvent(this))
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun launchExternalUri(uri: String?, isExternal: Boolean = false, intentAction: String = Intent.ACTION_VIEW) {
        // A null uri does nothing. Otherwise the string is parsed into an Intent with the given
        // action, ACTION_VIEW by default, and handed on as an AppIntent flagged by isExternal.
        uri?.run {
            Intent(intentAction, Uri.parse(uri)).run {
                onNewIntent(AppIntent(this, isExternalIntent = isExternal))
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun launchAppIntent(intent: Intent?) {
        // A null intent is ignored; otherwise it is wrapped as an AppIntent without the external
        // flag set here.
        intent?.run {
            onNewIntent(AppIntent(this))
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun launchPathWithNavProperties(navProperties: NavProperties) {
        _launchPathWithNavProperties.postValue(SingleLiveEvent(navProperties))
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun onRefresh() {

    }

    fun onResume() {
        // The link is cleared only after its feature is posted, so the same link is not replayed
        // on the next resume.
        val feature = LinkManager.getFeature()
        if (feature != null) {
            launchPathLiveData.postValue(SingleLiveEvent(feature))
            LinkManager.clearLink()
        }
    }

    /**
     * Intents without extras or without an action are dropped. The four tab actions carry the
     * extras inside NavProperties; tab events use setValue, so this must run on the main thread.
     */
    fun processIntent(intent: Intent) {
        val extras = intent.extras
        if (extras != null) {
            val action = intent.action
            if (action != null) {
                if (action == MainTabAction.ACTION_HOME_TAB.value) {
                    _navigateToWithProperties.value = SingleLiveEvent(NavProperties(FeaturePathId.HOME, extras))
                } else if (action == MainTabAction.ACTION_APPOINTMENTS_TAB.value) {
                    _navigateToWithProperties.value = SingleLiveEvent(NavProperties(FeaturePathId.APPOINTMENTS, extras))
                } else if (action == MainTabAction.ACTION_MESSAGES_TAB.value) {
                    _navigateToWithProperties.value = SingleLiveEvent(NavProperties(FeaturePathId.MESSAGES, extras))
                } else if (action == MainTabAction.ACTION_HEALTH_RECORD_TAB.value) {
                    _navigateToWithProperties.value = SingleLiveEvent(NavProperties(FeaturePathId.HEALTHRECORD, extras))
                } else if (action == MainTabAction.ACTION_START_ACCOUNT_SECONDARY_ACTIVITY.value) {
                    val secondaryActivityIntent = Intent(getApplication(), AccountSecondaryActivity::class.java)
                    // The BILLING path is written over any NAVIGATION_PATH already in the extras,
                    // so the secondary activity always opens billing.
                    extras.putString("NAVIGATION_PATH", FeaturePathId.BILLING.path)
                    secondaryActivityIntent.putExtras(extras)
                    onNewIntent(AppIntent(secondaryActivityIntent, isExternalIntent = false))
                } else if (action == MainTabAction.ACTION_START_APPOINTMENT_ACTIVITY.value) {
                    val appointmentsActivityIntent = Intent(getApplication(), AppointmentActivity::class.java)
                    appointmentsActivityIntent.putExtras(extras)
                    onNewIntent(AppIntent(appointmentsActivityIntent, 28, isExternalIntent = false))
                } else if (action == MainTabAction.ACTION_PRE_CHECK_IN.value) {
                    // API 33 offers the typed getParcelable; older releases use the deprecated
                    // call, and the safe cast yields null when the parcelable is not an
                    // Appointment.
                    val appointment = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        extras.getParcelable("APPOINTMENT", Appointment::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        extras.getParcelable<Parcelable>("APPOINTMENT") as? Appointment
                    }
                    if (appointment != null) {
                        // Pre-check-in needs the CSNU identifier and a signed-in patient; if
                        // either is null the action is silently dropped.
                        val appointmentId = appointment.getAppointmentIdentifier(Appointment.IdentifierType.CSNU)
                        val patient = identityManager.patient
                        if (appointmentId != null && patient != null) {
                            launchEpicFunction { context ->
                                EpicLibrary.launchPreCheckIn(
                                    patient,
                                    appointmentId,
                                    context,
                                    defaultEpicFunctionalityListener)
                            }
                        }
                    }
                } else if (action == MainTabAction.ACTION_VIDEO_VISIT.value) {
                    val appointment = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        extras.getParcelable("APPOINTMENT", Appointment::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        extras.getParcelable<Parcelable>("APPOINTMENT") as? Appointment
                    }
                    if (appointment != null) {
                        val patient = identityManager.patient
                        if (patient != null) {
                            // Video visits need the patient but no identifier; the first call here
                            // also creates the lazy helper and its params.
                            appointmentsHelper.launchVideoAppointment(appointment, patient, getApplication())
                        }
                    }
                } else if (action == MainTabAction.ACTION_HELLO_PATIENT.value) {
                    val appointment = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        extras.getParcelable("APPOINTMENT", Appointment::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        extras.getParcelable<Parcelable>("APPOINTMENT") as? Appointment
                    }
                    if (appointment != null) {
                        val patient = identityManager.patient
                        if (patient != null) {
                            // Like pre-check-in, this passes defaultEpicFunctionalityListener,
                            // while the video visit gets the application instead.
                            appointmentsHelper.launchImHere(appointment, patient, defaultEpicFunctionalityListener)
                        }
                    }
                }
            }
        }
    }

    fun navigateToTabThenPath(navigationPathBundleModel: NavTabPathBundleModel) {
        // postValue allows callers on any thread, as with launchPath.
        _navigateToTabThenPath.postValue(SingleLiveEvent(navigationPathBundleModel))
    }
}
