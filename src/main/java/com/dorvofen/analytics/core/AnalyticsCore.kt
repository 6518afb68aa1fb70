package com.dorvofen.analytics.core

import android.content.Context
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.dorvofen.analytics.core.events.AnalyticEventsManager
import com.dorvofen.analytics.core.session.SessionManager
import com.dorvofen.analytics.core.utils.VersionUtils
import com.dorvofen.analytics.settings.AnalyticsSettings
import com.dorvofen.commons.core.Environment
import javax.inject.Inject

/*
 * Entry point of the analytics SDK. It sets up the dependencies,
 * starts a session and observes the process lifecycle so the
 * session is paused when the app goes to the background and
 * started or resumed when it comes back to the foreground.
 */
class AnalyticsCore private constructor(context: Context,
                                        environment: Environment,
                                        applicationId: String,
                                        accessKey: String) {
    /**
     * Guards against adding the same observer twice from this instance; it does not cover other
     * instances.
     */
    private var observerRegistered = false

    @Inject
    internal lateinit var coreApplicationLifecycleObserver: CoreApplicationLifecycleObserver
    @Inject
    internal lateinit var sessionManager: SessionManager
    @Inject
    internal lateinit var analyticEventsManager: AnalyticEventsManager

    init {
        //Init analytics settings
        AnalyticsSettings.init(context)

        //Init DI for AnalyticsCore
        val mainComponent = DaggerMainComponent
                .builder()
                .withContext(context)
                .withEnvironment(environment)
                .withApplicationId(applicationId)
                .withAccessKey(accessKey)
                .build()
        // The lateinit fields below are only assigned here, so no step that uses sessionManager or
        // analyticEventsManager may move above this line.
        mainComponent.inject(this)

        //Create new session and register SDK
        sessionManager.startSession()
        // The instance is not assigned yet, so the registration goes straight to this manager
        analyticEventsManager.sendSdkRegistrationEvent("PWCore", VersionUtils.sdkVersion)

        //Register lifecycle observer
        registerLifecycleObserver()
    }

    /**
     * Responsible for registering the observer for
     * application lifecycle changes.
     */
    private fun registerLifecycleObserver() {
        if (!observerRegistered) {
            // ProcessLifecycleOwner dispatches ON_START and ON_STOP for the whole app process, not
            // per activity, so the session follows app foreground and background state.
            ProcessLifecycleOwner.get().lifecycle.addObserver(coreApplicationLifecycleObserver)
            observerRegistered = true
        }
    }

    companion object {
        private var instance: AnalyticsCore? = null
        private val TAG = AnalyticsCore::class.java.simpleName

        /**
         * Indicates if the Analytics SDK has been initialized.
         */
        val isInitialized: Boolean
            /**
             * Becomes true only after init has run the whole constructor, because the constructor
             * finishes before its result is assigned.
             */
            @JvmStatic get() = instance != null

        /**
         * Responsible to inform to the developers that it is needed to
         * initialize the SDK first, before using the available methods
         * from it.
         */
        private fun warnIfNotInitialized() {
            if (!isInitialized) {
                Log.e(TAG, "Analytics SDK hasn't been initialized. Please, call init() before using methods from this SDK.")
            }
        }

        /**
         * Initializes the Core SDK. It is mandatory to call
         * this method before any other.
         *
         * @param context The current context.
         * @param environment The environment to use.
         * @param applicationId The application id.
         * @param accessKey The access key.
         */
        @JvmStatic
        fun init(context: Context, environment: Environment, applicationId: String, accessKey: String) {
            // Each call builds a new instance, so a second init replaces the first and starts
            // another session, sends another PWCore registration and adds another observer,
            // because observerRegistered belongs to each instance.
            instance = AnalyticsCore(context, environment, applicationId, accessKey)
        }

        /**
         * Flushes the cached events.
         */
        @JvmStatic
        fun flushCachedEvents() {
            // Calls before init only log an error and are otherwise dropped; they are not queued
            // for later.
            warnIfNotInitialized()
            instance?.let {
                // The field is lateinit and non-null, so the safe call never skips the flush once
                // an instance exists.
                it.analyticEventsManager?.flushCachedEvents()
            }
        }

        /**
         * Sets global parameters.
         *
         * @param parameters Map with the parameters (key-value).
         */
        @JvmStatic
        fun setGlobalParameters(parameters: Map<String, Any>?) {
            warnIfNotInitialized()
            instance?.let {
                it.analyticEventsManager?.setGlobalParameters(parameters)
            }
        }

        /**
         * Sends an event.
         *
         * @param eventName The event name.
         * @param eventType The event type.
         * @param action The event action.
         * @param parameters The event parameters.
         */
        @JvmOverloads
        @JvmStatic
        fun sendEvent(eventName: String,
                      eventType: String,
                      action: String,
                      parameters: Map<String, Any>? = null) {
            warnIfNotInitialized()
            instance?.let {
                // Parameters default to null, so the Java overloads allow the map to be left out.
                it.analyticEventsManager?.sendEvent(eventName, eventType, action, parameters)
            }
        }

        /**
         * Sends an internal SDK event.
         *
         * @param data The event data.
         */
        @JvmStatic
        fun sendInternalSdkEvent(data: Map<String, Any>) {
            warnIfNotInitialized()
            instance?.let {
                it.analyticEventsManager?.sendInternalSdkEvent(data)
            }
        }

        /**
         * Registers an SDK to generate an event with the given parameters.
         *
         * @param sdkName    SDK name.
         * @param sdkVersion SDK version.
         */
        @JvmStatic
        fun registerSdk(sdkName: String, sdkVersion: String) {
            warnIfNotInitialized()
            instance?.let {
                // Lets other SDKs register themselves through the core, just as the core registers
                // itself as PWCore during setup.
                it.analyticEventsManager?.sendSdkRegistrationEvent(sdkName, sdkVersion)
            }
        }
    }
}
