/*
 * Draws one paired-device card from a PairedPeripheral. The card shows an image or a gray
 * placeholder, text details, a disconnect link and a take-reading button. Both tap targets go
 * through the two top-level invoke helpers. Each helper hands the peripheral back to its own
 * callback, so the handler learns which row was tapped without any outside state. The preview
 * builds a sample peripheral and renders it under the app theme.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pairedDevices

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mcSansBodyXsmall
import edu.alrizo.alrizo.theme.mcSansButtonSmall
import edu.alrizo.alrizo.theme.mcSansCaptionXsmall
import edu.alrizo.alrizo.theme.mcSansLinkSmall
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium
import edu.alrizo.alrizo.ui.connecteddevices.PairedPeripheral
import edu.alrizo.alrizo.ui.home.util.GlideImage
import edu.alrizo.alrizo.ui.model.VarArgResourceString

import com.alrizo.patient.R

/**
 * Lays out a top row with the image and a text column, then a full-width outlined button below it.
 * Every string and flag comes from the item, so the card keeps no state beyond the remembered
 * interaction source.
 */
@Composable
internal  fun PairedDeviceRow(item: PairedPeripheral) {
    // Remembered so the disconnect link keeps the same interaction source across recompositions
    // instead of getting a new one each time.
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.wrapContentWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The 70dp box is padded before it is clipped, so the rounded corners apply to the
            // padded inner area where the image or placeholder is drawn.
            Box(
                modifier = Modifier
                    .size(70.dp)
                    .padding(top = 8.dp, start = 8.dp)
                    .clip(RoundedCornerShape(5.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                // A null imageUrl falls through to the gray placeholder, as in the preview, which
                // passes imageUrl = null.
                item.imageUrl?.let { url ->
                    GlideImage(
                        url,
                        Modifier
                            .size(70.dp)
                            .padding(vertical = 8.dp)
                            .padding(start = 8.dp),
                    )
                } ?: run {
                    // The 80dp request is larger than the padded box, and the size modifier keeps
                    // to incoming constraints, so the placeholder is bounded by the outer box.
                    Box(
                        modifier = Modifier
                            .size(80.dp)
                            .background(Color.LightGray)
                    )
                }
            }

            // Takes 90 percent of the width the Row leaves after the image, which keeps the text
            // from running to the card edge.
            Column(
                modifier = Modifier.padding(8.dp).fillMaxWidth(0.9f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                with (item) {
                    // Only the type is capped, at two lines with an ellipsis. Manufacturer and
                    // model wrap freely.
                    Text(
                        text = peripheralType,
                        style = MaterialTheme.typography.mcSerifHeadlineMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    Text(
                        text = manufacturer,
                        style = MaterialTheme.typography.mcSansCaptionXsmall
                    )
                    Text(
                        text = model,
                        style = MaterialTheme.typography.mcSansBodyXsmall
                    )
                    // The flag alone decides this branch, so lastReading and readingDate are shown
                    // even if they are empty strings whenever hasLastReading is true.
                    if (hasLastReading) {
                        Column(
                            modifier = Modifier.padding(vertical = 16.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = lastReading,
                                style = MaterialTheme.typography.mcSansCaptionXsmall
                            )
                            Text(
                                text = readingDate,
                                style = MaterialTheme.typography.mcSansCaptionXsmall
                            )
                        }
                    } else {
                        // Stands in for the reading block when there is no reading, giving an 8dp
                        // gap (4dp above and below) instead of the block's 16dp padding.
                        Spacer(modifier = Modifier.padding(vertical = 4.dp))
                    }
                    // The label is formatted with the current Context, then drawn as underlined
                    // link text with no ripple; tapping it calls the disconnect helper with this
                    // item.
                    Text(
                        text = disconnectLabel.format(LocalContext.current),
                        style = MaterialTheme.typography.mcSansLinkSmall,
                        color = MaterialTheme.mds.actionPrimaryDefault,
                        textDecoration = TextDecoration.Underline,
                        modifier = Modifier
                            .padding(bottom = 8.dp)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null, // this removes the ripple effect
                                onClick = { invokeDisconnectCallback(item) }
                            )
                    )
                }
            }
        }
        // The button is inset 16dp on each side and at the bottom, and tapping it sends this item
        // to its take-reading callback.
        OutlinedButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 16.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.mds.actionTertiaryDefault,
            ),
            border = BorderStroke(2.dp, MaterialTheme.mds.actionTertiaryDefault),
            onClick = {
                invokeTakeReadingCallback(item)
            }
        ) {
            Text(text = item.takeReadingLabel.format(LocalContext.current), style = MaterialTheme.typography.mcSansButtonSmall)
        }

    }
}

/**
 * Passes the peripheral to its own disconnect lambda, so one shared handler can tell rows apart by
 * the argument.
 */
internal fun invokeDisconnectCallback(peripheral: PairedPeripheral) {
    peripheral.onDisconnectClicked(peripheral)
}

/**
 * Same pattern as the disconnect helper, for the take-reading lambda.
 */
internal fun invokeTakeReadingCallback(peripheral: PairedPeripheral) {
    peripheral.onTakeReadingClicked(peripheral)
}

/**
 * Rendered at 375 by 812 dp.
 */
@Preview(name = "Main", widthDp = 375, heightDp = 812)
@Composable
internal fun PairedDeviceRowPreview() {

    // The sample has a null image and hasLastReading set to true, so the preview shows the
    // placeholder and the reading block. Its empty callbacks make both taps do nothing.
    val device = PairedPeripheral(
        deviceId = 1,
        peripheralType = "Blood Pressure Monitor",
        manufacturer = "Welch Allyn",
        model = "RPM-BP100/H-BP100SBP",
        imageUrl = null,
        disconnectLabel = VarArgResourceString(R.string.your_device_disconnect),
        takeReadingLabel = VarArgResourceString(R.string.your_device_take_reading),
        lastReading = "BP 134/86 Pulse 71",
        readingDate = "April 29, 11:20 AM EDT",
        hasLastReading = true,
        onDisconnectClicked = {
            // empty, intentionally
        },
        onTakeReadingClicked = {
            // empty, intentionally
        }
    )

    // Wraps the content in the app theme so that MaterialTheme.mds colors and the custom
    // typography resolve.
    MayoTheme {
        Surface(content = PairedDeviceRowPreviewContent(device))
    }
}
