/*
 * Keeps string values in a private SharedPreferences file, reading them back by key and writing
 * each one before the call returns.
 */
package com.dorvofen.mapping.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceCache implements Cache {
    public static final String CACHE_FILE = "offlineCache";

    public final SharedPreferences prefs;

    public SharedPreferenceCache(Context context) {
        prefs = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public String read(String key) {
        // A key that was never written gives the default empty string, which cannot be told apart
        // from a stored empty value.
        return prefs.getString(key, "");
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void write(String key, String value) {
        // commit() writes to storage before returning, unlike apply(), so a read straight after
        // sees the value.
        prefs.edit()
                .putString(key, value)
                .commit();
    }
}
