/*
 * Composable body for lambda_2 of ComposableSingletons$INRInstructionComposableKt. It places the
 * shared lambda_1 content, the INR encryption card, inside a Material3 Surface, with trace events
 * around it when tracing is on.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr;

import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class INRInstructionComposableLambda2 implements Function2 {
    public static final INRInstructionComposableLambda2 INSTANCE = new INRInstructionComposableLambda2();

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
            ComposerKt.traceEventStart(1268331028, $changed, -1, "edu.alrizo.alrizo.ui.connecteddevices.inr.ComposableSingletons$INRInstructionComposableKt.lambda-2.<anonymous> (INRInstructionComposable.kt:89)");
        }
        // The content comes from the singleton getter, so every composition passes the same lambda
        // instance to the Surface.
        Function2 content = ComposableSingletons$INRInstructionComposableKt.INSTANCE.getLambda_1$app_googleRelease();
        // Only the content argument carries a value here; every other leading argument is passed
        // as null or zero.
        SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0f, 0.0f, null, content, composer, 12582912, 127);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
