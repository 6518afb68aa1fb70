/*
 * Sets up app-wide services when the process starts and keeps some shared state for the rest of
 * the app. onCreate forces light mode and starts analytics, monitoring and feedback only for users
 * outside the EEU (for EEU users it only turns Tealium collection off). It then initializes auth
 * and the Epic SDK, attaching logout and deep-link listeners and an activity lifecycle tracker
 * that records the resumed activity in the companion object. Feature flags control push content:
 * onFlagsInitialized reads them on a background thread, and assigning isLegacy goes through
 * featureFlagListener into updatePushNotifications, which schedules or cancels the content worker
 * and creates or clears notification channels. The class also lazily hosts the React Native
 * runtime with the app's native module packages.
 */
package edu.alrizo.alrizo

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatDelegate

import com.alrizo.patient.R
import com.belnovel.mobile.ble.PassiveBluetoothManager
import com.belnovel.mobile.reactnative.ble.BlePackage

import dagger.hilt.android.HiltAndroidApp

import edu.alrizo.library.utility.Log
import edu.alrizo.alrizo.activity.EpicIdleTimeOutActivity
import edu.alrizo.alrizo.activity.profile.SettingsActivity
import edu.alrizo.alrizo.analytics.monitoring.MonitoringManager
import edu.alrizo.alrizo.data.model.FeatureFlag
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.ui.connecteddevices.PassiveReadingBackgroundListener
import edu.alrizo.alrizo.ui.gdpr.GDPRUtils
import edu.alrizo.alrizo.ui.login.AuthHelper
import edu.alrizo.alrizo.ui.login.LoginActivity
import edu.alrizo.alrizo.ui.logout.LogoutBlockingActivity
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.patient.actionmenu.ActionMenuActivity
import edu.alrizo.alrizo.utility.MedalliaHelper
import edu.alrizo.alrizo.utility.NotificationTasksHelper
import edu.alrizo.alrizo.utility.TealiumHelper
import edu.alrizo.alrizo.utility.authentication.AuthenticationManager
import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelper
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import edu.alrizo.alrizo.workers.ContentNotificationsWorker
import edu.alrizo.alrizo.nativeModules.MobileNavigationPackage
import edu.alrizo.alrizo.nativeModules.RNAppCenterHelperPackage
import edu.alrizo.alrizo.nativeModules.RNAuthHelperPackage
import edu.alrizo.alrizo.nativeModules.RNEpicModulePackage
import edu.alrizo.alrizo.nativeModules.RNFeatureFlagPackage
import edu.alrizo.alrizo.nativeModules.RNMonitoringPackage
import edu.alrizo.alrizo.nativeModules.RNNewsFeedArticleModulePackage
import edu.alrizo.alrizo.nativeModules.RNNotificationHelperPackage
import edu.alrizo.alrizo.nativeModules.RNTealiumHelperPackage
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactContext
import com.facebook.react.shell.MainReactPackage
import com.alrizo.patient.BuildConfig

import epic.mychart.android.library.api.classes.WPAPIApplication
import epic.mychart.android.library.api.classes.WPAPIAuthentication
import epic.mychart.android.library.api.classes.WPAPIDeepLinkManager
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.api.interfaces.IWPPerson
import epic.mychart.android.library.api.interfaces.listeners.IWPDeepLinkActionListener
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener
import epic.mychart.android.library.appointments.AppointmentListFragment
import epic.mychart.android.library.appointments.FutureAppointmentFragment
import epic.mychart.android.library.components.ComponentActivity

import java.util.UUID
import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@HiltAndroidApp
class AlriZoApplication : Hilt_AlriZoApplication() {

    /**
     * Set to true by every assignment to isLegacy, even one that keeps the same value; nothing in
     * this class resets it.
     */
    private var legacyFlagChanged = false

    /**
     * Each assignment, including a repeat of the current value, calls the listener, so content
     * notifications are enqueued or cancelled again every time. The initial true does no
     * notification work until the first assignment.
     */
    var isLegacy: Boolean = true
        set(value) {
            field = value

            legacyFlagChanged = true

            // The listener runs on the assigning thread; from onFlagsInitialized that is a
            // Dispatchers.Default worker, not the main thread.
            featureFlagListener.onFlagChanged(value)
        }

    val mainNavigationClass: Class<MainNavigationActivity>
        get() = MainNavigationActivity::class.java

    // Created lazily the first time it is requested
    private var sessionId: String? = null

    /**
     * Makes a random UUID on first read and stores it in sessionId, so later reads return the same
     * id for the rest of the process.
     */
    val analyticsSessionId: String
        get() {
            if (sessionId.isNullOrEmpty()) {
                sessionId = UUID.randomUUID().toString()
            }
            return sessionId ?: ""
        }

