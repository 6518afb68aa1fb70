package edu.alrizo.alrizo.utility

import android.app.Application
import android.content.Context
import com.tealium.core.Environment
import com.tealium.core.Tealium
import com.tealium.core.TealiumConfig
import com.tealium.dispatcher.TealiumEvent
import com.tealium.dispatcher.TealiumView
import edu.alrizo.alrizo.ui.model.TrackingData

/**
 * The app's analytics through Tealium: one instance, made by the application where the user is
 * not in the EEA, and a tracking flag that the user's privacy choice sets. Nothing is tracked
 * before init or while the flag is off.
 */
object TealiumHelper {
    private const val INSTANCE_NAME = "alrizo"
    private const val ACCOUNT = "alrizo"
    private const val PROFILE = "patient-app"

    private var tealium: Tealium? = null

    @Volatile
    private var trackingEnabled = false

    @JvmStatic
    fun init(application: Application) {
        tealium = Tealium.create(INSTANCE_NAME, TealiumConfig(application, ACCOUNT, PROFILE, Environment.PROD))
    }

    @JvmStatic
    fun updateEnabledFlag(context: Context, enabled: Boolean) {
        trackingEnabled = enabled
    }

    @JvmStatic
    fun isTrackingEnabled(): Boolean = trackingEnabled

    /**
     * Sent with every dispatch as its gdpr_flag: whether the user lets the app track.
     */
    @JvmStatic
    fun getGDPRConsent(): Boolean = trackingEnabled

    /**
     * Tealium's visitor id for this install; "" without Tealium.
     */
    @JvmStatic
    fun getDeviceId(): String = tealium?.visitorId ?: ""

    @JvmStatic
    fun trackView(trackingData: TrackingData) {
        if (trackingEnabled) {
            tealium?.track(TealiumView(trackingData.screenName, trackingData.data))
        }
    }

    @JvmStatic
    fun trackEvent(trackingData: TrackingData) {
        if (trackingEnabled) {
            tealium?.track(TealiumEvent(trackingData.screenName, trackingData.data))
        }
    }
}
