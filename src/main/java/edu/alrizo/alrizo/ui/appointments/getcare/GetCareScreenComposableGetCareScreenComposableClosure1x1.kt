/*
 * Supplies the body of the get-care screen by reading the current option list from the given State
 * through collectOptions and showing it with GetCareOptionsList. Selections are wired to the view
 * model's onOptionSelect. That reference is kept in the composer and rebuilt only when a different
 * view model instance arrives, so recompositions with the same view model reuse one callback.
 */
package edu.alrizo.alrizo.ui.appointments.getcare

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.reflect.KFunction1

class GetCareScreenComposableGetCareScreenComposableClosure1x1(
    val viewModel: GetCareScreenViewModel,
    val options: State<List<GetCareNavOption>>
) : (Composer?, Int) -> Unit {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(composer: Composer?, changed: Int) {
        // Skips the body when the change bits report no change and the composer allows skipping.
        if (changed and 0x3 == 0x2 && composer!!.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1150126835,
                changed,
                -1,
                "edu.alrizo.alrizo.ui.appointments.getcare.GetCareScreenComposable.<anonymous>.<anonymous> (GetCareScreenComposable.kt:49)"
            )
        }
        val currentOptions = collectOptions(options)
        // Remember the selection callback as long as the view model instance stays the same
        composer!!.startReplaceGroup(-820846952)
        val changedInstance = composer.changedInstance(viewModel)
        var remembered = composer.rememberedValue()
        // Either a new view model instance or an empty first-use slot forces a fresh bound
        // reference to onOptionSelect.
        if (changedInstance || remembered == Composer.Empty) {
            remembered = viewModel::onOptionSelect
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onOptionSelect = remembered as KFunction1<GetCareNavOption, Unit>
        composer.endReplaceGroup()
        GetCareOptionsList(
            currentOptions,
            onOptionSelect,
            composer,
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