    /**
     * The default onFlagChanged does nothing, so an implementer only overrides it when it needs to
     * react.
     */
    interface FeatureFlagListener {
        fun onFlagChanged(enabled: Boolean) {

        }
    }

    /**
     * true leads to enqueueing content notifications and creating the push channel; false clears
     * shown notifications and cancels the worker.
     */
    private val featureFlagListener: FeatureFlagListener = object : FeatureFlagListener {
        override fun onFlagChanged(enabled: Boolean) {
            updatePushNotifications(enabled)
        }
    }

    /**
     * Hosts the React Native screens (the JavaScript bundle from the assets) with the app's native
     * modules; made on first use.
     */
    private val reactNativeHost: ReactNativeHost by lazy {
        object : ReactNativeHost(this) {
            /**
             * The developer menu and bundle reloading are only enabled in debug builds.
             */
            override fun getUseDeveloperSupport(): Boolean = BuildConfig.DEBUG

            /**
             * Each package registers native modules that JavaScript can call; a module whose
             * package is not listed here cannot be reached from the React screens.
             */
            override fun getPackages(): List<ReactPackage> = listOf(
                MainReactPackage(),
                MobileNavigationPackage(),
                RNAppCenterHelperPackage(),
                RNAuthHelperPackage(),
                RNEpicModulePackage(),
                RNFeatureFlagPackage(),
                RNMonitoringPackage(),
                RNNewsFeedArticleModulePackage(),
                RNNotificationHelperPackage(),
                RNTealiumHelperPackage(),
                BlePackage()
            )
        }
    }

    /**
     * The first call creates reactNativeHost through lazy, and that host builds its instance
     * manager on first access.
     */
    fun reactInstanceManager(): ReactInstanceManager = reactNativeHost.reactInstanceManager

    /** The running React context; null until the React instance has started. */
    fun reactContext(): ReactContext? = reactInstanceManager().currentReactContext

    /**
     * Hilt fills these fields during super.onCreate, so they must not be read before onCreate has
     * started.
     */
    @Inject lateinit var authenticationManager: AuthenticationManager
    @Inject lateinit var logoutHelper: LogoutHelper
    @Inject lateinit var trackingManager: TrackingManager

    override fun onCreate() {
        // Must run first: Hilt injects the fields here, and the Epic listeners set up later use
        // logoutHelper and trackingManager.
        super.onCreate()

        // Runs before any activity is created, so the first screen already uses light mode.
        applyLightMode()

        // Initialize Tealium,  Monitoring Manager and Medallia only if the user is not an EEU user
        if (!GDPRUtils.isEEUUser(this)) {
            // Initialize Tealium to collect analytics
            TealiumHelper.init(this)
            MonitoringManager.start(this)
            MedalliaHelper.init(this)
            // By default, enable tracking for non-EEU users
            TealiumHelper.updateEnabledFlag(this, true)
        } else {
            // For EEU users, disable Tealium data collection
            TealiumHelper.updateEnabledFlag(this, false)
        }

        // Runs for every user, whatever the GDPR region.
        AuthHelper.init(this)

        setupEpic()
    }

    fun setupEpic() {
        // Registered before Epic init, so activity tracking works even if the Epic SDK fails to
        // load. Each call to setupEpic registers another tracker.
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker())

