package com.brivitra.patientengagement.core.mychartweb;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.tooling.preview.Preview;

import kotlin.Unit;

/**
 * Compose preview entry point; the group key and the trace name must stay paired with the preview
 * they describe.
 */
public final class PrintOnboardingFragmentKt {
    @Composable
    @Preview
    private static final void PrintOnboardingViewPreview(Composer composer, int changed) {
        // This key identifies the restart group; changing it breaks recomposition matching for the
        // preview.
        Composer restartComposer = composer.startRestartGroup(-254419666);
        // With no changed inputs and skipping allowed, the body is not run again.
        if (changed == 0 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-254419666, changed, -1,
                        "com.brivitra.patientengagement.core.mychartweb.PrintOnboardingViewPreview (PrintOnboardingFragment.kt:103)");
            }
            new PrintOnboardingFragment().FragmentContent(restartComposer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = restartComposer.endRestartGroup();
        if (scope != null) {
            // Registers a lambda so the group can be recomposed later with the same changed flags.
            scope.updateScope((nextComposer, force) -> recomposePrintOnboardingViewPreview(changed, nextComposer, (int) force));
        }
    }

    // Re-runs the preview when its recompose scope is invalidated.
    private static final Unit recomposePrintOnboardingViewPreview(int changed, Composer composer, int force) {
        // OR-ing in 1 marks the call as forced before the flags are updated for the restart.
        PrintOnboardingViewPreview(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}
