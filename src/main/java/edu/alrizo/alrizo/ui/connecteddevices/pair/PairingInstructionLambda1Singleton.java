/*
 * Function2 body that, when composed, shows PairingInstructionCompose filled with
 * PairingInstructionViewModel's mock data. The typed invoke does the work, and the Object overload
 * only unboxes its arguments for callers that hold a plain Function2.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PairingInstructionLambda1Singleton implements Function2 {
  public static final PairingInstructionLambda1Singleton INSTANCE = new PairingInstructionLambda1Singleton();

  public PairingInstructionLambda1Singleton() {
  }

  @Composable
  @ComposableTarget(
      applier = "androidx.compose.ui.UiComposable"
  )
  public final void invoke(Composer $composer, int $changed) {
    // Skips the group when nothing changed and the composer allows skipping.
    if ((($changed & 3) != 2 || !$composer.getSkipping())) {
      // Trace events are emitted only while a trace is running, and the start here is matched by
      // the end after the content.
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(1643615893, $changed, -1, "edu.alrizo.alrizo.ui.connecteddevices.pair.ComposableSingletons$PairingInstructionComposeKt.lambda-1.<anonymous> (PairingInstructionCompose.kt:247)");
      }

      // Calls the composable with data from the companion's getMockData, so the content does not
      // depend on any live view model.
      PairingInstructionComposeKt.PairingInstructionCompose(PairingInstructionViewModel.Companion.getMockData(), $composer, 0);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    } else {
      $composer.skipToGroupEnd();
    }
  }

  @Override
  public Object invoke(Object composer, Object changed) {
    // The changed mask arrives boxed as a Number and is unboxed to an int; the call always returns
    // Unit.
    this.invoke((Composer)composer, ((Number)changed).intValue());
    return Unit.INSTANCE;
  }
}
