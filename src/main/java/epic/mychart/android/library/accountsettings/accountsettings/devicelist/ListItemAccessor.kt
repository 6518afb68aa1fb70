package epic.mychart.android.library.accountsettings.accountsettings.devicelist

/**
 * Maps a list index to the result of [block] for the item at that index
 */
class ListItemAccessor<T>(private val block: (T) -> Any?, private val items: List<T>): (Int) -> Any? {

	override fun invoke(index: Int): Any? {
		// An index outside items throws IndexOutOfBoundsException rather than returning null.
		return block(items[index])
	}
}
