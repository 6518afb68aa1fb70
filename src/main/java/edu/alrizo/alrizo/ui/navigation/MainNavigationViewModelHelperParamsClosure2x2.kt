/*
 * Exposes launchPath of one bound view model as a Function1, with arity 1 matching its single
 * string parameter.
 */
package edu.alrizo.alrizo.ui.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [MainNavigationViewModel.launchPath].
 */
internal class MainNavigationViewModelHelperParamsClosure2x2(viewModel: Any?) :
    FunctionReferenceImpl(1, viewModel, MainNavigationViewModel::class.java,
        "launchPath", "launchPath\$app_googleRelease(Ljava/lang/String;)V", 0),
    Function1<String?, Unit> {

    /**
     * A null path is forwarded unchanged to launchPath.
     */
    override fun invoke(path: String?) {
        (receiver as MainNavigationViewModel).launchPath(path)
    }
}
