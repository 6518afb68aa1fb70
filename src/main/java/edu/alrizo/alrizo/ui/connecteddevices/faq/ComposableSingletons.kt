/*
 * Builds each FAQ composable lambda once with composableLambdaInstance and keeps it in this
 * object, so every caller shares the same instance. lambda3 shows the lambda2 preview inside a
 * Surface through SurfaceLambda.
 */
package edu.alrizo.alrizo.ui.connecteddevices.faq

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.QuestionData

/**
 * Composable lambdas of the FAQ screen and its preview, created once and shared.
 */
internal object ComposableSingletons {
  /**
   * The cast gives back the four-argument function type that callers invoke with a question,
   * modifier, active flag and click handler.
   */
  internal val lambda1: @Composable (QuestionData, Modifier, Boolean, () -> Unit) -> Unit =
      composableLambdaInstance(-618391724, false, QuestionItemLambda) as @Composable (QuestionData, Modifier, Boolean, () -> Unit) -> Unit

  /**
   * SurfaceLambda passes this lambda to Surface as its content.
   */
  internal val lambda2: @Composable () -> Unit =
      composableLambdaInstance(675958825, false, MockAccordionLambda) as @Composable () -> Unit

  internal val lambda3: @Composable () -> Unit =
      composableLambdaInstance(1820627982, false, SurfaceLambda) as @Composable () -> Unit
}
