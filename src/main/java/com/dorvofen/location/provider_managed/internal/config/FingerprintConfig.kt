/*
 * Configuration that holds no data and only reports the name "fingerprint".
 */
package com.dorvofen.location.provider_managed.internal.config

internal class FingerprintConfig : Configuration {
    override fun name(): String {
        return "fingerprint";
    }

}
