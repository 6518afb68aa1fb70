package edu.alrizo.alrizo.ui.home

// Maps a list position to the key of the item at that position
class HomeScreenComposableHomeScreenComposableViewLambdaLambdaLambdaInlinedItemsDefaultClosure15x14x13x2(
    val keySelector: (Any?) -> Any,
    val items: List<*>
) : (Int) -> Any {
    /**
     * Throws if index falls outside items, so the list must not shrink while keys are being read.
     */
    override fun invoke(index: Int): Any = keySelector(items[index])
}
