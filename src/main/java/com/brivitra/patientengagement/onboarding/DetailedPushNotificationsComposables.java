/*
 * Holds one shared composable lambda, created once under a fixed key, that draws the onboarding
 * header through HeaderImageLambda.
 */
package com.brivitra.patientengagement.onboarding;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function3;

public final class DetailedPushNotificationsComposables {

    public static final DetailedPushNotificationsComposables INSTANCE = new DetailedPushNotificationsComposables();

    /**
     * The key matches the one HeaderImageLambda uses for its trace event.
     */
    public static Function3 headerLambda =
        ComposableLambdaKt.composableLambdaInstance(
            -1187129513, false, HeaderImageLambda.INSTANCE
        );

    public final Function3 getHeaderLambda() {
        return headerLambda;
    }
}
