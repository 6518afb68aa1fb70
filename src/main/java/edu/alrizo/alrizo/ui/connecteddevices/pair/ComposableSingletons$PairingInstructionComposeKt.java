/*
 * Holds two composable lambdas for the pairing-instruction screen as static singletons, each
 * wrapped once by composableLambdaInstance around a stateless Function2 object. lambda_2 draws a
 * Surface whose content is lambda_1, and lambda_1 renders PairingInstructionCompose with mock
 * data. Callers read them through the getters on INSTANCE and so reuse the same lambda objects
 * rather than building new ones.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$PairingInstructionComposeKt {
  @NotNull
  public static final ComposableSingletons$PairingInstructionComposeKt INSTANCE = new ComposableSingletons$PairingInstructionComposeKt();

  @NotNull
  public static Function2<Composer, Integer, Unit> lambda_1 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(1643615893, false, PairingInstructionLambda1Singleton.INSTANCE);

  @NotNull
  public static Function2<Composer, Integer, Unit> lambda_2 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(1264433360, false, PairingInstructionLambda2Singleton.INSTANCE);

  @NotNull
  public final Function2<Composer, Integer, Unit> getLambda_1$app_googleRelease() {
    return lambda_1;
  }

  @NotNull
  public final Function2<Composer, Integer, Unit> getLambda_2$app_googleRelease() {
    return lambda_2;
  }
}
