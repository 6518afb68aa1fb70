package com.brivitra.patientengagement.core.utilities.serverdebug

/**
 * A fully-formed key-value header that, when included in a request to the server, enables server-side debugging
 */
data class ServerDebugHeader(
    val field: String,
    val value: String
)
