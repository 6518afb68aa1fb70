package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

/** Maps an index of the list to the content type of the item at that index. */
class ChooseDeviceComposeContentProviderViewLambdaLambdaInlinedItemsDefaultClosure21x20x3<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) :
    (Int) -> Any? {
    /**
     * Items that report equal content types can share reused compositions in the lazy list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
