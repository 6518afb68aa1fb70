/*
 * A singleton function object that ignores its argument and returns null for every input.
 */
package edu.alrizo.alrizo.ui.appointments.getcare

import kotlin.jvm.internal.Lambda

// Default item key/content type: always null
object GetCareScreenComposableGetCareOptionsListLambdaLambdaInlinedItemsDefaultClosure4x3x1 :
    Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(nullKey: Any?): Nothing? {
        return null
    }
}
