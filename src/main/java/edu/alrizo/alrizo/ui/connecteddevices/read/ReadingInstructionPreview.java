/*
 * Renders ReadingInstructionComposeView with the data from the view model's getMockData() as a
 * composable function object. ComposableSingletons wraps it as lambda_1, and the surface preview
 * uses that lambda in turn. The Object-typed invoke unboxes its arguments and delegates to the
 * typed invoke.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ReadingInstructionPreview implements Function2 {
   public static final ReadingInstructionPreview INSTANCE = new ReadingInstructionPreview();

   @Composable
   @ComposableTarget(
      applier = "androidx.compose.ui.UiComposable"
   )
   public final void invoke(Composer composer, int changed) {
      // The body is skipped only when the low two bits of changed equal 2 and the composer is
      // skipping. For example, changed 2 while skipping jumps to the group end, while changed 3 or
      // 0 runs the body.
      if (((changed & 3) != 2 || !composer.getSkipping())) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(2132141265, changed, -1, "edu.alrizo.alrizo.ui.connecteddevices.read.ComposableSingletons$ReadingInstructionComposeKt.lambda-1.<anonymous> (ReadingInstructionCompose.kt:345)");
         }

         ReadingInstructionComposeKt.ReadingInstructionComposeView(ReadingInstructionViewModel.Companion.getMockData(), composer, 0);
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
