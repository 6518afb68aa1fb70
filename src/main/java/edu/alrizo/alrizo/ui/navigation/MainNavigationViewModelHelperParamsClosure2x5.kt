/*
 * Exposes launchExternalUri of one bound view model as a three-argument function, with arity 3 in
 * the super call matching Function3 and the three parameters of the target.
 */
package edu.alrizo.alrizo.ui.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [MainNavigationViewModel.launchExternalUri].
 */
internal class MainNavigationViewModelHelperParamsClosure2x5(viewModel: Any?) :
    FunctionReferenceImpl(3, viewModel, MainNavigationViewModel::class.java,
        "launchExternalUri",
        "launchExternalUri\$app_googleRelease(Ljava/lang/String;ZLjava/lang/String;)V", 0),
    Function3<String?, Boolean, String, Unit> {

    /**
     * Only uri may be null.
     */
    override fun invoke(uri: String?, isExternal: Boolean, intentAction: String) {
        (receiver as MainNavigationViewModel).launchExternalUri(uri, isExternal, intentAction)
    }
}
