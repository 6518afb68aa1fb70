package epic.mychart.android.library.prelogin.organizationSelection.views

import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption

// Maps an index in the location option list to the result of keyFactory for the item at that index
class LocationSheetItemMapper(
    private val keyFactory: (LocationOption) -> Any?,
    private val items: List<LocationOption>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The index must lie within items, or the list access throws IndexOutOfBoundsException;
        // the result is whatever keyFactory returns for that option.
        return keyFactory(items[index])
    }
}
