/*
 * Draws the pairing screen's button label in the primary text-button colour and small button
 * style, using the buttonTitle of the PairingInstructionData passed to the constructor; invoke has
 * to be called from composable code.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.theme.mcSansButtonSmall
import edu.alrizo.alrizo.theme.mds

/**
 * Button content showing the formatted button title of the given [PairingInstructionData].
 */
class PairingInstructionButtonTextContent(private val data: PairingInstructionData) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The title resource is turned into text on every recomposition, using the Context read
        // from LocalContext.
        Text(
                text = data.buttonTitle.format(LocalContext.current),
                color = MaterialTheme.mds.textButtonPrimary,
                style = MaterialTheme.typography.mcSansButtonSmall)
    }
}
