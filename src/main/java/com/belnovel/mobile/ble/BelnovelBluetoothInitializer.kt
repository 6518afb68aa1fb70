/*
 * Android Startup initializer that runs after BelnovelInitializer, builds the shared Bluetooth
 * component once, registers a BLE peripheral builder under "BT" with PeripheralFactory, and
 * returns the PassiveBluetoothManager for the context. The companion keeps the component, so init
 * can also be called directly, for example with a supplied RxBleClient.
 */
package com.belnovel.mobile.ble

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.startup.Initializer
import com.polidea.rxandroidble2.RxBleClient
import com.belnovel.mobile.PeripheralFactory
import com.belnovel.mobile.BelnovelInitializer
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

class BelnovelBluetoothInitializer : Initializer<PassiveBluetoothManager> {

    companion object {
        lateinit var bluetoothComponent: BluetoothComponent
            internal set

        @JvmStatic @JvmOverloads @VisibleForTesting fun init(context: Context, client: RxBleClient = RxBleClient.create(context)) {
            // Only the first call sets the component, so a client passed to init before create
            // runs is kept. The default client argument is still created on later calls.
            if (!::bluetoothComponent.isInitialized) {
                this.bluetoothComponent = RxBluetoothModule(context, client)
            }
        }

    }

    override fun create(context: Context): PassiveBluetoothManager {
        init(context)

        PeripheralFactory.addPeripheralBuilder("BT", BLEPeripheralBuilder())

        return PassiveBluetoothManager.getInstance(context)
    }

    /**
     * Runs after BelnovelInitializer so the core SDK is set up before the Bluetooth manager is
     * created.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(BelnovelInitializer::class.java)
}
