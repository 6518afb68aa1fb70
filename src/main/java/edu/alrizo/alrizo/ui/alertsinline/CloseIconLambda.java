/*
 * Draws the close icon for inline alerts as a composable. It shows the filled Close vector with
 * the description "Close", tinted with the theme's primary text color, in a 48dp box with 5dp
 * inner padding. The body returns early when the composer allows skipping, and the vector is
 * remembered across recompositions. Tracing brackets the body when a trace is in progress. One
 * shared INSTANCE is wrapped by ComposableSingletons$AlertsInlineComposableKt.
 */
package edu.alrizo.alrizo.ui.alertsinline;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.CloseKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.unit.Dp;

import edu.alrizo.alrizo.theme.ThemeKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CloseIconLambda implements Function2 {
    public static final CloseIconLambda INSTANCE = new CloseIconLambda();

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int $changed) {
        // For example, $changed = 6 gives 6 & 3 = 2. If the composer is also skipping, the group
        // is skipped and the body does not run.
        if ((($changed & 3) == 2) && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(69070189, $changed, -1, "edu.alrizo.alrizo.ui.alertsinline.ComposableSingletons$AlertsInlineComposableKt.lambda-1.<anonymous> (AlertsInlineComposable.kt:124)");
        }
        Icons icons = Icons.INSTANCE;
        ImageVector iconCloseButton = CloseKt.getClose(icons.getDefault());
        composer.startReplaceGroup(-421989768);
        // The vector is recomputed only when it differs from the value stored last time or when
        // nothing is stored yet. Otherwise the remembered vector is reused.
        boolean changed = composer.changed(iconCloseButton);
        Object remembered = composer.rememberedValue();
        if (changed || remembered == Composer.Companion_2.getEmpty()) {
            remembered = CloseKt.getClose(icons.getDefault());
            composer.updateRememberedValue(remembered);
        }
        ImageVector vector = (ImageVector) remembered;
        composer.endReplaceGroup();
        long textPrimaryColor = ThemeKt.getMds(MaterialTheme.INSTANCE, composer, MaterialTheme.$stable).getTextPrimary_0d7_KjU();
        // Padding is applied inside the 48dp size, so the icon is drawn in 48 − 2 × 5 = 38dp while
        // the outer box stays 48dp.
        IconKt.Icon_ww6aTOc(vector, "Close",
                PaddingKt.padding_3ABfNKs(SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(48)),
                        Dp.constructor_impl(5)), textPrimaryColor, composer, 432, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
