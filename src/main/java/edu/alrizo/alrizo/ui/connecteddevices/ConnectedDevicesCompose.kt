/*
 * Renders the connected-devices screen from a single YourDeviceScreenData. The container observes
 * the view model's deviceData LiveData and, once it holds a value, passes it to YourDeviceCompose.
 * YourDeviceCompose lays out a Scaffold with a header, a divider and a body that shows either the
 * empty-state image and label or a lazy list of paired device rows. The add-device action appears
 * in one place chosen by list emptiness: a bottom-bar button that calls onAddDevicesClicked(false)
 * when the list is empty, or an underlined header link that calls onAddDevicesClicked(true)
 * otherwise.
 */
package edu.alrizo.alrizo.ui.connecteddevices

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp

import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.YourDevice
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mcSansButtonSmall
import edu.alrizo.alrizo.theme.mcSansHeadlineSmall
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse
import edu.alrizo.alrizo.ui.connecteddevices.pairedDevices.PairedDeviceRow
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager

/**
 * A container that creates the MayoTheme and displays the connected devices.
 */
@Composable
fun ConnectedDevicesCompose(viewModel: ConnectedDevicesViewModel) {
    MayoTheme {
        Surface {
            // observeAsState with no initial value yields null until the LiveData first emits, and
            // each later emission recomposes this block with the new screen data.
            val content = viewModel.deviceData.observeAsState().value
            // Until data arrives, only the empty themed Surface is drawn.
            if (content != null) {
                YourDeviceCompose(content)
            }
        }
    }
}

/**
 * Preview of the connected devices screen with one paired device.
 */
@Preview(name = "Main", widthDp = 375, heightDp = 812)
@PreviewFontScale
@PreviewLightDark
@PreviewScreenSizes
@Composable
fun ConnectedDevicesComposePreview() {
    // The preview below supplies one paired peripheral, so it shows the header link and the device
    // list rather than the empty state and bottom button.
    val previewYourDevice = YourDevice("Add Device", "No Devices Paired", "Take a reading", "", "")
    // addDeviceLabelTop wraps a string resource with the device's add-device label as its
    // argument, and the header resolves it against the current Context when it renders.
    val previewScreenData = YourDeviceScreenData(
        addDeviceLabelTop = VarArgResourceString(R.string.add_device_button_title_top, previewYourDevice.addDeviceLabel),
        yourDevice = previewYourDevice,
        list = listOf(
            PairedPeripheral(
                deviceId = 1,
                peripheralType = "Blood Pressure Monitor",
                manufacturer = "Welch Allyn",
                model = "RPM-BP100/H-BP100SBP",
                imageUrl = null,
                disconnectLabel = VarArgResourceString(R.string.your_device_disconnect),
                takeReadingLabel = VarArgResourceString(R.string.your_device_take_reading),
                onDisconnectClicked = { },
                onTakeReadingClicked = { },
            ),
        ),
        onAddDevicesClicked = { },
    )
    MayoTheme {
        Surface {
            YourDeviceCompose(previewScreenData)
        }
    }
}

/**
 * Displays the "no paired device" image and label.
 *
 * @param screenData the data to display and trigger click events
 */
@Composable
fun NoPairedDeviceView(screenData: YourDeviceScreenData) {
    // The icon's resource id is looked up through IconManager and fed to painterResource in the
    // Image below.
    val resourceId = IconManager.getResourceId(IconId.TABLET_CLINICAL)
    // Filling the remaining size and centering on both axes places the icon and label in the
    // middle of the space under the header.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(id = resourceId!!),
            contentDescription = "",
            modifier = Modifier.size(100.dp),
        )
        Text(
            text = screenData.yourDevice.noPairedDeviceLabel,
            style = MaterialTheme.typography.mcSansHeadlineSmall,
        )
    }
}

/**
 * Displays the list of paired devices.
 *
 * @param screenData the data to display and trigger click events
 */
