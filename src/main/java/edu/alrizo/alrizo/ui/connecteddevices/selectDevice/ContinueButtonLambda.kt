/*
 * Label for a button's RowScope content slot: the text Continue in the theme's primary button text
 * color and small button style, both read from MaterialTheme during composition.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mcSansButtonSmall

internal val ContinueButtonLambda: @Composable RowScope.() -> Unit =
    {
      Text(
        text = "Continue",
        color = MaterialTheme.mds.textButtonPrimary,
        style = MaterialTheme.typography.mcSansButtonSmall,
      )
    }
