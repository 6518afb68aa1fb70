/*
 * Exposes feature flags to JavaScript through two bridge methods, each of which answers through a
 * callback instead of a return value. The deprecated method fetches the whole flag list from the
 * application repository and replies with a boolean. The newer method looks up a Flag by key and
 * replies with its typed value, or with its default when that value is null. Both wrap their work
 * in runBlocking, so the calling bridge thread waits until the answer is ready.
 */
package edu.alrizo.alrizo.nativeModules

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.FeatureFlagResponse
import edu.alrizo.alrizo.utility.featureflags.Flag
import edu.alrizo.alrizo.utility.featureflags.booleanValue
import edu.alrizo.alrizo.utility.featureflags.doubleValue
import edu.alrizo.alrizo.utility.featureflags.stringValue
import java.util.Locale
import kotlinx.coroutines.runBlocking

class RNFeatureFlagManager(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * This function is deprecated and will be removed in a future release.
     * Use the getFeatureFlagValue function to get flags from LaunchDarkly
     */
    @Deprecated("This function is deprecated and will be removed in a future release. Use the getFeatureFlagValue function to get flags from LaunchDarkly")
    @ReactMethod
    @Throws(InterruptedException::class)
    fun getFeatureFlagData(featureKey: String, callback: Callback): Unit = runBlocking {
        // Any repository failure answers false, which JS cannot tell apart from a flag that is off
        // or missing.
        when (val data = RepositoryProvider.applicationRepository.featureFlags()) {
            is ResponseData.Failure -> {
                callback.invoke(false)
            }
            is ResponseData.Success -> {
                val featureFlags = data.value as FeatureFlagResponse?
                val flag = featureFlags?.featureFlags?.filter { f -> f.key == featureKey }
                val value = flag?.firstOrNull()?.isOn ?: false
                callback.invoke(value)
            }
        }
    }

    @ReactMethod
    @Throws(InterruptedException::class)
    fun getFeatureFlagValue(featureKey: String, flagType: String, callback: Callback): Unit = runBlocking {
        val flag = Flag.findByKey(featureKey)
        // Errors come back as plain strings through the same callback, so JS must tell a string
        // such as "flag not found" apart from a real string flag value.
        if (flag == null) {
            callback.invoke("flag not found")
            return@runBlocking
        }
        // Type names match regardless of case, so "Boolean" and "BOOLEAN" both take the boolean
        // branch; Locale.ROOT keeps lowercasing the same whatever the device locale.
        when (flagType.lowercase(Locale.ROOT)) {
            "boolean" -> {
                val value = flag.booleanValue()
                callback.invoke(value ?: flag.defaultValue)
            }
            "string" -> {
                val value = flag.stringValue()
                callback.invoke(value ?: flag.defaultValue)
            }
            "double" -> {
                val value = flag.doubleValue()
                // The numeric value is converted to Double before it is sent; when it is null, the
                // flag's default is sent instead.
                callback.invoke(value?.toDouble() ?: flag.defaultValue)
            }
            else -> {
                callback.invoke("flag type not supported")
            }
        }
    }

    /**
     * Do not change or modify, needed for react bridging
     */
    override fun getName(): String = REACT_CLASS

    companion object {
        private const val REACT_CLASS: String = "RNFeatureFlagManager"
    }
}
