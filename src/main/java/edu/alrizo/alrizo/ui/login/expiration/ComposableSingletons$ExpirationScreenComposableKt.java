/*
 * Holds two shared composable lambdas for the expiration screen as static singletons. lambda_1
 * draws the screen content through ExpirationScreenContentLambda, and lambda_2 draws a Surface
 * whose content is lambda_1. Callers reach them through the getters on INSTANCE.
 */
package edu.alrizo.alrizo.ui.login.expiration;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$ExpirationScreenComposableKt {
    @NotNull
    public static final ComposableSingletons$ExpirationScreenComposableKt INSTANCE = new ComposableSingletons$ExpirationScreenComposableKt();
    @NotNull
    public static Function2<Composer, Integer, Unit> lambda_1 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(724096462, false, ExpirationScreenContentLambda.INSTANCE);
    @NotNull
    public static Function2<Composer, Integer, Unit> lambda_2 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(1483780019, false, ExpirationScreenSurfaceLambda.INSTANCE);

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda_1$app_googleRelease() {
        return lambda_1;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda_2$app_googleRelease() {
        return lambda_2;
    }
}
