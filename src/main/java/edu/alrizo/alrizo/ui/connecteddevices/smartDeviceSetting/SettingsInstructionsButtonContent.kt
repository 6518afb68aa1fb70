/*
 * Draws the label inside a button's row. It formats the button label held in InstructionData with
 * the composition's context and shows it in the theme's primary button text colour and small
 * button typography.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.theme.mcSansButtonSmall
import edu.alrizo.alrizo.theme.mds

class SettingsInstructionsButtonContent(private val data: InstructionData) {

  // Label of the button that opens the device settings.
  @Composable
  operator fun invoke(
    buttonScope: RowScope,
  ) {
    // LocalContext can only be read during composition, so the label is resolved here rather than
    // when the class is built.
    val label = data.buttonLabel.format(LocalContext.current)
    Text(text = label, color = MaterialTheme.mds.textButtonPrimary, style = MaterialTheme.typography.mcSansButtonSmall)
  }
}