@Composable
fun PairedDeviceView(screenData: YourDeviceScreenData) {
    Column(
        modifier = Modifier
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        LazyColumn(
            modifier = Modifier.padding(bottom = 16.dp),
        ) {
            // One item per paired peripheral
            val list = screenData.list
            // The arguments are a count, a null key and a contentType that always returns null, so
            // items are identified only by their position; if a peripheral is removed or the list
            // is reordered, item state follows the index rather than the device.
            items(list.size, null, { null }) { index ->
                val pairedPeripheral = list[index]
                PairedDeviceRow(pairedPeripheral)
                // The divider is emitted inside every item, so it also follows the last row.
                HorizontalDivider(color = MaterialTheme.mds.layerSecondaryPressed)
            }
        }
    }
}

/**
 * The header for the screen.
 *
 * @param screenData the data to display and trigger click events
 */
@Composable
fun ScreenHeader(screenData: YourDeviceScreenData) {
    // The interaction source is remembered so that the same instance is reused on recomposition;
    // with indication = null below, the link shows no ripple or other press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.mdsInverse.mcColorActionPrimaryInverseDefault)
            .padding(start = 24.dp, end = 16.dp, top = 16.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) lets the title take all width the link leaves over, which pushes the link to
        // the end of the row.
        Text(
            text = screenData.yourDevice.screenTitle,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.mcSerifHeadlineMedium,
        )
        // The header link appears only when at least one device is paired; an empty list uses the
        // bottom-bar button instead.
        if (screenData.list.isNotEmpty()) {
            // The resource string is formatted twice, once for the visible text and once as the
            // accessibility click label, so both read the same; the click passes true, while the
            // bottom button passes false.
            Text(
                text = screenData.addDeviceLabelTop.format(LocalContext.current),
                modifier = Modifier.clickable(
                    indication = null,
                    interactionSource = interactionSource,
                    onClickLabel = screenData.addDeviceLabelTop.format(LocalContext.current),
                    onClick = { screenData.onAddDevicesClicked(true) },
                ),
                textDecoration = TextDecoration.Underline,
                style = MaterialTheme.typography.mcSansBodySmall,
                color = MaterialTheme.mds.actionPrimaryDefault,
            )
        }
    }
}

/**
 * The "your devices" view that contains the list of paired devices or the "no paired devices"
 * label and button.
 *
 * @param screenData the data to display and trigger click events
 */
@Composable
fun YourDeviceCompose(screenData: YourDeviceScreenData) {
    // Scaffold measures the bottom bar and hands its height to the content lambda as padding, so
    // the body's Column applies that padding and is not drawn underneath the button.
    Scaffold(
        modifier = Modifier
            .fillMaxWidth()
            .padding(0.dp),
        bottomBar = {
            if (screenData.list.isEmpty()) {
                // The bottom bar holds content only when the list is empty; otherwise it is empty
                // and adds no inset to the body.
                Column(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // This is the empty-state add action; it calls onAddDevicesClicked(false),
                    // while the header link calls it with true.
                    Button(
                        onClick = { screenData.onAddDevicesClicked(false) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 32.dp),
                        colors = ButtonDefaults.buttonColors(MaterialTheme.mds.actionPrimaryDefault),
                    ) {
                        // addDeviceLabel is used as the format pattern with the Context as its
                        // only argument; a label without format specifiers comes out unchanged, as
                        // "Add Device" does in the preview.
                        Text(
                            text = String.format(screenData.yourDevice.addDeviceLabel, LocalContext.current),
                            color = MaterialTheme.mds.textButtonPrimary,
                            style = MaterialTheme.typography.mcSansButtonSmall
                        )
                    }
                }
            }
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The order is header, divider, then body, so the header stays at the top whether or
            // not any devices are paired.
            ScreenHeader(screenData)
            HorizontalDivider(color = MaterialTheme.mds.layerSecondaryPressed)
            // The same emptiness check as the bottom bar and header link decides the body, so the
            // empty image never shows alongside the header link.
            if (screenData.list.isEmpty()) {
                NoPairedDeviceView(screenData)
            } else {
                PairedDeviceView(screenData)
            }
        }
    }
}
