/*
 * Function object that ignores its argument and always returns null, whatever the item.
 */
package edu.alrizo.alrizo.ui.connecteddevices

object ConnectedDevicesComposePairedDeviceViewLambdaLambdaLambdaInlinedItemsDefaultClosure12x11x10x1 : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
