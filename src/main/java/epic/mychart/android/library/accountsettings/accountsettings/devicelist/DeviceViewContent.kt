/*
 * Draws one account device as a card: its name, its display name when that differs, a thin
 * divider, and a tappable forget row. The card keeps no state; forgetting is left to the callback
 * the caller supplies, which receives the current Context and this card's Device on tap.
 */
package epic.mychart.android.library.accountsettings.accountsettings.devicelist

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.Device

/**
 * Implementing the composable function type lets an instance be passed wherever a no-argument
 * composable lambda is expected, carrying its callback and device with it.
 */
class DeviceViewContent(private val function: Function2<Context, Device, Unit>, private val device: Device) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val modifier = Modifier
            .padding(top = 8.dp, bottom = 8.dp)

        val verticalArrangeTop: Arrangement.Vertical = Arrangement.Top
        val horizontalArrangeStart = Alignment.Start

        // Name and model of the device
        Column(modifier = modifier, verticalArrangement = verticalArrangeTop, horizontalAlignment = horizontalArrangeStart) {
            Column(
                modifier = Modifier.padding(start = 12.dp, end = 12.dp), verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                // Only the device DeviceListSorter reports as current gets its name inserted into
                // the this-device string resource; every other device shows its bare name.
                val isCurrentDeviceBool = DeviceListSorter.isCurrentDevice(device)
                if (isCurrentDeviceBool) {
                    MyChartText(
                        text = LocalContext.current.getString(R.string.wp_account_settings_device_this_device, device.name),
                        fontRamp = FontRamp.Body
                    )
                } else {
                    MyChartText(text = device.name, fontRamp = FontRamp.Body)
                }
                // The second line appears only when displayName and name differ, so a device whose
                // two names match shows one line instead of the same text twice.
                if (device.displayName != device.name) {
                    MyChartText(
                        text = device.displayName,
                        fontRamp = FontRamp.Subtle
                    )
                }
            }
            // A 6dp gap, then a 1dp light-gray line across the full width, separating the name
            // block from the forget row.
            Spacer(modifier = Modifier.height(6.dp))
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .background(Color.LightGray)
                    .fillMaxWidth(),

                )
            // The forget button for the device
            val contextVal = LocalContext.current
            // The whole full-width row is the tap target, not only the label. The click lambda is
            // remembered with function, context and device as keys, so it is rebuilt only when one
            // of them changes between recompositions.
            Row(
                modifier = Modifier
                    .padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 4.dp)
                    .fillMaxWidth()
                    .clickable(onClick = remember(function, contextVal, device) {
                        { forgetDevice(function, contextVal, device) }
                    }),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
            ) {
                // A null contentDescription marks the icon as decorative for accessibility
                // services; the text beside it carries the label.
                Image(
                    painter = painterResource(id = R.drawable.action_x),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(Color.Gray),
                    modifier = Modifier.size(24.dp, 24.dp)
                )
                MyChartText(
                    text = LocalContext.current.getString(R.string.wp_account_settings_device_forget),
                    modifier = Modifier.padding(start = 8.dp),
                    fontRamp = FontRamp.Link
                )
            }
        }
    }

    /**
     * Passes its arguments to the callback unchanged; the values come from the remembered click
     * lambda rather than the class fields.
     */
    private fun forgetDevice(function: Function2<Context, Device, Unit>, context: Context, device: Device) {
        function(context, device)
    }
}
