package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

/** Maps an index of the list to the key of the item at that index. */
class ChooseDeviceComposeContentProviderViewLambdaLambdaInlinedItemsDefaultClosure21x20x2<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) :
    (Int) -> Any {
    /**
     * The key must be unique and stable across recompositions; an index outside the list throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
