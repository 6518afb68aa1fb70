/*
 * Connects native Android screens to a React Native app. It starts the root view, passes activity
 * lifecycle calls and back presses to the ReactInstanceManager taken from the application, and
 * sends named events with optional payloads to JavaScript through the device event emitter.
 * safeEmit sends each event either to a helper that builds its payload or straight to emit. A
 * pending app link is sent on resume and then marked as emitted in LinkManager.
 */
package edu.alrizo.alrizo.ui.rn

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.DeviceEventManagerModule
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.asMayo
import edu.alrizo.alrizo.utility.LinkManager
import edu.alrizo.alrizo.utility.MedalliaHelper

object ReactHelper {
    /**
     * The value of each constant, not its name, is the event name string sent to JavaScript
     * listeners.
     */
    enum class EmitterEvent(val value: String) {
        APOLLO_CLIENT_CLEAR_STORE("apolloClientClearStore"),
        APP_LINK("patientDataToShow"),
        NAVIGATE_TO_UPCOMING_APPOINTMENT("navigateToUpcomingAppointment"),
        POP_NAVIGATION_BACKSTACK("popNavigationBackstack"),
        RELOAD_UPCOMING_APPOINTMENTS("reloadUpcomingAppointments"),
        SESSION_EXPIRED("sessionExpired"),
        SET_PROXY_ID("setProxyId"),
        USER_AUTHENTICATED("userAuthenticated"),
        EMIT_QR_SCAN_DATA("emitQRScanReading"),
        NAVIGATE_TO_ACCOUNT_CREATION_SCREEN("navigateToAccountCreationScreen")
    }

    /**
     * Component name passed to startReactApplication. React Native looks up the JavaScript
     * component registered under this name.
     */
    private const val MODULE_NAME = "MobilePatient"

    /**
     * Starts the React app inside the new root view before returning it, so the caller only has to
     * attach the view to its layout.
     */
    fun createReactMainView(activity: Activity, application: Application): ReactRootView {
        val reactMainView = ReactRootView(activity)
        startReactApp(application.asMayo(), reactMainView)
        return reactMainView
    }

    private fun startReactApp(application: Application, reactView: ReactRootView, launchOptions: Bundle? = null) {
        reactView.startReactApplication(
            instanceManager(application),
            MODULE_NAME,
            launchOptions
        )
    }

    fun emit(
        event: EmitterEvent,
        payload: Any? = null,
        application: Application? = null
    ) {
        // The event is dropped without error when the application is null or when reactContext()
        // returns null.
        application?.asMayo()?.reactContext()?.let { reactContext ->
            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.let {
                    it.emit(event.value, payload)
                }
        }
    }

    /**
     * APP_LINK is sent with no payload, because the link is only checked for presence. Only after
     * sending is the link marked as emitted.
     */
    fun emitAppLink(application: Application) {
        LinkManager.getLink()?.let {
            emit(EmitterEvent.APP_LINK, application = application)
            LinkManager.setLinkEmitted(true)
        }
    }

    /**
     * Identity or patient fields that are null go into the map as null values; they are not left
     * out.
     */
    fun emitIdentityInfo(application: Application, currentIdentity: Identity?, currentPatient: Patient?) {
        val data = WritableNativeMap().apply {
            putString("identityName", currentIdentity?.fullName)
            putString("patientName", currentPatient?.name?.fullName)
            putString("accessToken", currentIdentity?.accessToken)
            putString("patientId", currentIdentity?.patientId)
            putString("proxyId", currentPatient?.id)
            putString("userId", currentIdentity?.userId)
        }

        emit(
            EmitterEvent.USER_AUTHENTICATED,
            data,
            application
        )
    }

    fun emitProxyInfo(proxyId: String?, application: Application, currentIdentity: Identity?) {
        val mrn = findPatientId(
            proxyId = proxyId,
            currentIdentity = currentIdentity
        )

        // SET_PROXY_ID is sent only when an account id matched proxyId. A null or empty result
        // sends nothing.
        if (!mrn.isNullOrEmpty()) {
            emit(
                EmitterEvent.SET_PROXY_ID,
                WritableNativeMap().apply { putString("mrn", mrn) },
                application
            )
        }
    }

