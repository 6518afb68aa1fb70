/*
 * Supplies preview content that lays out the FAQ accordion over mock data, so the preview needs no
 * loaded FAQ.
 */
package edu.alrizo.alrizo.ui.connecteddevices.faq

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Preview content: FAQAccordion over the mock FAQ data, with 16dp padding.
 */
internal object MockAccordionLambda : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Column(
        Modifier.padding(16.dp),
        Arrangement.Top,
        Alignment.Start,
    ) {
      // Reads the mock data from FAQViewModel directly, unlike AccordionContentLambda, which gets
      // its data through its constructor.
      FAQAccordion(FAQViewModel.mockFAQData)
    }
  }
}
