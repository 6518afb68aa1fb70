/*
 * Exposes updateHomeScreen of one bound view model as a no-argument Function0, with arity 0 in the
 * super call, and each invoke makes one update call.
 */
package edu.alrizo.alrizo.ui.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [MainNavigationViewModel.updateHomeScreen].
 */
internal class MainNavigationViewModelHelperParamsClosure2x7(viewModel: Any?) :
    FunctionReferenceImpl(0, viewModel, MainNavigationViewModel::class.java,
        "updateHomeScreen","updateHomeScreen\$app_googleRelease()V", 0),
    Function0<Unit> {

    override fun invoke() {
        (receiver as MainNavigationViewModel).updateHomeScreen()
    }
}
