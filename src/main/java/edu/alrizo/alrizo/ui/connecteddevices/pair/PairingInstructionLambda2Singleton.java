/*
 * Function2 body that wraps the first pairing-instruction lambda in a Material 3 Surface. The
 * content comes from the shared lambda_1 through
 * ComposableSingletons$PairingInstructionComposeKt.INSTANCE, so each call reuses the same lambda
 * object rather than creating one. As in the first lambda, the typed invoke does the work and the
 * Object overload adapts plain Function2 callers.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair;

import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PairingInstructionLambda2Singleton implements Function2 {
  public static final PairingInstructionLambda2Singleton INSTANCE = new PairingInstructionLambda2Singleton();

  public PairingInstructionLambda2Singleton() {
  }

  @Composable
  @ComposableTarget(
      applier = "androidx.compose.ui.UiComposable"
  )
  public final void invoke(Composer $composer, int $changed) {
    // Skips the group when nothing changed and the composer allows skipping.
    if ((($changed & 3) != 2 || !$composer.getSkipping())) {
      // Tracing wraps only the recomposed branch, so a skipped group records no trace event.
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(1264433360, $changed, -1, "edu.alrizo.alrizo.ui.connecteddevices.pair.ComposableSingletons$PairingInstructionComposeKt.lambda-2.<anonymous> (PairingInstructionCompose.kt:246)");
      }

      // Passes lambda_1 as the Surface content, so composing this lambda also composes the
      // pairing-instruction content inside the surface.
      SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0F, 0.0F, null, ComposableSingletons$PairingInstructionComposeKt.INSTANCE.getLambda_1$app_googleRelease(), $composer, 12582912, 127);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    } else {
      // When skipped, the composer jumps past this group and keeps what it emitted the last time.
      $composer.skipToGroupEnd();
    }
  }

  @Override
  public Object invoke(Object composer, Object changed) {
    // Unboxes the changed mask from Number to int before delegating, and always returns Unit.
    this.invoke((Composer)composer, ((Number)changed).intValue());
    return Unit.INSTANCE;
  }
}
