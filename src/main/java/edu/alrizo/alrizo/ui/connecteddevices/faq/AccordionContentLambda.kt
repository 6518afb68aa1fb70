package edu.alrizo.alrizo.ui.connecteddevices.faq

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Accordion content of the FAQ screen: FAQAccordion over the captured data, with 16dp padding.
 */
internal class AccordionContentLambda(
    private val data: FAQData,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Column(
        Modifier.padding(16.dp),
        Arrangement.Top,
        Alignment.Start,
    ) {
      // Data is captured at construction; new FAQ data needs a new instance.
      FAQAccordion(data)
    }
  }
}
