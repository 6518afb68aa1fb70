/*
 * Packages launchEpicFunction of one view model as a Function1 value that callers can hold and
 * invoke without the view model.
 */
package edu.alrizo.alrizo.ui.navigation

import android.content.Context
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [MainNavigationViewModel.launchEpicFunction].
 */
internal class MainNavigationViewModelHelperParamsClosure2x12(viewModel: Any?) :
    FunctionReferenceImpl(1, viewModel, MainNavigationViewModel::class.java,
        "launchEpicFunction", "launchEpicFunction\$app_googleRelease(Lkotlin/jvm/functions/Function1;)V", 0),
    Function1<Function1<@ParameterName(name = "context") Context, Unit>, Unit> {
    /**
     * The receiver is cast on every call, so a wrong receiver fails here, not when the wrapper is
     * constructed.
     */
    override fun invoke(function: Function1<@ParameterName(name = "context") Context, Unit>) {
        (receiver as MainNavigationViewModel).launchEpicFunction(function)
    }
}
