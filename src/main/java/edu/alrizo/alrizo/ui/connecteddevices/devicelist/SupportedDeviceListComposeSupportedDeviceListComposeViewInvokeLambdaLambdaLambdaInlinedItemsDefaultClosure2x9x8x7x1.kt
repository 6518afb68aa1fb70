/*
 * A constant function object that maps every input, including null, to null.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist

/**
 * Returns null for any item.
 */
object SupportedDeviceListComposeSupportedDeviceListComposeViewInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure2x9x8x7x1 : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
