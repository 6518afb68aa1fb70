/*
 * Builds two composable lambdas once, when the class is first loaded, and hands them out through
 * getters so every caller reuses the same instances. lambda_2 wraps the surface preview, and that
 * preview reads lambda_1 through its getter as its content.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$ReadingInstructionComposeKt {
   @NotNull
   public static final ComposableSingletons$ReadingInstructionComposeKt INSTANCE = new ComposableSingletons$ReadingInstructionComposeKt();
   @NotNull
   public static Function2<Composer, Integer, Unit> lambda_1 = (Function2<Composer, Integer, Unit>)(Function2)ComposableLambdaKt.composableLambdaInstance(2132141265, false, ReadingInstructionPreview.INSTANCE);
   @NotNull
   public static Function2<Composer, Integer, Unit> lambda_2 = (Function2<Composer, Integer, Unit>)(Function2)ComposableLambdaKt.composableLambdaInstance(1752958732, false, ReadingInstructionSurfacePreview.INSTANCE);

   @NotNull
   public final Function2<Composer, Integer, Unit> getLambda_1$app_googleRelease() {
      return lambda_1;
   }

   @NotNull
   public final Function2<Composer, Integer, Unit> getLambda_2$app_googleRelease() {
      return lambda_2;
   }
}
