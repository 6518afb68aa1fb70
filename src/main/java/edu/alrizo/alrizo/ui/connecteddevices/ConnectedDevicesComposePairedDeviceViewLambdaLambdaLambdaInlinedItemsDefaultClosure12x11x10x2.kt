/*
 * Maps a list index to key(items[i]); an index outside items throws IndexOutOfBoundsException.
 */
package edu.alrizo.alrizo.ui.connecteddevices

class ConnectedDevicesComposePairedDeviceViewLambdaLambdaLambdaInlinedItemsDefaultClosure12x11x10x2(
    val key: (PairedPeripheral) -> Any,
    val items: List<PairedPeripheral>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
