package com.belnovel.mobile.ble

import android.os.ParcelUuid
import java.util.UUID

/**
 * UUIDs from the 16-bit codes of the Bluetooth base UUID (0000xxxx-0000-1000-8000-00805F9B34FB).
 */
object CompatBluetoothUuid {
    private const val BASE_UUID_FORMAT = "0000%s-0000-1000-8000-00805F9B34FB"

    /** "2A35" gives 00002A35-0000-1000-8000-00805F9B34FB. */
    @JvmStatic
    fun getUUIDfrom16BitCode(code: String): UUID = UUID.fromString(String.format(BASE_UUID_FORMAT, code))

    @JvmStatic
    fun getParcelUUIDfrom16BitCode(code: String): ParcelUuid = ParcelUuid(getUUIDfrom16BitCode(code))

    /** Takes either a 16-bit code or a full UUID. */
    @JvmStatic
    fun getUUIDfromString(value: String): UUID =
        if (value.length == 4) getUUIDfrom16BitCode(value) else UUID.fromString(value)
}
