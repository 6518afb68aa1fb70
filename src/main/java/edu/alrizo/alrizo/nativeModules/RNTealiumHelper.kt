/*
 * Forwards screen views, events and privacy consent from JavaScript to TealiumHelper and
 * PrivacyHelper. Each tracking call copies the JavaScript map into a Kotlin map and adds
 * file_name. It then wraps the map in TrackingData with the application, identity and patient read
 * from the foreground activity at call time. Identity and patient are present only while that
 * activity is a MainNavigationActivity.
 */
package edu.alrizo.alrizo.nativeModules

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.model.TrackingData
import edu.alrizo.alrizo.utility.PrivacyHelper
import edu.alrizo.alrizo.utility.TealiumHelper

class RNTealiumHelper(var reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    val application: Nothing? = null

    override fun getName() = "RNTealiumHelper"

    private val currentIdentity: Identity?
        get() {
            // Resolves to null unless the foreground activity is a MainNavigationActivity.
            val activity = reactContext.currentActivity as? MainNavigationActivity
            return activity?.currentIdentity
        }

    private val currentPatient: Patient?
        get() {
            val activity = reactContext.currentActivity as? MainNavigationActivity
            return activity?.currentPatient
        }

    /**
     * detailData defaults to an empty map, and application is null when no activity is in the
     * foreground.
     */
    private fun getTrackingData(
        screenName: String,
        detailData: Map<String, Any> = mapOf()
    ): TrackingData {
        val activity = reactContext.currentActivity
        return TrackingData(
            screenName,
            application = activity?.application,
            currentIdentity = currentIdentity,
            currentPatient = currentPatient,
            detailData = detailData
        )
    }

    /**
     * Maps null or "" to "(not set)", so trackEvent never sends a blank screen name; trackView
     * skips this step.
     */
    private fun validateScreenName(screenName: String?): String {
        if (screenName == null || screenName.isEmpty()) {
            return "(not set)"
        }
        return screenName
    }

    @ReactMethod
    fun trackView(screenName: String, fileName: String, eventDetail: ReadableMap) {
        val detailMap: MutableMap<String, Any> = mutableMapOf()
        for ((key, value) in eventDetail.toHashMap()) {
            // Values are stringified here, whereas trackEvent blanks non-strings. A bridge number
            // 3 becomes "3.0" because React Native passes numbers as Double.
            detailMap[key] = value.toString()
        }
        // This is written after the loop, so it overrides any file_name key sent in eventDetail.
        detailMap["file_name"] = fileName
        TealiumHelper.trackView(getTrackingData(screenName, detailMap))
    }

    @ReactMethod
    fun setPrivacyConsent(isAccepted: Boolean) {
        PrivacyHelper.setLocalPrivacyConsent(reactContext, isAccepted)
    }

    @ReactMethod
    fun trackEvent(screenName: String?, fileName: String, event: String, customElements: ReadableMap) {
        val validatedScreenName = validateScreenName(screenName)
        val detailData = mutableMapOf<String, Any>()
        detailData.set("event", event)
        detailData.set("file_name", fileName)
        // Non-string custom values are sent as empty strings
        for ((key, value) in customElements.toHashMap()) {
            // event and file_name were set first, so matching keys in customElements overwrite
            // them.
            detailData[key] = value as? String ?: ""
        }
        TealiumHelper.trackEvent(getTrackingData(validatedScreenName, detailData))
    }

    @ReactMethod
    fun clearPrivacyConsent() {
        PrivacyHelper.clearLocalPrivacyConsent(reactContext)
    }
}
