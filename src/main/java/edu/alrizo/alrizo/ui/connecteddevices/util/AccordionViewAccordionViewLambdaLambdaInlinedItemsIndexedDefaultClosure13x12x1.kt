/*
 * Turns a key provider that takes (index, item) into one that takes only the index, by reading the
 * item from items.
 */
package edu.alrizo.alrizo.ui.connecteddevices.util

class AccordionViewAccordionViewLambdaLambdaInlinedItemsIndexedDefaultClosure13x12x1<T>(
    private val keyProvider: (index: Int, item: T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int) = keyProvider(index, items[index])
}
