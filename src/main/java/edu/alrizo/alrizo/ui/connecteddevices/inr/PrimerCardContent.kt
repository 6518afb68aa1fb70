/*
 * Draws a PrimerCard for an optional INRPrimerModel, as a composable body that takes a Composer
 * and change flags. invoke first lets Compose skip the group when nothing changed. Otherwise it
 * wraps the drawing in optional trace events and shows the card only when a model is present.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import edu.alrizo.alrizo.ui.connecteddevices.inr.models.INRPrimerModel

class PrimerCardContent(
    val model: INRPrimerModel?
) : Function2<Composer, Int, Unit> {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override operator fun invoke(composer: Composer, i: Int) {
        // The low two bits of i hold change state; 2 while the composer is skipping means inputs
        // are unchanged, so earlier output is reused.
        if ((i and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // Start and end both check isTraceInProgress, so each traced start gets its
                // matching end.
                traceEventStart(
                    909512225,
                    i,
                    -1,
                    "edu.alrizo.alrizo.ui.connecteddevices.inr.INRPrimerComposable.<anonymous>.<anonymous> (INRPrimerComposable.kt:47)"
                )
            }
            // The card is only shown once a primer model is available
            if (model != null) {
                // Passes 0 as PrimerCard's change flags.
                PrimerCard(model, composer, 0)
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
