/*
 * Bundles one fun fact with its layout inputs as a callable composable, so each invocation renders
 * FunFactView from the stored values.
 */
package com.brivitra.patientengagement.homepage.header

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Constraints
import com.brivitra.patientengagement.homepage.header.webservice.FunFact

internal class FunFactItemLambda(
    private val fact: FunFact,
    private val constraints: Constraints,
    private val focusRequester: FocusRequester,
    private val viewModel: FunFactsViewModel,
    private val topPadding: Int,
    private val bottomPadding: Int,
    private val state: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // availableHeight is read from the view model on each call rather than captured at
        // construction, so later updates reach the next composition.
        FunFactView(
            fact,
            constraints,
            focusRequester,
            readBooleanStateWrapper(state),
            viewModel,
            topPadding,
            bottomPadding,
            viewModel.availableHeight
        )
    }
}
