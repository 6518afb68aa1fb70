/*
 * Callback contract for debug output: the SDK version with its settings list, data bundles, and
 * error messages with a level and optional extras.
 */
package com.dorvofen.location.provider_managed;

import android.os.Bundle;

import java.util.ArrayList;

public interface PwAzulDebugListener {

    void onSettingsInitialized(String sdkVersion, ArrayList<String> debugSettings);

    void onDataReceived(Bundle data);

    void onErrorMessageReceived(String message, String level);

    void onErrorMessageReceivedWithExtras(String message, String level, Bundle extras);
}
