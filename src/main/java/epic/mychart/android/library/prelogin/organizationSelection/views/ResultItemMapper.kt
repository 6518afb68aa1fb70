/*
 * Applies mapper to the list element at an index and allows a null result; an out-of-range index
 * throws.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

class ResultItemMapper(private val mapper: (Any?) -> Any?, private val list: List<Any?>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return mapper.invoke(list[index])
    }
}