        try {
            // The inner catch lets setup continue when the SDK classes are absent; any later Epic
            // call that still throws NoClassDefFoundError is caught by the outer handler.
            try {
                // Init Epic SDK
                WPAPIApplication.initializeApplication(this)
            } catch (err: NoClassDefFoundError) {
                err.printStackTrace()
            }

            //set APP background timeout activity class
            val instance = WPAPIApplication.getApplication()
            // If getApplication returns null, the idle-timeout activity is not set.
            instance?.idleTimeoutActivityClass = EpicIdleTimeOutActivity::class.java

            // Setup the logout listener
            WPAPIAuthentication.setOnLogoutListener(object : IWPOnLogoutListener {
                // Returning true makes the app show its own logout screen, which onLogoutStarted
                // launches.
                override fun shouldUseCustomUI(): Boolean {
                    return true
                }

                // Order: mark logout as started, record the analytics event, then cover the UI
                // with the blocking activity.
                override fun onLogoutStarted(activity: Activity) {
                    logoutHelper.setLogoutStarted()
                    trackLogout()
                    activity.startActivity(LogoutBlockingActivity.getInstance(activity))
                }

                // A receiver inside the app registered for this action can close the blocking
                // screen; setPackage keeps other apps from receiving it.
                override fun canDismissUI() {
                    logoutHelper.setLogoutCompleted()
                    val intent = Intent("LOGOUT_FINISH_ACTIVITY")
                    // Restrict the broadcast to this app's package
                    intent.setPackage(packageName)
                    sendBroadcast(intent)
                }

                // Chooses where to go by activity type: ActionMenuActivity goes back,
                // SettingsActivity finishes, LoginActivity stays, and any other activity opens
                // MainNavigationActivity with CLEAR_TOP, which finishes activities above an
                // existing instance in the task.
                override fun onLogoutFinished(activity: Activity) {
                    logoutHelper.setLogoutCompleted()
                    if (activity is ActionMenuActivity) {
                        activity.onBackPressed()
                    } else if (activity is SettingsActivity) {
                        activity.finish()
                    } else if (activity !is LoginActivity) {
                        val intent = Intent(activity, MainNavigationActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        activity.startActivity(intent)
                    }
                }
            })

            WPAPIDeepLinkManager.setDeepLinkActionListener(object : IWPDeepLinkActionListener {
                // Accepts every deep link for any person context.
                override fun shouldExecuteDeepLink(
                    deepLink: IWPDeepLink,
                    forNewContext: IWPPerson
                ): Boolean {
                    return true
                }

                // Returns false for every link; no app-side handling is done here.
                override fun onDeepLinkInvoked(
                    deepLink: IWPDeepLink,
                    params: Map<String, String>
                ): Boolean {
                    return false
                }
            })
        } catch (err: NoClassDefFoundError) {
            // Nothing thrown during Epic setup propagates, so onCreate never fails because of it.
            err.printStackTrace()
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }

    /**
     * Any exception from switching the night mode is swallowed, so startup continues in whatever
     * mode was active.
     */
    fun applyLightMode() {
        try {
            setLightNightMode()
        } catch (e: Exception) {
        }
    }

    /**
     * Example: MVP_EXPERIENCE on gives isLegacy = false, so notifications are cleared and the
     * worker cancelled; flag off, absent or fetch failed gives the default false, so isLegacy =
     * true and content notifications are enqueued.
     */
    fun onFlagsInitialized() {
        initSmartDevices()
        // The MVP experience is the app's non-legacy mode; setting isLegacy starts (legacy) or stops the daily content notifications.
        CoroutineScope(Dispatchers.Default).launch { isLegacy = !getBooleanFeatureFlag(FeatureFlag.FlagId.MVP_EXPERIENCE, false) }
    }

    /**
     * Enabled enqueues the worker and creates the push channel; disabled clears shown
     * notifications first, then cancels scheduled work.
     */
    fun updatePushNotifications(enabled: Boolean) {
        if (enabled) {
            enqueueContentNotifications()
            createNotificationChannel2(NotificationTasksHelper.NotificationType.PUSH_NOTIFICATION)
        } else {
            clearNotifications()
            cancelContentNotifications()
        }
    }

    /**
     * Sends one authentication event, logged under the background-error screen name, with event,
     * type and detail all taken from string resources.
     */
    fun trackLogout() {
        val screenName = getString(R.string.screen_name_background_error)
        val data = mapOf(
            "event" to getString(R.string.event_authentication),
            "event_type" to getString(R.string.event_type_epic_logout),
            "event_detail" to getString(R.string.event_detail_logout_initiated)
        )
        trackingManager.trackEvent(screenName, data)
    }

    inner class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {


        override fun onActivityResumed(activity: Activity) {
            // Pause of the outgoing activity runs before resume of the next one, so this holds the
            // foreground activity and is null between screens.
            currentActivity = activity

            // Track ScreenView for certain Activity
            if (activity is LogoutBlockingActivity) {
                trackingManager.trackView(getString(R.string.screen_name_logout_blocking))
            }
        }

        override fun onActivityPaused(activity: Activity) {
            currentActivity = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            /* NoOp */
        }

        /**
         * An Epic ComponentActivity started for FutureAppointmentFragment or
         * AppointmentListFragment (or a subclass) is finished at once. Example: extras with
         * fragmentClassName = AppointmentListFragment::class.java finish the activity, while any
         * other class or no extra lets it show.
         */
        override fun onActivityStarted(activity: Activity) {
            if (activity is ComponentActivity) {
                try {
                    val bundle = activity.intent?.extras

                    if (bundle?.containsKey("fragmentClassName") == true) {
                        try {
                            // On API 33+ the typed getSerializable is used; older versions use the
                            // untyped call with a safe cast, so a value that is not a Class gives
                            // null.
                            val clazz = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                bundle.getSerializable("fragmentClassName") as? Class<*>
                            } else {
                                bundle.getSerializable(
                                    "fragmentClassName",
                                    Class::class.java
                                )
                            }

                            // isAssignableFrom also matches subclasses of the two fragments.
                            if (clazz != null && (FutureAppointmentFragment::class.java.isAssignableFrom(
                                    clazz
                                ) || AppointmentListFragment::class.java.isAssignableFrom(clazz))
                            ) {
                                activity.finish()
                            }
                        } catch (e: java.lang.Exception) {
                            Log.i("", "Exception occurred: ${e.localizedMessage}")
                        }
                    }
                } catch (ex: Exception) {
                    // If reading the extras fails, the activity is closed rather than shown.
                    activity.finish()
                }
            }
        }

        override fun onActivityStopped(activity: Activity) {
            /* NoOp */
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            /* NoOp */
        }

        override fun onActivityDestroyed(activity: Activity) {
            /* NoOp */
        }
    }

