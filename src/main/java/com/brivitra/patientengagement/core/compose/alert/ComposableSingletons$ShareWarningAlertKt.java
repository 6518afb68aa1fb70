/*
 * Holds the share warning text as one composable lambda, built once at class load and read through
 * getLambda_1.
 */
package com.brivitra.patientengagement.core.compose.alert;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$ShareWarningAlertKt {
    @NotNull
    public static final ComposableSingletons$ShareWarningAlertKt INSTANCE;
    @NotNull
    public static Function2<Composer, Integer, Unit> lambda_1;

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda_1$PECore_mmfcmRelease() {
        return lambda_1;
    }

    static {
        INSTANCE = new ComposableSingletons$ShareWarningAlertKt();
        // Wraps the shared body instance under the same key that its trace events use, and false
        // marks the lambda as not tracked.
        lambda_1 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(312927192, false, ComposableSingletons$ShareWarningAlertKt$1.INSTANCE);
    }
}