    fun emitSessionExpired(application: Application, currentIdentity: Identity?) {
        emit(
            EmitterEvent.SESSION_EXPIRED,
            application = application
        )
        // Custom parameters are refreshed after the event is emitted, using the identity exactly
        // as passed in, which may be null.
        MedalliaHelper.updateCustomParameters(application, currentIdentity)
    }

    // Returns the id of the account whose Epic internal patient id matches proxyId
    fun findPatientId(proxyId: String?, currentIdentity: Identity?): String? {
        (0 until (currentIdentity?.accounts?.size ?: 0)).forEach { i ->
            val epicInternalPatientId = currentIdentity?.accounts?.get(i)?.epicInternalPatientId
            // A null internal id never matches, so a null proxyId finds nothing, and the first
            // match wins. Example: accounts with internal ids "A" and "B" and ids "1" and "2",
            // with proxyId "B", return "2".
            if (epicInternalPatientId != null && epicInternalPatientId == proxyId) {
                return currentIdentity?.accounts?.get(i)?.id
            }
        }
        // This is also the result when the identity or its account list is null, because the range
        // is then empty.
        return null
    }

    fun instanceManager(application: Application): ReactInstanceManager =
        application.asMayo().reactInstanceManager()

    fun onBackPressed(application: Application) {
        instanceManager(application).onBackPressed()
    }

    /**
     * The host is destroyed before the view is unmounted. Passing no view destroys only the host.
     */
    fun onDestroy(application: Application, activity: Activity, reactView: ReactRootView? = null) {
        instanceManager(application).onHostDestroy(activity)
        reactView?.unmountReactApplication()
    }

    fun onHostPause(application: Application, activity: Activity) {
        instanceManager(application).onHostPause(activity)
    }

    fun onResume(application: Application, activity: Activity, defaultHardwareBackBtnHandler: DefaultHardwareBackBtnHandler? = null) {
        instanceManager(application).onHostResume(activity, defaultHardwareBackBtnHandler)
        // A pending app link is emitted only after onHostResume has run on the instance manager.
        if (LinkManager.shouldEmitLink()) emitAppLink(application)
    }

    /**
     * Unlike emit, this builds the payload itself for events that carry identity or proxy data.
     */
    fun safeEmit(
        event: EmitterEvent,
        payload: Any? = null,
        application: Application? = null,
        currentIdentity: Identity? = null,
        currentPatient: Patient? = null
    ) {
        // The four events that have helpers do nothing without an application. The other six pass
        // the payload and application straight to emit.
        when (event) {
            EmitterEvent.APP_LINK ->
                if (application != null) emitAppLink(application)
            EmitterEvent.SESSION_EXPIRED ->
                if (application != null) emitSessionExpired(application, currentIdentity)
            // The payload must be a String or null here; any other type fails the cast.
            EmitterEvent.SET_PROXY_ID ->
                if (application != null) emitProxyInfo(payload as String?, application, currentIdentity)
            EmitterEvent.USER_AUTHENTICATED ->
                if (application != null) emitIdentityInfo(application, currentIdentity, currentPatient)
            EmitterEvent.APOLLO_CLIENT_CLEAR_STORE,
            EmitterEvent.NAVIGATE_TO_UPCOMING_APPOINTMENT,
            EmitterEvent.POP_NAVIGATION_BACKSTACK,
            EmitterEvent.EMIT_QR_SCAN_DATA,
            EmitterEvent.RELOAD_UPCOMING_APPOINTMENTS,
            EmitterEvent.NAVIGATE_TO_ACCOUNT_CREATION_SCREEN ->
                emit(event, payload, application)
        }
    }

    /**
     * Opens React Native's developer options dialog on the instance manager taken from the
     * application.
     */
    fun showDevOptionsDialog(application: Application) {
        instanceManager(application).showDevOptionsDialog()
    }
}
