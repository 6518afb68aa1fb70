/*
 * Holds two shared composable lambdas in static fields so each is built once. lambda_2 draws a
 * Material 3 Surface, and the Surface's content is lambda_1, which renders the supported-device
 * list view with mock data. The static initializer sets INSTANCE and both fields before any getter
 * can run. SupportedDeviceListSurfaceLambda reads lambda_1 through INSTANCE each time it composes.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$SupportedDeviceListComposeKt {
   @NotNull
   public static final ComposableSingletons$SupportedDeviceListComposeKt INSTANCE;
   @NotNull
   public static Function2<Composer, Integer, Unit> lambda_1;
   @NotNull
   public static Function2<Composer, Integer, Unit> lambda_2;

   @NotNull
   public final Function2<Composer, Integer, Unit> getLambda_1$app_googleRelease() {
      return lambda_1;
   }

   @NotNull
   public final Function2<Composer, Integer, Unit> getLambda_2$app_googleRelease() {
      return lambda_2;
   }

   static {
      INSTANCE = new ComposableSingletons$SupportedDeviceListComposeKt();
      lambda_1 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(1091897832, false, SupportedDeviceListPreviewLambda.INSTANCE);
      lambda_2 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1601524829, false, SupportedDeviceListSurfaceLambda.INSTANCE);
   }
}
