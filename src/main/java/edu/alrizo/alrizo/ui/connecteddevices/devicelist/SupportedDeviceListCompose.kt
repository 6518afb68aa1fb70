/*
 * Renders a screen listing supported peripherals. The entry composable reads screen data from the
 * view model, wraps it in the app theme and a Surface, and passes it to the view. The view lays
 * out a scrolling list above a fixed footer. The footer holds explanatory text and an underlined
 * link whose tap hands the whole data object back through its onLinkClicked callback. A preview
 * function feeds hand-built sample data through the same view.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp
import com.alrizo.patient.R
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Entry point that takes only the view model. It reads the data and draws nothing of its own
 * beyond the theme and surface.
 */
@Composable
fun SupportedDeviceListCompose(viewModel: SupportedDeviceListViewModel) {
    // Read during composition, so the data is fetched again each time this function recomposes.
    val data = viewModel.getScreenData()
    MayoTheme {
        Surface {
            // When the view model returns null, the Surface stays empty and no list, header or
            // footer is shown.
            if (data != null) SupportedDeviceListComposeView(data)
        }
    }
}

/**
 * Stateless layout for the screen; every piece of text, the device rows and the link action come
 * from screenData.
 */
@Composable
fun SupportedDeviceListComposeView(screenData: SupportedDeviceData) {
    // Remembered so the same interaction source survives recomposition instead of a new one being
    // created on every pass.
    val interactionSource = remember { MutableInteractionSource() }
    // The bottomBar stays pinned below the content, and the content receives innerPadding so the
    // list is not drawn under the footer.
    Scaffold(
        bottomBar = {
            Column {
                // Separates the pinned footer from the scrolling list above it.
                HorizontalDivider(
                    modifier = Modifier,
                    thickness = 1.dp,
                    color = MaterialTheme.mds.layerSecondaryPressed
                )
                // Two padding calls stack, giving 24dp on the left and right and 16dp on the top
                // and bottom.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 24.dp)
                        .padding(vertical = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Plain explanatory text shown directly above the link.
                    Text(
                        text = screenData.footerText,
                        style = MaterialTheme.typography.mcSansBodySmall
                    )
                    // With indication set to null, a tap shows no ripple or other press feedback.
                    // The onClick passes the entire screenData to its own callback, so the handler
                    // can read any field.
                    Text(
                        modifier = Modifier.clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = {
                                screenData.onLinkClicked(screenData)
                            }
                        ),
                        text = screenData.hyperlinkText,
                        style = MaterialTheme.typography.mcSansBodySmall,
                        color = MaterialTheme.mds.actionPrimaryDefault,
                        textDecoration = TextDecoration.Underline
                    )
                }
            }
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier.padding(paddingValues = innerPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The header is placed inside the lazy list rather than above it, so it scrolls
                // away together with the device rows.
                LazyColumn {
                    // One item holds both the title and its divider, so the two always stay
                    // together.
                    item {
                        Column {
                            // The header is a resource-backed string. It is turned into display
                            // text by the imported format extension, which receives the current
                            // Context.
                            Text(
                                text = screenData.headerText.format(LocalContext.current),
                                modifier = Modifier
                                    .padding(start = 24.dp)
                                    .padding(vertical = 16.dp),
                                style = MaterialTheme.typography.mcSerifHeadlineMedium
                            )
                            // Divider drawn between the title and the first device row.
                            HorizontalDivider(
                                thickness = 1.dp,
                                color = MaterialTheme.mds.layerSecondaryPressed
                            )
                        }
                    }
                    // Produces one SupportedPeripheralItem row for each entry, in list order. An
                    // empty list leaves only the header visible.
                    items(screenData.deviceList) {
                        SupportedPeripheralItem(it)
                    }
                }
            }
        }
    )
}

//Preview
@Preview(name = "Main", showBackground = false, widthDp = 375, heightDp = 812)
@PreviewFontScale
@PreviewLightDark
@PreviewScreenSizes
@Composable
fun SupportedDeviceListComposeViewPreview() {
    // Preview annotations render this function at several font scales and screen sizes, and in
    // light and dark modes.
    MayoTheme {
        // All sample peripherals share ID 0 and have blank type and manufacturer, so only the
        // model text differs between rows. The link callback is a no-op here.
        SupportedDeviceListComposeView(
            SupportedDeviceData(
                headerText = VarArgResourceString(R.string.supported_devices_screen_title),
                hyperlinkText = "Find out more about supported devices & peripherals",
                footerText = "Other peripherals like scales and thermometers are compatible with the Sample Health app so long as they use the Bluetooth Heart Rate monitor.",
                deviceList = listOf(
                    SupportedPeripheral(
                        peripheralID = 0,
                        peripheralType = "",
                        model = "Airlite Plus",
                        manufacturer = ""
                    ),
                    SupportedPeripheral(
                        peripheralID = 0,
                        peripheralType = "",
                        model = "AirTouch TM2000C",
                        manufacturer = ""
                    ),
                    SupportedPeripheral(
                        peripheralID = 0,
                        peripheralType = "",
                        model = "aXite",
                        manufacturer = ""
                    ),
                    SupportedPeripheral(
                        peripheralID = 0,
                        peripheralType = "",
                        model = "MY805C",
                        manufacturer = ""
                    ),
                    SupportedPeripheral(
                        peripheralID = 0,
                        peripheralType = "",
                        model = "MY805P",
                        manufacturer = ""
                    ),
                    SupportedPeripheral(
                        peripheralID = 0,
                        peripheralType = "",
                        model = "Polar H10",
                        manufacturer = ""
                    ),
                    SupportedPeripheral(
                        peripheralID = 0,
                        peripheralType = "",
                        model = "Polar OH1",
                        manufacturer = ""
                    ),
                    SupportedPeripheral(
                        peripheralID = 0,
                        peripheralType = "",
                        model = "Polar Verity Sense",
                        manufacturer = ""
                    ),
                ),
                onLinkClicked = {}
            )
        )
    }
}
