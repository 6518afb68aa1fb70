/*
 * Renders the device at a given index as one row of a lazy list and wires up its removal flow.
 * Removal first asks for confirmation through the fragment, then sets loadingState and removes the
 * device. On success it refetches and sorts the devices, then writes them to devicesState. On
 * failure it clears loadingState and shows a toast.
 */
package epic.mychart.android.library.accountsettings.accountsettings.devicelist

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.Device
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DeviceListItemContent(private val devices : List<Device>, private val fragment: AccountDeviceListFragment, private val loadingState: MutableState<Boolean>, private val scope: CoroutineScope, private val devicesState: MutableState<List<Device>>): @Composable (LazyItemScope, Int) -> Unit {
	@Composable
	override fun invoke(itemScope: LazyItemScope, index: Int) {
		// The index comes from the lazy list and must be below devices.size, or this lookup
		// throws.
		val device = devices[index]
		// Keying remember on these four values keeps one lambda instance across recompositions
		// until any of them changes.
		fragment.DeviceView(device = device, onDeviceRemoved = remember(fragment, loadingState, scope, devicesState) {
			{ context: Context, removeDevice: Device ->
				fragment.removeDeviceWithConfirmation(removeDevice, { deviceToRemove ->
					loadingState.value = true

					AccountDeviceListFragment.removeDevice(context, deviceToRemove, {
						loadingState.value = true
						// The fetch runs in the caller's coroutine scope, and loading is cleared
						// only after the sorted list is stored.
						scope.launch {
							val rawDevices = fragment.fetchDevicesFromServer()
							val sortedDevices = DeviceListSorter.sortDevices(rawDevices)
							devicesState.value = sortedDevices
							loadingState.value = false

							// The TalkBack announcement comes after the list refresh, so it is
							// spoken once the updated rows are in place.
							AccessibilityUtil.announceWithTalkBack(context, context.getString(
									R.string.wp_account_settings_device_removed))
						}
					}, {
						// On failure the list is not refetched, so the device stays shown.
						loadingState.value = false

						Toast.makeText(
								context,
								context.getString(R.string.wp_account_settings_remove_device_failed),
								Toast.LENGTH_SHORT
						).show()
					})
				})
			}
		})
	}
}
