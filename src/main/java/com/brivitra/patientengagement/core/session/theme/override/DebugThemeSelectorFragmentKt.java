/*
 * Renders a design-time preview of the debug theme selector using a fixed list of placeholder
 * themes. The preview creates a DebugThemeSelectorFragment, passes it the names through
 * setPreviewThemeList, then draws its FragmentContent into the same Composer, all inside one
 * Compose restart group.
 */
package com.brivitra.patientengagement.core.session.theme.override;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.tooling.preview.Preview;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public final class DebugThemeSelectorFragmentKt {
    @Composable
    @Preview
    private static final void DebugThemeSelectionViewPreview(Composer composer, int changed) {
        Composer restartComposer = composer.startRestartGroup(-1379961458);
        // A changed value of zero means no inputs changed, so when the composer allows skipping,
        // the body is not drawn again.
        if (changed == 0 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1379961458, changed, -1,
                        "com.brivitra.patientengagement.core.session.theme.override.DebugThemeSelectionViewPreview (DebugThemeSelectorFragment.kt:242)");
            }
            // Twenty names are built; i runs from 0 to 19, which gives "Theme 0" through "Theme
            // 19".
            List<String> previewNames = new ArrayList<>();
            for (int i = 0; i < 20; i++) {
                previewNames.add("Theme " + i);
            }
            DebugThemeSelectorFragment fragment = new DebugThemeSelectorFragment();
            fragment.setPreviewThemeList(previewNames);
            fragment.FragmentContent(restartComposer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = restartComposer.endRestartGroup();
        if (scope != null) {
            // Re-run this preview when the scope is recomposed
            scope.updateScope((nextComposer, force) -> {
                // ORing 1 into changed makes it non-zero, so the re-run fails the skip test above
                // and always redraws.
                DebugThemeSelectionViewPreview(nextComposer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            });
        }
    }
}
