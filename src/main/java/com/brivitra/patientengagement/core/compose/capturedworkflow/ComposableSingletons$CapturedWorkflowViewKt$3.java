/*
 * Header slot lambda that draws the hospital-building drawable through ClipHeaderImageView and
 * passes its Boolean on. It first works out whether the Boolean changed, then skips or renders,
 * and hands that change state to the callee.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.brivitra.patientengagement.core.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

final class ComposableSingletons$CapturedWorkflowViewKt$3 implements Function3<Boolean, Composer, Integer, Unit> {
    public static final ComposableSingletons$CapturedWorkflowViewKt$3 INSTANCE = new ComposableSingletons$CapturedWorkflowViewKt$3();

    @Override
    public Unit invoke(Boolean it, Composer composer, Integer $changed) {
        invoke(it.booleanValue(), composer, $changed.intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(boolean it, Composer composer, int $changed) {
        int $dirty = $changed;
        // When bits 1-2 are zero the caller sent no change information for it, so the composer
        // compares the value itself: 4 means changed, 2 means same.
        if (($dirty & 6) == 0) {
            int $dirty4;
            if (composer.changed(it)) {
                $dirty4 = 4;
            } else {
                $dirty4 = 2;
            }
            $dirty |= $dirty4;
        }
        // Mask 19 covers bit 0, the Boolean's slot and bit 4. For example, flags 16 with the
        // Boolean unchanged give 18, so a skipping composer skips.
        if (($dirty & 19) != 18 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                int $dirty3 = $dirty;
                ComposerKt.traceEventStart(-189568810, $dirty3, -1, "com.brivitra.patientengagement.core.compose.capturedworkflow.ComposableSingletons$CapturedWorkflowViewKt.lambda-3.<anonymous> (CapturedWorkflowView.kt:107)");
            }
            // Shifting left by 3 and masking with 112 moves the Boolean's slot into the callee's
            // second slot: 18 becomes 144, then 16.
            ClipHeaderImageViewKt.ClipHeaderImageView(R.drawable.wp_globe_hospitalbuilding, it, composer, ($dirty << 3) & 112);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
