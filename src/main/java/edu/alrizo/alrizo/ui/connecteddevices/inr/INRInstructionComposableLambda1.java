/*
 * Composable body for lambda_1 of ComposableSingletons$INRInstructionComposableKt. It draws
 * INREncryptionCard from the static INR page model, with trace events around it when tracing is
 * on.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class INRInstructionComposableLambda1 implements Function2 {
    public static final INRInstructionComposableLambda1 INSTANCE = new INRInstructionComposableLambda1();

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int $changed) {
        // When the low two bits of $changed equal 2 and the composer allows skipping, the group
        // keeps its previous output and nothing is redrawn.
        if ((($changed & 3) == 2) && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1301628327, $changed, -1, "edu.alrizo.alrizo.ui.connecteddevices.inr.ComposableSingletons$INRInstructionComposableKt.lambda-1.<anonymous> (INRInstructionComposable.kt:90)");
        }
        // The page model is read from INRViewModel's companion on every run, so the card shows
        // whatever model it holds at recomposition time.
        INRInstructionComposableKt.INREncryptionCard(INRViewModel.Companion.getPageModel(), composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
