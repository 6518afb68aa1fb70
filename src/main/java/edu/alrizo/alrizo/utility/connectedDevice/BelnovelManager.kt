/*
 * Declares the operations for the Belnovel integration: fetching and caching the user's profile,
 * starting an SDK session from it, and looking up connected Bluetooth peripherals by id.
 */
package edu.alrizo.alrizo.utility.connectedDevice

import com.belnovel.mobile.ble.BluetoothPeripheral

import edu.alrizo.alrizo.data.response.graphql.BelnovelProfileResponse

interface BelnovelManager {
    fun getBelnovelProfile()
    fun initializeSDK(id: String, token: String)
    fun isBelnovelUser(): Boolean
    fun addBelnovelPassiveListeners()

    fun getBelnovelProfileData(): BelnovelProfileResponse?
    fun setBelnovelProfileData(response: BelnovelProfileResponse? = null)

    fun getPeripherals()
    fun getPeripheral(id: Int): BluetoothPeripheral
    fun disconnectDevice(id: Int)
}
