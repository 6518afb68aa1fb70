/*
 * Exposes launchPathWithNavProperties of one bound view model as a Function1 over NavProperties,
 * and calling the value forwards the argument to that method on the stored receiver.
 */
package edu.alrizo.alrizo.ui.navigation

import edu.alrizo.alrizo.utility.NavProperties
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [MainNavigationViewModel.launchPathWithNavProperties].
 */
internal class MainNavigationViewModelHelperParamsClosure2x3(viewModel: Any?) :
    FunctionReferenceImpl(1, viewModel, MainNavigationViewModel::class.java,
        "launchPathWithNavProperties",
        "launchPathWithNavProperties\$app_googleRelease(Ledu/alrizo/alrizo/utility/NavProperties;)V", 0),
    Function1<NavProperties, Unit> {

    /**
     * The parameter is non-null, unlike the plain path wrapper.
     */
    override fun invoke(navProperties: NavProperties) {
        (receiver as MainNavigationViewModel).launchPathWithNavProperties(navProperties)
    }
}
