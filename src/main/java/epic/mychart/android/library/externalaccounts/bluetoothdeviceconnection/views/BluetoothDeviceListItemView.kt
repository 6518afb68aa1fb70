/*
 * Draws one row of the device list for a Bluetooth LE scan result. The row is a bordered card with
 * the result's name, plus a checkmark when that result's device equals the currently chosen
 * device. Tapping the row passes the scan result's device to didSelectDevice. Selection state
 * lives with the caller, which must pass the new currentBluetoothDevice back in to move the
 * checkmark.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartCard
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import epic.mychart.android.library.R
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.name

@Composable
internal fun BluetoothDeviceListItemView(scanResult: ScanResult, currentBluetoothDevice: BluetoothDevice?, didSelectDevice: (BluetoothDevice) -> Unit) {
    // Bottom padding comes before the border, so the 8dp gap between cards lies outside the drawn
    // outline.
    MyChartCard(
        modifier = Modifier.fillMaxWidth().padding(bottom=8.dp).border(width = 1.dp, color = Color.Black)
    ) {
        // Clickable comes after padding, so taps in the 12dp side and 8dp vertical margins do not
        // select the device.
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 8.dp).fillMaxWidth().clickable { didSelectDevice(scanResult.device) },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label comes from the scan result's name, not directly from the device.
            MyChartText(text = scanResult.name, fontRamp = FontRamp.Body)
            // A null current device never matches, so no row shows a checkmark before the user
            // picks one.
            if (currentBluetoothDevice == scanResult.device) {
                // The fixed "Selected" description is what accessibility services announce for the
                // checkmark.
                Image(
                    painter = painterResource(R.drawable.wp_checkmark),
                    contentDescription = "Selected",
                    modifier = Modifier.size(20.dp),
                    colorFilter = ColorFilter.tint(Color.Black),
                )
            }
        }
    }
}
