/*
 * Turns a list index into a content type by fetching the option at that index and applying
 * contentTypeOf, which may yield null.
 */
package edu.alrizo.alrizo.ui.appointments.getcare

import kotlin.jvm.internal.Lambda

class GetCareScreenComposableGetCareOptionsListLambdaLambdaInlinedItemsDefaultClosure4x3x3(
    val contentTypeOf: (edu.alrizo.alrizo.ui.appointments.getcare.GetCareNavOption) -> Any?,
    val options: List<edu.alrizo.alrizo.ui.appointments.getcare.GetCareNavOption>
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // For index 2 this returns contentTypeOf(options[2]).
        return contentTypeOf(options[index])
    }
}
