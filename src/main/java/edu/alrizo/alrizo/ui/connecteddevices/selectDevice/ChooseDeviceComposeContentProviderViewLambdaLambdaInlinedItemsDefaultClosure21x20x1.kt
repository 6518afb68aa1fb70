package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

/** Default content type of a lazy list item: none, for every item. */
object ChooseDeviceComposeContentProviderViewLambdaLambdaInlinedItemsDefaultClosure21x20x1 : (Any?) -> Nothing? {
    /**
     * Returning null leaves every item untyped, so Compose may reuse any item's composition for
     * any other.
     */
    override fun invoke(item: Any?): Nothing? = null
}
