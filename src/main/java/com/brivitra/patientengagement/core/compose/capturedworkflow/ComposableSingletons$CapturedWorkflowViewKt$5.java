/*
 * Header slot lambda that draws the beaker drawable through BasicHeaderImageView and ignores its
 * Boolean argument. The boxed invoke unboxes the Boolean and Integer and forwards them to the
 * primitive invoke, which skips or draws. Its INSTANCE becomes lambda_5 in the
 * CapturedWorkflowView holder, and its trace key matches that registration.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.brivitra.patientengagement.core.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

final class ComposableSingletons$CapturedWorkflowViewKt$5 implements Function3<Boolean, Composer, Integer, Unit> {
    public static final ComposableSingletons$CapturedWorkflowViewKt$5 INSTANCE = new ComposableSingletons$CapturedWorkflowViewKt$5();

    @Override
    public Unit invoke(Boolean it, Composer $composer, Integer $changed) {
        invoke(it.booleanValue(), $composer, $changed.intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(boolean it, Composer $composer, int $changed) {
        // As in the other header lambda that ignores its Boolean, mask 17 tests only bit 0 and bit
        // 4. A value of 16 with a skipping composer skips the group.
        if (($changed & 17) != 16 || !$composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1368713706, $changed, -1, "com.brivitra.patientengagement.core.compose.capturedworkflow.ComposableSingletons$CapturedWorkflowViewKt.lambda-5.<anonymous> (CapturedWorkflowView.kt:146)");
            }
            // Flags 0 pass no change information, so BasicHeaderImageView compares the drawable id
            // itself.
            BasicHeaderImageViewKt.BasicHeaderImageView(R.drawable.beaker, $composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        $composer.skipToGroupEnd();
    }
}
