package edu.alrizo.library.utility;

import android.content.Intent;
import android.os.Bundle;

/**
 * Writes to android.util.Log; a null message is written as "null" instead of failing.
 */
public final class Log {

    private Log() {
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    /**
     * "Bundle[key=value, ...]", in the bundle's key order; "null" for no bundle.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder("Bundle[");
        String separator = "";
        for (String key : bundle.keySet()) {
            text.append(separator).append(key).append('=').append(bundle.get(key));
            separator = ", ";
        }
        return text.append(']').toString();
    }

    /**
     * The intent's action, data, component and flags, then its extras.
     */
    public static String intentToString(Intent intent) {
        if (intent == null) {
            return "null";
        }
        return "Intent[action=" + intent.getAction() + ", data=" + intent.getDataString()
                + ", component=" + intent.getComponent() + ", flags=0x" + Integer.toHexString(intent.getFlags())
                + ", extras=" + bundleToString(intent.getExtras()) + "]";
    }
}
