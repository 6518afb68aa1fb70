/*
 * Wraps the consent modal content in a Material 3 Surface and serves as the body of lambda_2. The
 * untyped invoke converts its arguments and delegates to the typed invoke. The typed invoke
 * fetches lambda_1 from the singleton holder and passes it as the Surface content, with null and
 * zero for the other Surface arguments.
 */
package edu.alrizo.alrizo.ui.gdpr;

import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ConsentModalSurfaceLambda implements Function2 {
    public static final ConsentModalSurfaceLambda INSTANCE = new ConsentModalSurfaceLambda();

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer $composer, int $changed) {
        // This uses the same skip rule as the content lambda: when $changed reports no change and
        // the composer is skipping, the Surface is not redrawn.
        if (($changed & 3) != 2 || !$composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-321588312, $changed, -1, "edu.alrizo.alrizo.ui.gdpr.ComposableSingletons$GDPRConsentModalComposableKt.lambda-2.<anonymous> (GDPRConsentModalComposable.kt:143)");
            }
            // lambda_1 is read through the getter on each composition rather than captured, so the
            // Surface always receives the one shared instance.
            SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0f, 0.0f, null, ComposableSingletons$GDPRConsentModalComposableKt.INSTANCE.getLambda_1$app_googleRelease(), $composer, 12582912, 127);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
    }
}
