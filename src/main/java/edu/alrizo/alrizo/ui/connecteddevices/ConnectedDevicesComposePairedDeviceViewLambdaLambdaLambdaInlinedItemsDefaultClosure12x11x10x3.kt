/*
 * Maps a list index to contentType(items[i]), which may be null; an out-of-range index throws.
 */
package edu.alrizo.alrizo.ui.connecteddevices

class ConnectedDevicesComposePairedDeviceViewLambdaLambdaLambdaInlinedItemsDefaultClosure12x11x10x3(
    val contentType: (PairedPeripheral) -> Any?,
    val items: List<PairedPeripheral>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
