/*
 * Lists the reasons a Bluetooth operation can fail, each with a fixed message for the user. The
 * request executor passes these values to BelnovelBluetoothException when it reports a failure.
 */
package com.belnovel.mobile.ble

/**
 * Why a Bluetooth operation failed, with a message for the user.
 */
enum class BluetoothError(val message: String) {
    CommunicationFailure("Communication with the peripheral failed"),
    ConnectionFailure("Could not connect to the peripheral"),
    PairingFailure("Pairing with the peripheral failed"),
    BluetoothTurnedOff("Bluetooth is turned off"),
    InvalidPermissions("Bluetooth permissions are missing"),
    NoReading("No reading was received"),
    NoUser("No user is signed in"),
    ConnectionTimeout("Timed out finding the peripheral"),
    ReadingTimeout("Timed out reading the peripheral"),
    Cancelled("The operation was cancelled"),
    LocationIsOff("Location services are turned off"),
    /**
     * The request executor's licence check uses this before any pairing or reading.
     */
    INVALID_LICENSE("The SDK license is invalid"),
    InvalidUserStoredData("Stored data for the peripheral is invalid")
}
