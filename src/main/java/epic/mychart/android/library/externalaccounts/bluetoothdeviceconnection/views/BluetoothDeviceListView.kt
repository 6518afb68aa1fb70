/*
 * Shows the device picker of the Bluetooth setup flow, built from the view model's scan results.
 * While there are no results it shows a centered, theme-tinted spinner; otherwise it shows a
 * scrollable, padded list of rows. The selected device lives in local composable state, seeded
 * once from the view model on first composition. A tap updates that state, which the rows use to
 * mark the selection, and also reports the device through onDeviceSelected.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.viewmodels.BluetoothDeviceSetupViewModel

/** A composable view that shows a list of scanned Bluetooth devices. */
@Composable fun BluetoothDeviceListView(viewModel: BluetoothDeviceSetupViewModel) {
    // Store the selected device in a MutableState.
    var selectedDevice by remember { mutableStateOf(viewModel.selectedDevice) }

    // Convert the scan results to a List so items can be looked up by position.
    val devices = viewModel.scanResults.toList()

    // Create a LazyListState that tracks the list's scroll position.
    val lazyListState = rememberLazyListState()

    // The box fills all the space it is given and centers its child, so the spinner sits in the
    // middle of the grey background while the list covers the whole area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(color = colorResource(R.color.wp_ExtremelyLightGrey)),
        contentAlignment = Alignment.Center
    ) {
        // An empty result list is treated as still scanning, so the spinner stays until at least
        // one scan result arrives and there is no separate empty message.
        if (devices.isEmpty()) {
            // The spinner colour is the current theme's branded tint, resolved with the
            // composition's context.
            CircularProgressIndicator(
                modifier = Modifier.width(36.dp),
                color = Color(PEThemeProvider.getCurrentTheme()
                    .getBrandedColor(LocalContext.current, IPETheme.BrandedColor.TINT_COLOR))
            )
        } else {
            // The list uses the remembered scroll state, so its position is kept across
            // recompositions when new scan results arrive.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp),
                state = lazyListState
            ) {
                // Every row gets the same selectedDevice so it can compare it with its own device;
                // a tap writes local state first, which triggers recomposition, and then notifies
                // the view model.
                items(devices) { scanResult ->
                    BluetoothDeviceListItemView(scanResult, selectedDevice) {
                        // Update MutableState with the new selection.
                        selectedDevice = scanResult.device

                        // Send the new selection to the ViewModel.
                        viewModel.onDeviceSelected(scanResult.device)
                    }
                }
            }
        }
    }
}
