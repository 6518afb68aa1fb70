/*
 * Holds eight shared composable wrappers: three header lambdas taking a Boolean (lambda_1,
 * lambda_3, lambda_5) and five body lambdas showing the same BasicBodyView text. Each field is
 * built once during static initialization by composableLambdaInstance, using the key its wrapped
 * lambda also traces with and tracked set to false. Getters read the current field values, so
 * reassigning a public static field changes what later callers receive.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$CapturedWorkflowViewKt {
    @NotNull
    public static final ComposableSingletons$CapturedWorkflowViewKt INSTANCE = new ComposableSingletons$CapturedWorkflowViewKt();
    /**
     * Header lambda that draws the hospital-building image without clipping; key -2018218123.
     */
    @NotNull
    public static Function3<Boolean, Composer, Integer, Unit> lambda_1 = (Function3<Boolean, Composer, Integer, Unit>) (Function3) ComposableLambdaKt.composableLambdaInstance(-2018218123, false, ComposableSingletons$CapturedWorkflowViewKt$1.INSTANCE);
    /**
     * Body lambda; every body lambda here passes identical arguments but keeps its own key, so
     * each forms a distinct group.
     */
    @NotNull
    public static Function2<Composer, Integer, Unit> lambda_2 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-2134622168, false, ComposableSingletons$CapturedWorkflowViewKt$2.INSTANCE);
    /**
     * Header lambda that forwards its Boolean to ClipHeaderImageView together with the
     * hospital-building image.
     */
    @NotNull
    public static Function3<Boolean, Composer, Integer, Unit> lambda_3 = (Function3<Boolean, Composer, Integer, Unit>) (Function3) ComposableLambdaKt.composableLambdaInstance(-189568810, false, ComposableSingletons$CapturedWorkflowViewKt$3.INSTANCE);
    @NotNull
    public static Function2<Composer, Integer, Unit> lambda_4 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(330037443, false, ComposableSingletons$CapturedWorkflowViewKt$4.INSTANCE);
    /**
     * Header lambda that draws the beaker image; like lambda_1, it ignores its Boolean.
     */
    @NotNull
    public static Function3<Boolean, Composer, Integer, Unit> lambda_5 = (Function3<Boolean, Composer, Integer, Unit>) (Function3) ComposableLambdaKt.composableLambdaInstance(-1368713706, false, ComposableSingletons$CapturedWorkflowViewKt$5.INSTANCE);
    @NotNull
    public static Function2<Composer, Integer, Unit> lambda_6 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-243310909, false, ComposableSingletons$CapturedWorkflowViewKt$6.INSTANCE);
    /**
     * Body lambda with key 1786494966; its content matches lambda_2, lambda_4, lambda_6 and
     * lambda_8.
     */
    @NotNull
    public static Function2<Composer, Integer, Unit> lambda_7 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(1786494966, false, ComposableSingletons$CapturedWorkflowViewKt$7.INSTANCE);
    @NotNull
    public static Function2<Composer, Integer, Unit> lambda_8 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1163390063, false, ComposableSingletons$CapturedWorkflowViewKt$8.INSTANCE);

    /**
     * Each getter returns the field as it is, with no lazy creation; the wrapper exists from class
     * initialization on.
     */
    @NotNull
    public final Function3<Boolean, Composer, Integer, Unit> getLambda_1$PECore_mmfcmRelease() {
        return lambda_1;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda_2$PECore_mmfcmRelease() {
        return lambda_2;
    }

    @NotNull
    public final Function3<Boolean, Composer, Integer, Unit> getLambda_3$PECore_mmfcmRelease() {
        return lambda_3;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda_4$PECore_mmfcmRelease() {
        return lambda_4;
    }

    @NotNull
    public final Function3<Boolean, Composer, Integer, Unit> getLambda_5$PECore_mmfcmRelease() {
        return lambda_5;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda_6$PECore_mmfcmRelease() {
        return lambda_6;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda_7$PECore_mmfcmRelease() {
        return lambda_7;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda_8$PECore_mmfcmRelease() {
        return lambda_8;
    }
}
