package com.brivitra.patientengagement.core.compat

import android.content.Intent
import android.os.Build
import android.os.Bundle
import java.io.Serializable

/**
 * The [Serializable] compatibility class. This will help with the issues caused by the deprecated methods of
 * the [Bundle] and [Intent]
 */
object SerializableCompat {
    /**
     * Fetches a [Serializable] from the [Intent] with the specified key and type.
     *
     * @param intent The [Intent] get the serializable item from.
     * @param key The key for the serializable item.
     * @param clazz The type of serializable [Class].
     * @return The retrieved serializable item.
     */
    @Suppress("DEPRECATION")
    fun <T : Serializable> getSerializableExtra(intent: Intent, key: String?, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above the framework does the type check, so a value of another type
            // comes back as null.
            intent.getSerializableExtra(key, clazz)
        } else {
            // The untyped getter is deprecated from API 33 on, which is why the function
            // suppresses DEPRECATION.
            val serializable = intent.getSerializableExtra(key)
            // Casting null is allowed, so a missing key or a value of the wrong type gives null
            // instead of a ClassCastException.
            clazz.cast(if (clazz.isInstance(serializable)) serializable else null)
        }

    /**
     * Fetches a [Serializable] from the [Bundle] with the specified key and type.
     *
     * @param bundle The [Bundle] get the serializable item from.
     * @param key The key for the serializable item.
     * @param clazz The type of serializable [Class].
     * @return The retrieved serializable item.
     */
    @Suppress("DEPRECATION")
    fun <T : Serializable> getSerializable(bundle: Bundle, key: String?, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Same version split as getSerializableExtra, applied to the Bundle getters.
            bundle.getSerializable(key, clazz)
        } else {
            val serializable = bundle.getSerializable(key)
            // Checking isInstance first makes a mismatched value come back as null, matching what
            // the typed API 33 getter does.
            clazz.cast(if (clazz.isInstance(serializable)) serializable else null)
        }
}
