package com.belnovel.mobile

/**
 * Thrown when a user's credentials cannot be used, or when there is no user to act for.
 */
class InvalidUserException(message: String) : Exception(message)
