package com.dorvofen.location_core;

import com.google.android.gms.common.ConnectionResult;

/**
 * Result of a location update; SUCCESS is 0 and any other value is a failure code.
 */
public class PwLocationUpdateResult {
    public static final int SUCCESS = 0x00000000;
    /**
     * An internal error.
     */
    public static final int INTERNAL_ERROR = 0x00000008;
    /**
     * Making request without using the provided Features.
     */
    public static final int DEVELOPER_ERROR = 0x0000000A;
    /**
     * Error from Google indicates a network issue
     */
    public static final int NETWORK_ERROR = 0x00000007;

    /**
     * Error from system service indicating bluetooth is off
     */
    public static final int BLUETOOTH_ERROR = 0x00000064;

    /**
     * Error from system service indicating a location issue
     */
    public static final int LOCATION_SOURCE_ERROR = 0x00000065;

    /**
     * Error indicating developer options is enabled in the system settings
     */
    public static final int DEVELOPMENT_SETTINGS_ERROR = 0x00000066;

    public int errorCode;

    public ConnectionResult connectionResult;

    /**
     * connectionResult must not be null because its code is read before anything else.
     */
    public PwLocationUpdateResult(ConnectionResult connectionResult) {
        //---Extract the GMS code from the ConnResult
        this(connectionResult.getErrorCode());
        this.connectionResult = connectionResult;
    }

    public PwLocationUpdateResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
