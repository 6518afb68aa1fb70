/*
 * Stores cache entries as strings in the private SharedPreferences file named by CACHE_FILE, and
 * writes each entry synchronously with commit.
 */
package com.dorvofen.location.provider_managed.fingerprinting

import android.content.Context
import android.content.SharedPreferences

open class SharedPreferenceCache(context: Context) : Cache {

    private val prefs = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE)

    override fun read(key: String): String {
        // A key that was never written reads as an empty string, never as null.
        return prefs.getString(key, "") ?: ""
    }

    override fun write(key: String, value: String) {
        val editor: SharedPreferences.Editor
        editor = prefs.edit()
        editor.putString(key, value)
        editor.commit()
    }

    companion object {
        const val CACHE_FILE = "offlineCache"

    }

}
