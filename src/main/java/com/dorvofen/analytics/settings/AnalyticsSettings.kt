/*
 * Stores two tracking switches, location and Wi-Fi info, in a private SharedPreferences file. The
 * file is reached through one companion-held instance, which init creates or replaces. Every
 * getter and setter first checks for that instance; without it an error is logged, getters return
 * false and setters change nothing.
 */
package com.dorvofen.analytics.settings

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

class AnalyticsSettings(context: Context) {

    private val preferences: SharedPreferences?

    init {
        preferences = context.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE)
    }

    companion object {

        private val TAG = AnalyticsSettings::class.java.simpleName

        // SharedPreferences keys
        private val KEY_PREFERENCES = "AnalyticsPreferences"
        /**
         * Unset keys read as true for location and false for Wi-Fi info in the getters below.
         */
        private val KEY_LOCATION_TRACKING_ENABLED = "LOCATION_TRACKING_ENABLED"
        private val KEY_WIFI_INFO_TRACKING_ENABLED = "WIFI_INFO_TRACKING_ENABLED"

        // Singleton settings instance
        private var instance: AnalyticsSettings? = null

        fun init(context: Context) {
            instance = AnalyticsSettings(context)
        }

        fun isLocationAccessEnabled(): Boolean {
            AnalyticsSettings.checkInitialized()
            return AnalyticsSettings.instance?.preferences?.getBoolean(
                    KEY_LOCATION_TRACKING_ENABLED, true)
                    ?:false
        }

        fun isWifiInfoAccessEnabled(): Boolean {
            AnalyticsSettings.checkInitialized()
            return AnalyticsSettings.instance?.preferences?.getBoolean(
                    KEY_WIFI_INFO_TRACKING_ENABLED, false)
                    ?:false
        }

        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background.
         */
        fun setLocationAccessEnabled(enable: Boolean) {
            AnalyticsSettings.checkInitialized()
            AnalyticsSettings.instance?.preferences?.edit()?.putBoolean(
                    KEY_LOCATION_TRACKING_ENABLED, enable)?.apply()
        }

        fun setWifiInfoAccessEnabled(enable: Boolean) {
            AnalyticsSettings.checkInitialized()
            AnalyticsSettings.instance?.preferences?.edit()?.putBoolean(
                    KEY_WIFI_INFO_TRACKING_ENABLED, enable)?.apply()
        }

        /**
         * Only logs; callers carry on and fall back through their null-safe calls.
         */
        private fun checkInitialized() {
            if (AnalyticsSettings.instance == null) {
                Log.e(AnalyticsSettings.TAG, "Analytics SDK hasn't been initialized. Please, initialize the Analytics SDK before changing settings.")
            }
        }
    }
}
