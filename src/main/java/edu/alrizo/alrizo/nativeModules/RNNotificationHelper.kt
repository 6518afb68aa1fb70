/*
 * Exposes notification helpers to JavaScript. It can check whether the app may post notifications,
 * store an on/off switch for smart-device pushes in UserPreferences, and post a local notification
 * only while that switch reads "ON". setSmartDevicePref and getSmartDevicePref write and read the
 * same preference key that sendNotificationLocally checks, so JavaScript must store "ON" before
 * any local notification appears.
 */
package edu.alrizo.alrizo.nativeModules

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.splash.SplashActivity
import edu.alrizo.alrizo.utility.NotificationTasksHelper
import edu.alrizo.alrizo.utility.UserPreferences

class RNNotificationHelper(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    lateinit var builder: Notification.Builder

    override fun getName() = REACT_CLASS

    @ReactMethod
    fun getNotificationsEnabled(callback: Callback) {
        val notificationsEnabled = NotificationManagerCompat.from(reactContext).areNotificationsEnabled()
        // The Boolean reaches JavaScript as the callback's first argument.
        callback.invoke(notificationsEnabled)
    }

    @ReactMethod
    @RequiresApi(26)
    fun sendNotificationLocally(title: String, message: String){
        val userPreferences = UserPreferences(reactContext)
        // Any stored value other than exactly "ON", such as "OFF" or "on", drops the notification
        // silently.
        if(userPreferences.getStringPreferenceByName("PREF_NOTIFICATION_SMART_DEVICE_PUSH") != SwitchValue.ON.switchValues){
            return
        }

        val CHANNEL_ID = NotificationTasksHelper.getChannelId(NotificationTasksHelper.NotificationType.SMART_DEVICE)

        val builder = NotificationCompat.Builder(reactContext, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setStyle(NotificationCompat.BigTextStyle())

        // Tapping the notification opens SplashActivity. FLAG_ACTIVITY_CLEAR_TOP closes activities
        // above an existing SplashActivity instead of stacking a new copy.
        val actionIntent = Intent(reactContext, SplashActivity::class.java)
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 1 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, updated on each call. An explicit mutability flag is required from
        // Android 12 onward.
        val actionPendingIntent =
            PendingIntent.getActivity(reactContext, 1, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(actionPendingIntent)

        val notificationManager = reactContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        if(notificationManager != null) {
            // The id is epoch milliseconds truncated to Int, so notifications posted in different
            // milliseconds get separate entries rather than replacing one another.
            notificationManager.notify(System.currentTimeMillis().toInt(), builder.build())
        }
    }

    @ReactMethod
    fun setSmartDevicePref(switchValues: String){
        val userPreferences = UserPreferences(reactContext)
        userPreferences.setStringPreferenceByName("PREF_NOTIFICATION_SMART_DEVICE_PUSH", switchValues)
    }

    @ReactMethod
    fun getSmartDevicePref(promise: Promise){
        val userPreferences = UserPreferences(reactContext)
        promise.resolve(userPreferences.getStringPreferenceByName("PREF_NOTIFICATION_SMART_DEVICE_PUSH"))
    }


    companion object {
        private const val REACT_CLASS = "RNNotificationHelper"
    }

    enum class SwitchValue(val switchValues: String) {
        ON  ("ON"),  OFF ("OFF")
    }
}
