/*
 * Renders the preview content for the device list by drawing SupportedDeviceListComposeView with
 * the view model companion's mock data, with trace events around it when tracing is on.
 * ComposableSingletons$SupportedDeviceListComposeKt holds it as lambda_1, and
 * SupportedDeviceListSurfaceLambda uses it as its Surface content.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SupportedDeviceListPreviewLambda implements Function2{
   public static final SupportedDeviceListPreviewLambda INSTANCE = new SupportedDeviceListPreviewLambda();

   @ComposableTarget(
      applier = "androidx.compose.ui.UiComposable"
   )
   @Composable
   public final void invoke(Composer $composer, int changed) {
      // The body runs unless the low two bits of changed equal 2 and the composer allows skipping;
      // for example, changed = 2 with skipping on jumps to the group end and draws nothing.
      if ((changed & 3) != 2 || !$composer.getSkipping()) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1091897832, changed, -1, "edu.alrizo.alrizo.ui.connecteddevices.devicelist.ComposableSingletons$SupportedDeviceListComposeKt.lambda-1.<anonymous> (SupportedDeviceListCompose.kt:185)");
         }

         SupportedDeviceListComposeKt.SupportedDeviceListComposeView(SupportedDeviceListViewModel.Companion.getMockData(), $composer, 0);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }

      } else {
         $composer.skipToGroupEnd();
      }
   }

   @Override
   public Object invoke(Object composer, Object changed) {
      this.invoke((Composer)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }
}
