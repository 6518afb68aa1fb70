/*
 * Passes the isTopLink flag to the held view model's onAddDevicesClicked.
 */
package edu.alrizo.alrizo.ui.connecteddevices

internal class ConnectedDevicesViewModelLoadPairedDevicesClosure1x1(
    private val receiver: ConnectedDevicesViewModel
) : (Boolean) -> Unit {
    override fun invoke(isTopLink: Boolean) {
        receiver.onAddDevicesClicked(isTopLink)
    }
}
