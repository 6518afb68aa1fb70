/*
 * Draws a PrimerCard on the same skip and trace path as PrimerCardContent. Here the model is
 * non-null, so the card is drawn on every pass that is not skipped.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import edu.alrizo.alrizo.ui.connecteddevices.inr.models.INRPrimerModel

class PrimerCardPreviewContent(
    val model: INRPrimerModel
) : Function2<Composer, Int, Unit> {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override operator fun invoke(composer: Composer, i: Int) {
        // A value of 2 in the low two bits, while skipping, means unchanged input, so the group's
        // previous output stays.
        if ((i and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // Only emitted while tracing; the matching end below uses the same check.
                traceEventStart(
                    1793769482,
                    i,
                    -1,
                    "edu.alrizo.alrizo.ui.connecteddevices.inr.INRPrimerComposablePreview.<anonymous>.<anonymous> (INRPrimerComposable.kt:267)"
                )
            }
            // No null check, because the model's type is non-null.
            PrimerCard(model, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
