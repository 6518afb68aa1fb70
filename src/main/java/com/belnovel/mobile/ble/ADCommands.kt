package com.belnovel.mobile.ble

/*
 * The A&D commands that turn the scale's reading buffer on and clear its stored readings are the
 * maker's own values, not known here; pairing that needs them fails.
 */
private const val AD_COMMAND_UNKNOWN = "The A&D buffer commands are not available"

internal val ENABLE_BUFFER_COMMAND: ByteArray
    get() = throw UnsupportedOperationException(AD_COMMAND_UNKNOWN)

internal val DELETE_DATA_COMMAND: ByteArray
    get() = throw UnsupportedOperationException(AD_COMMAND_UNKNOWN)
