/*
 * Exposes isErrorState of one bound view model as a mutable property reference that reads and
 * writes it through get and set.
 */
package edu.alrizo.alrizo.ui.navigation

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound mutable reference to [MainNavigationViewModel.isErrorState].
 */
internal class MainNavigationViewModelHelperParamsClosure2x9(viewModel: Any?) :
    MutablePropertyReference0Impl(viewModel, MainNavigationViewModel::class.java,
        "isErrorState","isErrorState()Z", 0) {

    override fun get(): Any? {
        return (receiver as MainNavigationViewModel).isErrorState
    }

    /**
     * Anything other than a Boolean fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as MainNavigationViewModel).isErrorState = value as Boolean
    }
}
