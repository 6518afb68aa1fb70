/*
 * Shows the reading-instruction preview inside a Material 3 Surface, using lambda_1 from
 * ComposableSingletons as the content. It uses the same skip and trace checks as
 * ReadingInstructionPreview, and the Object-typed invoke unboxes and delegates to the typed
 * invoke.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read;

import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ReadingInstructionSurfacePreview implements Function2 {
   public static final ReadingInstructionSurfacePreview INSTANCE = new ReadingInstructionSurfacePreview();

   @Composable
   @ComposableTarget(
      applier = "androidx.compose.ui.UiComposable"
   )
   public final void invoke(Composer composer, int changed) {
      // Skips only for changed values whose low two bits are 2 while the composer is skipping. Any
      // other value, such as 3, recomposes the Surface.
      if (((changed & 3) != 2 || !composer.getSkipping())) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1752958732, changed, -1, "edu.alrizo.alrizo.ui.connecteddevices.read.ComposableSingletons$ReadingInstructionComposeKt.lambda-2.<anonymous> (ReadingInstructionCompose.kt:344)");
         }

         // The leading arguments are all null or zero. The content comes from the singleton
         // getter, so every composition receives the same lambda instance.
         SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0F, 0.0F, null, ComposableSingletons$ReadingInstructionComposeKt.INSTANCE.getLambda_1$app_googleRelease(), composer, 12582912, 127);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
   }

   @Override
   public Object invoke(Object composer, Object changed) {
      this.invoke((Composer)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }
}
