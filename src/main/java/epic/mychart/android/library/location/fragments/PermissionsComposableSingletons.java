/*
 * Holds one shared two-argument composable lambda for the permissions screen, built once at class
 * load from PermissionsPlaceholderLambda.INSTANCE under a fixed key and returned by its getter.
 */
package epic.mychart.android.library.location.fragments;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class PermissionsComposableSingletons {
   public static final PermissionsComposableSingletons INSTANCE = new PermissionsComposableSingletons();
   public static Function2 onboardingPermissionsLambda = ComposableLambdaKt.composableLambdaInstance(1090400473, false, PermissionsPlaceholderLambda.INSTANCE);

   public final Function2 getOnboardingPermissionsLambda() {
      return onboardingPermissionsLambda;
   }
}
