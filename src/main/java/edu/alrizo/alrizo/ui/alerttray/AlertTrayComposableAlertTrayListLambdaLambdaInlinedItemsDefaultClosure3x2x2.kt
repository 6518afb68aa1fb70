package edu.alrizo.alrizo.ui.alerttray

// Maps an item index to the key produced for the item at that index.
class AlertTrayComposableAlertTrayListLambdaLambdaInlinedItemsDefaultClosure3x2x2(
    val key: (Any?) -> Any,
    val items: List<*>
) : (Int) -> Any {
    /**
     * Looks up the item at this index and returns its key; an index outside the list throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
