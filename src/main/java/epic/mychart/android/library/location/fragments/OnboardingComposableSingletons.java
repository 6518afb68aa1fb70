/*
 * Holds one shared composable lambda that draws the onboarding header image, created once at class
 * load by wrapping OnboardingHeaderImageLambda.INSTANCE under a fixed key.
 */
package epic.mychart.android.library.location.fragments;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function3;

public final class OnboardingComposableSingletons {
   public static final OnboardingComposableSingletons INSTANCE = new OnboardingComposableSingletons();
   public static Function3 onboardingImageLambda = ComposableLambdaKt.composableLambdaInstance(-22895725, false, OnboardingHeaderImageLambda.INSTANCE);

   public final Function3 getOnboardingImageLambda() {
      return onboardingImageLambda;
   }
}
