/*
 * Wraps the LaunchDarkly Android singleton client so the app can read flags, listen for changes
 * and re-identify the user without handling SDK exceptions. initialize builds a context keyed by
 * device ID and starts the client. Until it has run, getClient yields null: every getter returns
 * the caller's default, and stopClient, listener registration and updateContext do nothing.
 * updateContext later replaces the context with one carrying the user ID and private attributes.
 * currentContext holds whichever context was last set by initialize or by a successful identify.
 */
package edu.alrizo.alrizo.utility.featureflags

import android.app.Application
import android.os.Build
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.android.FeatureFlagChangeListener
import com.launchdarkly.sdk.android.LDClient
import com.launchdarkly.sdk.android.LDConfig
import com.launchdarkly.sdk.android.LaunchDarklyException
import edu.alrizo.alrizo.utility.logging.ErrorLogger

object FlagsClient {

    /**
     * The build version and code below go into every context built here as attributes, so
     * targeting rules can match on the app release.
     */
    private const val APP_BUILD_VERSION_ATTRIBUTE = "app-build-version"
    private const val APP_BUILD_VERSION = "14.0"

    private const val APP_BUILD_CODE_ATTRIBUTE = "app-build-code"
    private const val APP_BUILD_CODE = "20250930"

    /**
     * Used in place of an empty device ID so that a context key is never the empty string.
     */
    private const val unknownDeviceId = "unknown-device-id"

    private var customAttributes: Map<String, LDValue> = mutableMapOf()

    private var currentContext: LDContext? = null

    // LaunchDarkly Client
    private fun getClient(): LDClient? {
        // LDClient.get throws LaunchDarklyException when the client was never initialized; the
        // error is logged and null is returned, which every caller treats as no client.
        return try {
            LDClient.get()
        } catch (exception: LaunchDarklyException) {
            ErrorLogger.logHandledError(exception)
            null
        }
    }

    // Feature Flag Accessors
    fun stopClient() {
        getClient()?.close()
    }

    fun getBooleanValue(id: String, defaultValue: Boolean): Boolean {
        // With no client, getBooleanValue("x", false) returns false; with a client, the SDK itself
        // returns the default when the flag is unknown or of another type.
        return getClient()?.boolVariation(id, defaultValue) ?: defaultValue
    }

    fun getDoubleValue(id: String, defaultValue: Double): Double {
        return getClient()?.doubleVariation(id, defaultValue) ?: defaultValue
    }

    fun getStringValue(id: String, defaultValue: String): String {
        return getClient()?.stringVariation(id, defaultValue) ?: defaultValue
    }

    fun getAllFlags(): Map<String, String> {
        val flags = mutableMapOf<String, String>()
        // Each value is the LDValue's toString text, so callers get strings whatever the flag
        // type; with no client the map stays empty.
        getClient()?.allFlags()?.forEach { entry ->
            flags[entry.key] = entry.value.toString()
        }
        return flags
    }

    fun registerFeatureFlagListener(
        id: String,
        listener: FeatureFlagChangeListener
    ) {
        getClient()?.registerFeatureFlagListener(id, listener)
    }

    // Context
    private fun getDefaultAttributes(): Map<String, LDValue> {
        val defaultAttributes = mapOf(
            "platform" to LDValue.of("android"),
            "os-version" to LDValue.of(Build.VERSION.SDK_INT.toString()),
            "device" to LDValue.of(Build.MODEL),
            APP_BUILD_VERSION_ATTRIBUTE to LDValue.of(APP_BUILD_VERSION),
            APP_BUILD_CODE_ATTRIBUTE to LDValue.of(APP_BUILD_CODE)
        )
        // plus lets the right-hand map win, so a custom attribute replaces a default attribute
        // with the same key.
        return defaultAttributes.plus(customAttributes)
    }

    // User Management
    fun updateContext(
        deviceId: String,
        userId: String? = null,
        privateUserAttributes: Map<String, Any> = emptyMap()
    ) {
        // Without a client there is nothing to identify, so currentContext keeps its old value.
        val client = getClient() ?: return

        // Create a new context reflecting the updated information.
        val newContext = createContext(
            deviceId = deviceId,
            userId = userId,
            privateUserAttributes = privateUserAttributes
        )

        // Block until identify completes
        val identifyFuture = client.identify(newContext)
        try {
            // identify runs asynchronously; get blocks the calling thread until it finishes, which
            // is why FlagsManager calls this on Dispatchers.IO. On failure the previous context
            // stays current and nothing is flushed.
            identifyFuture.get()
        } catch (exception: Exception) {
            ErrorLogger.logHandledError(exception)
            return
        }

        // Only update currentContext after successful identify
        currentContext = newContext
        // flush sends queued analytics events immediately rather than at the next scheduled flush.
        client.flush()
    }

    fun createContext(
        deviceId: String,
        userId: String? = null,
        privateUserAttributes: Map<String, Any> = emptyMap()
    ): LDContext {
        // For example, an empty deviceId gives the key unknown-device-id, while "abc" is kept as
        // is.
        val finalDeviceId = deviceId.ifEmpty { unknownDeviceId }
        val contextBuilder = LDContext.builder(finalDeviceId)

        userId?.let {
            contextBuilder.trySet("userID", LDValue.of(userId))
        }

        // Default attributes
        for ((key, value) in getDefaultAttributes()) {
            contextBuilder.trySet(key, value)
        }

        // Private attributes (Identity, Current Patient, etc)
        for ((key, value) in privateUserAttributes) {
            // Every value is sent in its toString form and then marked private. It can still be
            // used for targeting, but its value is left out of the analytics events.
            contextBuilder.trySet(key, LDValue.of(value.toString()))
            contextBuilder.privateAttributes(key)
        }

        return contextBuilder.build()
    }

    // Initialization
    fun initialize(
        application: Application,
        deviceId: String,
        token: String,
        onCompletion: (Boolean) -> Unit
    ) {
        // Create context using the helper
        currentContext = createContext(
            deviceId = deviceId.ifEmpty { unknownDeviceId }
        )

        // Use null-safe call and provide failure callback if context is missing
        val context = currentContext ?: run {
            onCompletion(false)
            return
        }

        // AutoEnvAttributes.Enabled lets the SDK add its own environment context kinds alongside
        // this device context.
        val config = LDConfig.Builder(LDConfig.Builder.AutoEnvAttributes.Enabled)
            .mobileKey(token)
            .build()

        try {
            // The last argument caps how many seconds init blocks waiting for flags;
            // onCompletion(true) only means init returned without throwing.
            LDClient.init(application, config, context, 2)
            onCompletion(true)
        } catch (exception: Exception) {
            ErrorLogger.logHandledError(exception)
            onCompletion(false)
        }
    }
}
