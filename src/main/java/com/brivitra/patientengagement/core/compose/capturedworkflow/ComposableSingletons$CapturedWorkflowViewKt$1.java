/*
 * Header slot lambda that draws the hospital-building drawable through BasicHeaderImageView and
 * ignores its Boolean. The boxed invoke unboxes its arguments, and a null for either throws. The
 * primitive invoke then either skips or draws inside an optional trace section. Its INSTANCE
 * becomes lambda_1 in the CapturedWorkflowView holder under the same key it traces with.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.brivitra.patientengagement.core.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

final class ComposableSingletons$CapturedWorkflowViewKt$1 implements Function3<Boolean, Composer, Integer, Unit> {
    public static final ComposableSingletons$CapturedWorkflowViewKt$1 INSTANCE = new ComposableSingletons$CapturedWorkflowViewKt$1();

    @Override
    public Unit invoke(Boolean it, Composer $composer, Integer $changed) {
        invoke(it.booleanValue(), $composer, $changed.intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(boolean it, Composer $composer, int $changed) {
        // Mask 17 checks only bit 0 and bit 4, because the unused Boolean's slot is ignored. Flags
        // of exactly 16 with a skipping composer skip the group.
        if (($changed & 17) != 16 || !$composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2018218123, $changed, -1, "com.brivitra.patientengagement.core.compose.capturedworkflow.ComposableSingletons$CapturedWorkflowViewKt.lambda-1.<anonymous> (CapturedWorkflowView.kt:71)");
            }
            // Flags 0 give BasicHeaderImageView no change information, so it decides for itself
            // about the drawable id.
            BasicHeaderImageViewKt.BasicHeaderImageView(R.drawable.wp_globe_hospitalbuilding, $composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        $composer.skipToGroupEnd();
    }
}
