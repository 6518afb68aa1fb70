/*
 * Holds what the device screen shows: a label, the user's device, paired peripherals and an
 * add-devices click callback.
 */
package edu.alrizo.alrizo.ui.connecteddevices

import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.YourDevice
import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class YourDeviceScreenData(
    val addDeviceLabelTop: VarArgResourceString,
    val yourDevice: YourDevice,
    val list: List<PairedPeripheral>,
    val onAddDevicesClicked: (isPeripheralCompatible: Boolean) -> Unit
)
