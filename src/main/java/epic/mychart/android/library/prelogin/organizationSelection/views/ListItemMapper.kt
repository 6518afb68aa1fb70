/*
 * Turns an index into mapper's non-null result for that list element; an out-of-range index
 * throws.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

class ListItemMapper(private val mapper: (Any?) -> Any, private val list: List<Any?>) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return mapper.invoke(list[index])
    }
}
