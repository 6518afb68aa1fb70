package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import android.bluetooth.BluetoothDevice
import android.content.Context

/**
 * Represents a request to open a GATT connection.
 * @param device is the Device to connect to.
 * @param context is the context the connection is opened with.
 */
internal data class ConnectAction(override val device: BluetoothDevice, val context: Context) : DeviceAction()
