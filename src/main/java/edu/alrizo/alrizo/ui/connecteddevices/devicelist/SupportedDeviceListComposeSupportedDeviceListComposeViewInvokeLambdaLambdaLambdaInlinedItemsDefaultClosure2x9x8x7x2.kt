/*
 * Turns an index into the transform's result for the list item at that index, so a list can be
 * read by position.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist

class SupportedDeviceListComposeSupportedDeviceListComposeViewInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure2x9x8x7x2(
    private val transform: (Any) -> Any,
    private val items: List<Any>
): Function1<Int, Any> {
    override fun invoke(index: Int): Any = transform(items[index])
}
