package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import android.bluetooth.BluetoothDevice

/**
 * A request to a Bluetooth device, queued so that only one GATT operation runs at a time.
 */
internal abstract class DeviceAction {
    /**
     * The device the request is for.
     */
    abstract val device: BluetoothDevice
}