    fun initSmartDevices() {

        // SupervisorJob keeps a failing child from cancelling its siblings; the launched coroutine
        // cancels this scope itself once the check is done.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        scope.launch {
            // The smart-device channel is created only when the flag is found and on; the default
            // is false.
            if (getBooleanFeatureFlag(FeatureFlag.FlagId.SMART_DEVICE, false)) {
                // Create Notification Channel
                createNotificationChannel2(NotificationTasksHelper.NotificationType.SMART_DEVICE)
            }

            try {
                scope.cancel()
            } catch (e: CancellationException) {
            }
        }
    }

    @Deprecated(
        "This function is deprecated and will be removed " +
            "in a future release. Please use the isSmartDevice() function instead."
    )
    /**
     * Fetches all flags from the repository, keeps those whose id matches, and returns isOn of the
     * first match. Without a match, with a null payload or on Failure, the result is defaultVal.
     * Example: flags [SMART_DEVICE on] give true for SMART_DEVICE and the default for
     * MVP_EXPERIENCE.
     */
    suspend fun getBooleanFeatureFlag(
        flagId: FeatureFlag.FlagId,
        defaultVal: Boolean
    ): Boolean {
        var value = defaultVal

        when (val flags = RepositoryProvider.applicationRepository.featureFlags()) {
            is ResponseData.Success -> {
                // A null flag list makes the filter result null, which isNullOrEmpty treats as no
                // match.
                with(flags.value?.featureFlags?.filter { flag -> flag.id == flagId }) {
                    if (!this.isNullOrEmpty()) {
                        value = this[0].isOn
                    } else if (!defaultVal) {
                        value = false
                    }
                }
            }
            is ResponseData.Failure -> {
            }
        }

        return value
    }

    /**
     * ContentNotificationsWorker decides how the work is scheduled; this only passes the
     * application context.
     */
    fun enqueueContentNotifications() {
        ContentNotificationsWorker.enqueue(this)
    }

    fun cancelContentNotifications() {
        ContentNotificationsWorker.cancel(this)
    }

    fun clearNotifications() {
        NotificationTasksHelper.clearNotifications(this)
    }

    fun createNotificationChannel2(type: NotificationTasksHelper.NotificationType) {
        // Points to the raw resource named daily in this app's package.
        val notificationSound = Uri.parse("android.resource://$packageName/raw/daily")
        // Channel id, name and importance come from NotificationTasksHelper per type. After
        // Android has created a channel, it keeps its existing sound, light, vibration and
        // importance when the same id is created again, so changes here reach only fresh installs
        // or new ids.
        val channel = NotificationChannel(
            NotificationTasksHelper.getChannelId(type),
            NotificationTasksHelper.getChannelDisplayName(this, type),
            NotificationTasksHelper.getChannelImportance(type)
        ).apply {
            enableLights(true)
            lightColor = Color.BLUE
            enableVibration(false)
            setSound(
                notificationSound,
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
        }

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    companion object {
        /**
         * Holds a reference to the resumed activity; it is written only by
         * ActivityLifecycleTracker.
         */
        var currentActivity: Activity? = null

        /**
         * Exposes the same listener object as PassiveReadingBackgroundListener, so every caller
         * shares one background BLE listener.
         */
        val BACKGROUND_BLE_LISTENER: PassiveBluetoothManager.BluetoothListener =
            PassiveReadingBackgroundListener.BACKGROUND_BLE_LISTENER

        /**
         * Forces light mode whenever the default night mode is anything else.
         */
        fun setLightNightMode() {
            // Example: MODE_NIGHT_FOLLOW_SYSTEM is replaced with MODE_NIGHT_NO, while
            // MODE_NIGHT_NO is left alone, so the mode is set only when it differs.
            with(AppCompatDelegate.getDefaultNightMode()) {
                if (this == AppCompatDelegate.MODE_NIGHT_NO) {
                    // do nothing
                } else {
                    AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_NO
                    )
                }
            }
        }
    }
}
