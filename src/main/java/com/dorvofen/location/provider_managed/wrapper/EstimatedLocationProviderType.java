package com.dorvofen.location.provider_managed.wrapper;

/**
 * Names are used as they stand; ordinal order follows declaration, so reordering changes any
 * ordinal-based mapping.
 */
public enum EstimatedLocationProviderType {
    /**
     *  Indoor location using Bluetooth Low Energy
     */
    EstimatedLocationProviderTypeBLE,

    /**
     * Indoor location broadcasted from a 3rd Party Wifi Service (not from our MSE service)
     */
    EstimatedLocationProviderTypeVendor,

    /**
     * Indoor location calculated on the device by using a confidence level to determine which
     * provider has the most accurate data.
     */
    EstimatedLocationProviderTypeFused
}
