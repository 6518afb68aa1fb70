/*
 * Draws the expiration screen's content during composition. It takes the restart callback from the
 * composer's remember slot, creating it only when the slot is still empty, and then calls
 * ExpirationScreenComposable with fixed title, message, button label and logo texts plus that
 * callback. The untyped invoke unboxes the change flags and forwards them to the typed invoke,
 * which is the body ComposableSingletons wraps as lambda_1.
 */
package edu.alrizo.alrizo.ui.login.expiration;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Expiration screen with fixed texts and a remembered no-op restart action.
public final class ExpirationScreenContentLambda implements Function2 {
    public static final ExpirationScreenContentLambda INSTANCE = new ExpirationScreenContentLambda();
    @Override
    public Object invoke(Object composer, Object changed) {
        // The flags arrive boxed. Casting to Number lets any numeric box be unboxed.
        invoke((Composer)composer, ((Number)changed).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(
            applier = "androidx.compose.ui.UiComposable"
    )
    public final void invoke(Composer $composer, int $changed) {
        // When the low two change bits equal 2 and the composer reports it is skipping, the body
        // is not run and the output from the last composition stays in place.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(724096462, $changed, -1, "edu.alrizo.alrizo.ui.login.expiration.ComposableSingletons$ExpirationScreenComposableKt.lambda-1.<anonymous> (ExpirationScreenComposable.kt:107)");
            }

            // The replace group brackets the remembered slot so that it keeps a stable position
            // across recompositions.
            $composer.startReplaceGroup(2099967730);
            Object rememberedCallback = $composer.rememberedValue();
            // Empty marks a slot that has never been written. After the first composition the
            // stored callback is reused, and because it is the same object, the child composable
            // sees no change in its argument.
            if (rememberedCallback == Composer.Companion_2.getEmpty()) {
                rememberedCallback = (Function0<Unit>) () -> onRestartSession();
                $composer.updateRememberedValue(rememberedCallback);
            }
            Function0 onRestart = (Function0) rememberedCallback;
            $composer.endReplaceGroup();
            // Passes the remembered callback as the restart action. The last integer is the
            // change-flag value handed down to the child.
            ExpirationScreenComposableKt.ExpirationScreenComposable("Your session has timed out", "Due to inactivity your session has ended.", "Restart session", "Acme Health Logo", onRestart, $composer, 28086);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        }
    }

    public static final Unit onRestartSession() {
        return Unit.INSTANCE;
    }
}
