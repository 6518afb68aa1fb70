/*
 * Adapts a one-argument function into a LiveData Observer. Equality and hash depend only on the
 * wrapped function, so two wrappers around the same function count as equal.
 */
package edu.alrizo.alrizo.ui.hardware

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(val function: Function1<Any?, Unit>) : Observer<Any?>,
    FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // Any observer that also exposes a function delegate can match, not only instances of this
        // class.
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return functionDelegate == other.functionDelegate
    }

    override fun hashCode() = functionDelegate.hashCode()

    override fun onChanged(t: Any?) = function.invoke(t)
}
