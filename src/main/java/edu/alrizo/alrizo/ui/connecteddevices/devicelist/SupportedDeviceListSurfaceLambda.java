/*
 * Composes a Material 3 Surface with default arguments, whose content is the preview lambda, so
 * the device list is drawn on a themed surface. ComposableSingletons$SupportedDeviceListComposeKt
 * stores this as lambda_2, which gives the chain Surface, then list view with mock data.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist;

import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SupportedDeviceListSurfaceLambda implements Function2{
   public static final SupportedDeviceListSurfaceLambda INSTANCE = new SupportedDeviceListSurfaceLambda();

   @ComposableTarget(
      applier = "androidx.compose.ui.UiComposable"
   )
   @Composable
   public final void invoke(Composer $composer, int changed) {
      // Uses the same skip rule as the preview lambda: skip only when (changed & 3) == 2 and the
      // composer is skipping.
      if ((changed & 3) != 2 || !$composer.getSkipping()) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1601524829, changed, -1, "edu.alrizo.alrizo.ui.connecteddevices.devicelist.ComposableSingletons$SupportedDeviceListComposeKt.lambda-2.<anonymous> (SupportedDeviceListCompose.kt:184)");
         }

         // The content lambda is read through INSTANCE at each composition, so it relies on that
         // class's static initializer having finished.
         SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0F, 0.0F, null, ComposableSingletons$SupportedDeviceListComposeKt.INSTANCE.getLambda_1$app_googleRelease(), $composer, 12582912, 127);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }

      } else {
         $composer.skipToGroupEnd();
      }
   }

   @Override
   public Object invoke(Object composer, Object changed) {
      // The generic overload unboxes changed, which must be a Number, and always returns
      // Unit.INSTANCE.
      this.invoke((Composer)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }
}
