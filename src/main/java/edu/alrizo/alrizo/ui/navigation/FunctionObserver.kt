package edu.alrizo.alrizo.ui.navigation

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Allows us to convert a function into an observer for use with view models.
 * Two such observers are equal when they wrap the same function.
 */
class FunctionObserver(val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // Any observer that also exposes a function delegate compares by that delegate, so a
        // lambda wrapped twice still matches for removal.
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    /**
     * Hashes the wrapped function so equal observers land in the same bucket, keeping the equals
     * contract.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
