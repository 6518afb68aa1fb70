package com.belnovel.mobile.ble

/**
 * Thrown when a Choice MMed device answers the pairing value with something other than the
 * expected crypto check; the bytes received are kept.
 */
class ChoiceMMedCryptoFailedException(message: String, val bytes: ByteArray) : Exception(message)
