/*
 * Fits TitleProvider to the four-argument composable function type, so ComposableSingletons can
 * keep it as one shared lambda.
 */
package edu.alrizo.alrizo.ui.connecteddevices.faq

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.QuestionData

/**
 * Renders one FAQ question row via TitleProvider(item, modifier, active, onClick).
 */
internal object QuestionItemLambda : @Composable (QuestionData, Modifier, Boolean, () -> Unit) -> Unit {
  @Composable
  override fun invoke(item: QuestionData, modifier: Modifier, active: Boolean, onClick: () -> Unit) {
    // All four arguments pass through unchanged and in the same order.
    TitleProvider(item, modifier, active, onClick)
  }
}
