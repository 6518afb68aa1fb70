/*
 * Holds the shared composable lambda that draws the inline alert close icon. It wraps
 * CloseIconLambda.INSTANCE under the same key 69070189 that the lambda uses when tracing, and the
 * getter returns that field.
 */
package edu.alrizo.alrizo.ui.alertsinline;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$AlertsInlineComposableKt {
    @NotNull
    public static final ComposableSingletons$AlertsInlineComposableKt INSTANCE = new ComposableSingletons$AlertsInlineComposableKt();

    /**
     * Created once when the class loads, so every caller of the getter receives the same lambda
     * instance.
     */
    @NotNull
    public static Function2<Composer, Integer, Unit> lambda_1 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(69070189, false, CloseIconLambda.INSTANCE);

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda_1$app_googleRelease() {
        return lambda_1;
    }
}
