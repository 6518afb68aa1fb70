/*
 * Forwards a paired device to the held view model's onTakeReadingClicked.
 */
package edu.alrizo.alrizo.ui.connecteddevices

internal class ConnectedDevicesViewModelGetPairPeripheralListPairedListClosure1x2(
    private val receiver: ConnectedDevicesViewModel
) : (PairedPeripheral) -> Unit {
    override fun invoke(device: PairedPeripheral) {
        receiver.onTakeReadingClicked(device)
    }
}
