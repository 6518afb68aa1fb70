/*
 * Looks up the list item at the given index and returns the transform's result for it, which may
 * be null.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist

class SupportedDeviceListComposeSupportedDeviceListComposeViewInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure2x9x8x7x3(
    private val transform: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = transform(items[index])
}
