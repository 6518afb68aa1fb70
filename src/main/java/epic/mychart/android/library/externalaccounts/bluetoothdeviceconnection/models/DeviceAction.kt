package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import android.bluetooth.BluetoothDevice

/**
 * A request queued for one Bluetooth device; the device manager sends them one at a time.
 */
internal abstract class DeviceAction {
    /** The device the request is for. */
    abstract val device: BluetoothDevice
}
