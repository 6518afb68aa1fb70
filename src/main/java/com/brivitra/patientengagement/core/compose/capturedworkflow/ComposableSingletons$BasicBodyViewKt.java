/*
 * Holds one shared composable wrapper around the empty BasicBodyView lambda. It is built once
 * during static initialization so every composition reuses it, and it is exposed through a getter.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$BasicBodyViewKt {
    @NotNull
    public static final ComposableSingletons$BasicBodyViewKt INSTANCE = new ComposableSingletons$BasicBodyViewKt();
    /**
     * Key -1118392647 matches the trace key inside the wrapped lambda; false is the tracked
     * argument.
     */
    @NotNull
    public static Function2<Composer, Integer, Unit> lambda_1 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1118392647, false, ComposableSingletons$BasicBodyViewKt$1.INSTANCE);

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda_1$PECore_mmfcmRelease() {
        return lambda_1;
    }
}
