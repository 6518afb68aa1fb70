/*
 * Turns a list index into an item key by fetching options[index] and passing that option to keyOf;
 * an out-of-range index throws.
 */
package edu.alrizo.alrizo.ui.appointments.getcare

import kotlin.jvm.internal.Lambda

class GetCareScreenComposableGetCareOptionsListLambdaLambdaInlinedItemsDefaultClosure4x3x2(
    val keyOf: (GetCareNavOption) -> Any,
    val options: List<GetCareNavOption>
) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(index: Int): Any {
        return keyOf(options[index])
    }
}
