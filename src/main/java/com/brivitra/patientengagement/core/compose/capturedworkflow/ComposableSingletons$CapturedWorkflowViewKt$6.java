/*
 * Body slot lambda that renders BasicBodyView with fixed header and content strings. The boxed
 * invoke unboxes the flags for the primitive invoke, which either skips through the composer or
 * renders inside an optional trace section. Its trace key -243310909 is the key lambda_6 uses in
 * the holder.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class ComposableSingletons$CapturedWorkflowViewKt$6 implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$CapturedWorkflowViewKt$6 INSTANCE = new ComposableSingletons$CapturedWorkflowViewKt$6();

    @Override
    public Unit invoke(Composer $composer, Integer $changed) {
        invoke($composer, $changed.intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer $composer, int $changed) {
        // Skipping happens only when the low two bits are exactly 2 and the composer is skipping;
        // otherwise the body renders.
        if (($changed & 3) != 2 || !$composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-243310909, $changed, -1, "com.brivitra.patientengagement.core.compose.capturedworkflow.ComposableSingletons$CapturedWorkflowViewKt.lambda-6.<anonymous> (CapturedWorkflowView.kt:148)");
            }
            // 54 flags both literal strings as static; defaults mask 4, with bit 2 set, selects
            // the third parameter's declared default.
            BasicBodyViewKt.BasicBodyView("Header text", "Content text", null, $composer, 54, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        $composer.skipToGroupEnd();
    }
}
