/*
 * Exposes launchAppIntent of one bound view model as a Function1 over a nullable Intent,
 * forwarding each call to the stored receiver.
 */
package edu.alrizo.alrizo.ui.navigation

import android.content.Intent
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [MainNavigationViewModel.launchAppIntent].
 */
internal class MainNavigationViewModelHelperParamsClosure2x6(viewModel: Any?) :
    FunctionReferenceImpl(1, viewModel, MainNavigationViewModel::class.java,
        "launchAppIntent","launchAppIntent\$app_googleRelease(Landroid/content/Intent;)V", 0),
    Function1<Intent?, Unit> {

    /**
     * A null intent is passed through unchanged.
     */
    override fun invoke(intent: Intent?) {
        (receiver as MainNavigationViewModel).launchAppIntent(intent)
    }
}
