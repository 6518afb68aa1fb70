package com.belnovel.mobile.auth

/**
 * Thrown when the SDK's licence cannot be loaded or does not grant access.
 */
class PackageAccessException(message: String, cause: Throwable? = null) : Exception(message, cause)
