/*
 * Forwards a paired device to the held view model's onDisconnectClicked.
 */
package edu.alrizo.alrizo.ui.connecteddevices

internal class ConnectedDevicesViewModelGetPairPeripheralListPairedListClosure1x1(
    private val receiver: ConnectedDevicesViewModel
) : (PairedPeripheral) -> Unit {
    override fun invoke(device: PairedPeripheral) {
        receiver.onDisconnectClicked(device)
    }
}
