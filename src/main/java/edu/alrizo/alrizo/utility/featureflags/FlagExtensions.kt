@file:JvmName("FlagKt")

package edu.alrizo.alrizo.utility.featureflags

import com.launchdarkly.sdk.android.FeatureFlagChangeListener

// ------------------------------------------------------------
// Type-safe value access for LaunchDarkly feature flags
// ------------------------------------------------------------

/**
 * Retrieves the Boolean value for this feature flag.
 * Returns null if the flag's default type doesn't match [Boolean].
 */
fun Flag.booleanValue(): Boolean? {
    // A flag whose default is not a Boolean yields null rather than a guessed value, so FlagHelper
    // callers fall back to their own fallback.
    val safeDefaultValue = defaultValue as? Boolean ?: return null
    return FlagsClient.getBooleanValue(id, safeDefaultValue)
}

/**
 * Retrieves the Double value for this feature flag.
 * Returns null if the flag's default type doesn't match [Double].
 */
fun Flag.doubleValue(): Double? {
    // Same rule as booleanValue: the default's type picks the variation call, and a mismatch
    // returns null before the client is consulted.
    val safeDefaultValue = defaultValue as? Double ?: return null
    return FlagsClient.getDoubleValue(id, safeDefaultValue)
}

/**
 * Retrieves the String value for this feature flag.
 * Returns null if the flag's default type doesn't match [String].
 */
fun Flag.stringValue(): String? {
    val safeDefaultValue = defaultValue as? String ?: return null
    return FlagsClient.getStringValue(id, safeDefaultValue)
}

/**
 * Registers a feature flag change listener with the LaunchDarkly client for this flag.
 */
fun Flag.registerListener(listener: FeatureFlagChangeListener) {
    // If the client is not initialized, the listener is silently not registered.
    FlagsClient.registerFeatureFlagListener(id, listener)
}
