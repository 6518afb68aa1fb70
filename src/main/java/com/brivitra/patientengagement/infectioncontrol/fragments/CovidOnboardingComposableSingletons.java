/*
 * Holds one shared composable lambda that draws the onboarding header image, built once in a
 * static field and handed out through the getter.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function3;

/**
 * Class to maintain composable lambda states.
 */

public final class CovidOnboardingComposableSingletons {

    public static final CovidOnboardingComposableSingletons instance = new CovidOnboardingComposableSingletons();

    /**
     * Uses the same key that HeaderImageLambda passes when it starts a trace event.
     */
    public static Function3 headerImageLambda = ComposableLambdaKt.composableLambdaInstance(-14068531,
            false, HeaderImageLambda.instance);

    public final Function3 getHeaderImageLambda() {
        return headerImageLambda;
    }

}
