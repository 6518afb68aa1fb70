package com.dorvofen.mapping.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvofen.location_core.CompassDebugInfo;
import com.dorvofen.location_core.LocationDebugInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * BroadcastReceiver for receiving debug dot updates from the Location SDK. Gives a set a events to
 * pass to a bound class.
 */
public class LocationDebugInfoReceiver extends BroadcastReceiver {

    /**
     * This field only records what the caller sets through setRegistered. The receiver never
     * registers or unregisters itself.
     */
    public boolean isRegistered = false;
    public DebugInfoListener listener;

    /**
     * @return Boolean indicating whether this receiver is currently registered or not.
     */
    public boolean isRegistered() {
        return isRegistered;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch needs a listener, a non-null intent and a non-null action. Broadcasts that
        // arrive before setListener is called are dropped.
        if (listener != null && intent != null && intent.getAction() != null
                && intent.getAction().equals("pw_debug_location_info_received")) {
            // A single "debug_info" extra takes priority: when it is present, any list extras in
            // the same intent are ignored.
            if (intent.hasExtra("debug_info")) {
                LocationDebugInfo locationDebugInfo = intent.getParcelableExtra("debug_info");
                if (locationDebugInfo != null) {
                    listener.onDebugInfoReceived(locationDebugInfo);
                }
            } else if (intent.hasExtra("debug_info_list") && intent.hasExtra(
                    "debug_info_list_provider")) {
                // The list may be null even when the key is present. It is passed on unchecked,
                // and only a null provider stops delivery.
                ArrayList<LocationDebugInfo> locationDebugInfoList = intent.getParcelableArrayListExtra(
                        "debug_info_list");
                String provider = intent.getStringExtra("debug_info_list_provider");
                if (provider != null) {
                    // The provider is trimmed so that a value with surrounding whitespace still
                    // matches exact strings such as "edge" or "beacon".
                    listener.onDebugInfoListReceived(locationDebugInfoList, provider.trim());
                }
            }
        } else if (listener != null && intent != null && intent.getAction() != null && intent.getAction()
                .equals("pw_compass_debug_info_received")) {
            if (intent.hasExtra("compass_debug_info")) {
                CompassDebugInfo compassDebugInfo = intent.getParcelableExtra("compass_debug_info");
                if (compassDebugInfo != null) {
                    listener.onCompassInfoReceived(compassDebugInfo);
                }
            }
        } else if (listener != null && intent != null && intent.getAction() != null && intent.getAction()
                .equals("pw_raw_compass_debug_info_received")) {
            if (intent.hasExtra("compass_debug_info")) {
                CompassDebugInfo compassDebugInfo = intent.getParcelableExtra("compass_debug_info");
                if (compassDebugInfo != null) {
                    listener.onRawCompassInfoReceived(compassDebugInfo);
                }
            }
        }
    }

    /**
     *  Defines the callbacks for the different types of debug info received from the Location SDK.
     */
    public interface DebugInfoListener {

        /**
         * Triggered when we receive a new compass value from the Location SDK.
         *
         * @param compassDebugInfo Received compass information.
         */
        void onCompassInfoReceived(CompassDebugInfo compassDebugInfo);

        /**
         * Triggered when we receive a new {@link LocationDebugInfo} value from the Location SDK.
         *
         * @param locationDebugInfo Received location information.
         */
        void onDebugInfoReceived(LocationDebugInfo locationDebugInfo);

        /**
         * Triggered when we receive a list of {@link LocationDebugInfo} values from the Location
         * SDK.
         *
         * @param locationDebugInfoList Received list of location info.
         * @param provider Provider for which this list was sent.
         */
        void onDebugInfoListReceived(List<LocationDebugInfo> locationDebugInfoList, String provider);

        /**
         * Triggered when we receive an uncalibrated compass value from the Location SDK.
         *
         * @param rawCompassInfo Received uncalibrated compass information.
         */
        void onRawCompassInfoReceived(CompassDebugInfo rawCompassInfo);
    }

    public void setListener(DebugInfoListener listener) {
        this.listener = listener;
    }

    public void setRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
    }
}
