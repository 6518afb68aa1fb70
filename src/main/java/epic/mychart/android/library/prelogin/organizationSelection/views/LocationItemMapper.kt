package epic.mychart.android.library.prelogin.organizationSelection.views

// Maps an index in the location list to the result of keyFactory for the item at that index
class LocationItemMapper(
    private val keyFactory: (String) -> Any?,
    private val items: List<String>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The index must lie within items, or the list access throws IndexOutOfBoundsException.
        return keyFactory(items[index])
    }
}
