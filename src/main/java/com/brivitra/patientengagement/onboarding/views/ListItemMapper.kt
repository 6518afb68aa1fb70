/*
 * Maps an index to a converted list element, so the object can serve wherever an index-to-value
 * function is expected.
 */
package com.brivitra.patientengagement.onboarding.views

internal class ListItemMapper(private val mapToOtherType : (Any?) -> Any?,
                              private val listItems: List<*>) : (Int) -> Any? {

    internal fun mapItemAt(index: Int): Any? {
        return mapToOtherType(listItems[index])
    }

    override fun invoke(index: Int): Any? {
        return mapItemAt(index = index)
    }

}
