/*
 * Holds the INR instruction screen's two composable lambdas as static singletons, so each is built
 * once and then reused. lambda_1 draws the INR encryption card from the page model through
 * INRInstructionComposableLambda1. lambda_2 shows lambda_1 inside a Material3 Surface through
 * INRInstructionComposableLambda2.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$INRInstructionComposableKt {
    @NotNull
    public static final ComposableSingletons$INRInstructionComposableKt INSTANCE = new ComposableSingletons$INRInstructionComposableKt();

    @NotNull
    public static Function2<Composer, Integer, Unit> lambda_1 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1301628327, false, INRInstructionComposableLambda1.INSTANCE);

    /**
     * lambda_2 reads lambda_1 through the getter only when it is invoked, so the order of these
     * two fields does not matter.
     */
    @NotNull
    public static Function2<Composer, Integer, Unit> lambda_2 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(1268331028, false, INRInstructionComposableLambda2.INSTANCE);

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda_1$app_googleRelease() {
        return lambda_1;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda_2$app_googleRelease() {
        return lambda_2;
    }
}
