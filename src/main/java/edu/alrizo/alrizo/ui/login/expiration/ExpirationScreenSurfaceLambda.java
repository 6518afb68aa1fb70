/*
 * Supplies the outer layer of the expiration screen. When composed, it calls the Material 3
 * Surface with lambda_1 from ComposableSingletons as its content, so the screen content from
 * ExpirationScreenContentLambda is drawn on a Surface. The untyped invoke unboxes the change flags
 * and delegates to the typed invoke.
 */
package edu.alrizo.alrizo.ui.login.expiration;

import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Wraps the expiration screen content in a default Surface.
public final class ExpirationScreenSurfaceLambda implements Function2 {
    public static final ExpirationScreenSurfaceLambda INSTANCE = new ExpirationScreenSurfaceLambda();
    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer)composer, ((Number)changed).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(
            applier = "androidx.compose.ui.UiComposable"
    )
    public final void invoke(Composer $composer, int $changed) {
        // Uses the same skip rule as the content lambda: when the low change bits are 2 and the
        // composer is skipping, the Surface is not composed again.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1483780019, $changed, -1, "edu.alrizo.alrizo.ui.login.expiration.ComposableSingletons$ExpirationScreenComposableKt.lambda-2.<anonymous> (ExpirationScreenComposable.kt:106)");
            }

            // Reads the content through the getter at call time, so every composition passes the
            // same lambda_1 instance to Surface.
            SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0F, 0.0F, null, ComposableSingletons$ExpirationScreenComposableKt.INSTANCE.getLambda_1$app_googleRelease(), $composer, 12582912, 127);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        }
    }


}
