package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import android.bluetooth.BluetoothDevice

/**
 * Represents mtu request.
 * @param device is the Device that we are requesting a mtu size.
 */
internal data class RequestMTU(override val device: BluetoothDevice) : DeviceAction() {

    /**
     * Empty companion so extension functions can be attached to RequestMTU itself.
     */
    companion object
}
