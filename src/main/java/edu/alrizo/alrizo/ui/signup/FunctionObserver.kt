/*
 * Lets a plain function act as an Observer; equality and hashing go through the wrapped function,
 * so two wrappers of the same function count as one observer.
 */
package edu.alrizo.alrizo.ui.signup

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/** Adapts a Kotlin function to an [Observer]; equality follows the wrapped function. */
class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(update: T) {
        function(update)
    }

    override fun equals(other: Any?): Boolean {
        // Only an object that is both an Observer and a FunctionAdapter can match.
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> = function
}
