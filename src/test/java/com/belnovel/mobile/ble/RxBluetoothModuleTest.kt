package com.belnovel.mobile.ble

import android.bluetooth.BluetoothManager
import com.belnovel.mobile.Peripheral.PeripheralType
import com.belnovel.mobile.storage.StorageManager
import com.polidea.rxandroidble2.RxBleClient
import java.io.File
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RxBluetoothModuleTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Plain preferences in place of the encrypted ones (Robolectric has no AndroidKeyStore). */
    private val storage = object : StorageManager {
        override fun getSharedPreferences(name: String) = context.getSharedPreferences(name, 0)
        override fun openFileInput(uri: URI) = File(uri).inputStream()
        override fun openFileOutput(uri: URI) = File(uri).outputStream()
    }

    @Test
    fun readingIsRefusedWithoutALicense() {
        val client = RxBleClient.create(context)
        val executor = RxBluetoothModule.RequestExecutor(context, client, RxBlePeripheralScanner(client), BLESharedPrefsManager(storage))
        val peripheral = BluetoothPeripheral(7, PeripheralType.BloodPressure, BluetoothPeripheral.Protocol.BluetoothSIG, "Acme", "M1", "1810", "2A35")
        val device = context.getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice("00:11:22:33:44:55")
        var completedWith: Throwable? = null
        val request = ReadRequest(device, peripheral).apply { onCompleted = OnCompleteHandler { completedWith = it } }

        try {
            runBlocking { executor.enqueue(request) }
            fail("read without a license")
        } catch (e: BelnovelBluetoothException) {
            assertEquals(BluetoothError.INVALID_LICENSE, e.error)
            assertEquals(e, completedWith)
        }
    }
}
