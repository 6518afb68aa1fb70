/*
 * Renders the action buttons for a reading instruction card and picks them from the reading status
 * held in the supplied ReadingInstructionData. A successful reading gets a primary button that
 * reports the device click and an outlined button that starts a new reading. Every other status
 * gets one primary button that also starts a reading. Each click hands the same data object back
 * to its callback.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.theme.mcSansButtonSmall
import edu.alrizo.alrizo.theme.mds

/**
 * The button column shown inside the reading instruction card.
 */
class ReadingInstructionCardContent(private val data: ReadingInstructionData) {
    /**
     * As an operator invoke, an instance is called like a composable, for example content(this)
     * from inside the card's Column, which supplies the ColumnScope.
     */
    @Composable
    operator fun invoke(
        card: ColumnScope
    ) {
        val isTransparent = Modifier.fillMaxSize().background(Color.Transparent)
        // align(Alignment.CenterHorizontally) is a ColumnScope extension, so with(card) brings the
        // passed scope in as receiver; without it this modifier would not compile here.
        Column(
            modifier = with(card) { isTransparent.align(Alignment.CenterHorizontally) },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {

            // Only SUCCESSFUL takes this branch; any other status falls through to the single
            // continue button below.
            if (data.readingStatus == ReadingStatus.SUCCESSFUL) {
                /* your device button */
                Button(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.mds.actionPrimaryDefault),
                    onClick = { data.onYourDeviceClicked(data) }
                ) {
                    // The label comes from passing the current Context to the imported format
                    // extension, which is read during composition rather than inside onClick.
                    Text(
                        String.format(data.yourDeviceBtn, LocalContext.current),
                        style = MaterialTheme.typography.mcSansButtonSmall,
                        color = MaterialTheme.mds.textButtonPrimary
                    )
                }
                /* Retake reading button */
                OutlinedButton(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.mds.actionPrimaryDefault),
                    border = BorderStroke(1.dp, MaterialTheme.mds.actionPrimaryDefault),
                    onClick = {
                        data.onTakeReading(data)
                    }
                ) {
                    // No color is set here, so the text takes the outlined button's contentColor,
                    // actionPrimaryDefault, which matches its border.
                    Text(
                        String.format(data.retakeReadingBtn, LocalContext.current),
                        style = MaterialTheme.typography.mcSansButtonSmall
                    )
                }
            } else {
                /* Continue button */
                Button(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.mds.actionPrimaryDefault),
                    onClick = {
                        data.onTakeReading(data)
                    }
                ) {
                    Text(
                        data.continueButtonLabel.format(LocalContext.current),
                        style = MaterialTheme.typography.mcSansButtonSmall,
                        color = MaterialTheme.mds.textButtonPrimary
                    )
                }
            }
        }
    }
}
