/*
 * Wraps one view model as a Function1 over NavTabPathBundleModel, so callers holding only a
 * function value can start that model's navigation, and the receiver is fixed when the wrapper is
 * built.
 */
package edu.alrizo.alrizo.ui.navigation

import edu.alrizo.alrizo.utility.navigation.NavTabPathBundleModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [MainNavigationViewModel.launchTabPathBundleNavigation].
 */
internal class MainNavigationViewModelHelperParamsClosure2x4(viewModel: Any?) :
    FunctionReferenceImpl(1, viewModel, MainNavigationViewModel::class.java,
        "launchTabPathBundleNavigation",
        "launchTabPathBundleNavigation(Ledu/alrizo/alrizo/utility/navigation/NavTabPathBundleModel;)V", 0),
    Function1<NavTabPathBundleModel, Unit> {

    /**
     * The bundle goes to navigateToTabThenPath.
     */
    override fun invoke(navigationPathBundleModel: NavTabPathBundleModel) {
        (receiver as MainNavigationViewModel).navigateToTabThenPath(navigationPathBundleModel)
    }
}
