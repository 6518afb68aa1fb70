/*
 * Function object that ignores its argument and always returns null.
 */
package com.brivitra.patientengagement.onboarding.views

// Lambda function.
internal class NoOpResultLambda: (Any?) -> Nothing? {
    override fun invoke(ignored: Any?): Nothing? {
        return null
    }
}
