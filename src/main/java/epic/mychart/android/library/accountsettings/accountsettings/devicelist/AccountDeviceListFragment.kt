package epic.mychart.android.library.accountsettings.accountsettings.devicelist

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compat.getParcelableArrayCompat
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.getAuthenticationApi
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.MyChartCard
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.Device
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.ObjectContainer
import epic.mychart.android.library.customobjects.ServiceResponse
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The [AccountDeviceListFragment] provides a list of devices that the patient has logged into their account from, and allow the patient to remove any devices.
 */
class AccountDeviceListFragment : ComposableHostComponentFragment() {

    /**
     * Compose the title of the current component.
     */
    @Composable
    override fun getTitle(): String {
        return LocalContext.current.getString(R.string.wp_account_settings_device_list)
    }

    /**
     * Compose the content view that lists the patient's devices, and display a loading indicator while the devices are loading.
     */
    @Composable
    override fun ComposableContent(innerPadding: Float) {
        // holds the device list variable
        val deviceListState = rememberSaveable { mutableStateOf(listOf<Device>()) }
        // Both states are saveable, so after a configuration change the sorted list and the
        // loading flag are restored. LaunchedEffect(Unit) still runs again when the composition is
        // recreated, which reloads and re-sorts the list.
        var deviceListVal by deviceListState
        val loadingState = rememberSaveable { mutableStateOf(true) }
        var loading by loadingState
        val scope = rememberCoroutineScope()

        // load items
        LaunchedEffect(Unit) {
            // load device list
            val unsortedDeviceList = loadDevices()
            // sort device list
            val sortedDeviceList = DeviceListSorter.sortDevices(unsortedDeviceList)
            // update the value
            deviceListVal = sortedDeviceList
            // The overlay is cleared only after the list has been assigned, so it never hides an
            // unsorted or partial list.
            loading = false
        }

        Box(modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(Color(PEThemeProvider.getCurrentTheme().getBrandedColor(
                LocalContext.current, IPETheme.BrandedColor.BACKGROUND_COLOR))
            )
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp),
                state = expandBasedOnLazyList(),
            ) {
                // The first item reserves space equal to the host's inner padding so that the
                // first card is not drawn beneath the bars.
                // The item contents are called from lambdas: their classes' composable invoke lacks
                // the erased bridge that the list calls an item through.
                item { SpacerHeightItem(innerPadding).invoke(this) }

                // The empty-state card is shown together with the header spacer. With no devices,
                // items() adds nothing, so the two branches never display content at the same
                // time.
                if (deviceListVal.isEmpty()) {
                    item { NoDevicesText.invoke(this) }
                }
                // The current list is captured once so that the count and the content lambda read
                // the same snapshot during this composition.
                val devices = deviceListVal
                items(
                    count = devices.size,
                    key = null,
                    contentType = ListItemAccessor({ _: Device -> null }, devices),
                    itemContent = { index -> DeviceListItemContent(devices, this@AccountDeviceListFragment, loadingState, scope, deviceListState).invoke(this, index) }
                )
            }
    
            // This is a translucent black scrim at 30% alpha that is drawn over the list and
            // blocks it while devices load.
            if (loading) {
                Box(modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0.0f, 0.0f, 0.0f, 0.3f)),
                    contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Color(
                        PEThemeProvider.getCurrentTheme().getBrandedColor(
                            LocalContext.current, IPETheme.BrandedColor.TINT_COLOR))
                    )
                }
            }
        }


    }

    /**
     * Load the device list.
     *
     * If the device list was passed into the fragment's arguments, simply return that. Otherwise, fetch it from the server.
     */
    internal suspend fun loadDevices(): List<Device> {
        // check if arguments were passed in
        val arguments = arguments
        // Devices passed in through createIntent take priority, so no server request is made when
        // the caller already has the list.
        if (arguments != null) {
            // check if argument contains a list of devices
            val deviceArray = arguments.getParcelableArrayCompat(EXTRA_DEVICE_LIST, Device::class.java)
            // The key is absent when createIntent got a null list, and in that case the list is
            // fetched from the server instead.
            if (deviceArray != null) {
                // if it does, return these devices
                return deviceArray.map { it as Device }
            }
        }

        // otherwise fetch devices from the server
        return fetchDevicesFromServer()
    }

    /**
     * Bridges the callback API into a coroutine. Each callback path must call resume exactly once;
     * a second resume throws, and never resuming leaves the loading overlay up indefinitely.
     */
    internal suspend fun fetchDevicesFromServer(): List<Device> = suspendCoroutine { continuation ->
        // fetch devices from the server, waiting until devices have loaded
        AccountSettingsManager.getDeviceList(object : AccountSettingsManager.DeviceListCallback {
            override fun onDeviceListLoaded(data: ObjectContainer) {
                val devices: MutableList<Device> = ArrayList()
                for (o in data.objectList) {
                    // Every element of the server's object list is assumed non-null; a null entry
                    // throws here before resume, so the caller never receives a list.
                    devices.add(o as Device)
                }
                continuation.resume(devices)
            }


            // On failure the user sees a toast, the list resolves as empty so the coroutine
            // completes, and the hosting activity is closed. The toast is skipped if the
            // fragment is no longer attached when the error arrives.
            override fun onError(info: ServiceResponse) {
                context?.let {
                    Toast.makeText(it, R.string.wp_generic_failed_servererror, Toast.LENGTH_LONG)
                        .show()
                }
                continuation.resume(listOf())
                activity?.finish()
            }
        })
    }

    /**
     * Only removing the current device needs confirmation, because that case signs this device out
     * of the account. Any other device is forgotten right away.
     */
    internal fun removeDeviceWithConfirmation(device: Device, forget: (Device) -> Unit) {
        // don't confirm if it's not the current device
        if (!DeviceListSorter.isCurrentDevice(device)) {
            forget(device)
            return
        }
        // if it is the current device, show dialog to confirm removing it
        val alertBuilder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        alertBuilder.setTitle(R.string.wp_account_settings_remove_current_device_title)
        alertBuilder.setMessage(R.string.wp_account_settings_remove_current_device_description)
        // The destructive action is put on the negative button. The neutral cancel button has no
        // listener, so it only dismisses the dialog.
        alertBuilder.setNegativeButton(
            R.string.wp_account_settings_remove_current_device_button
        ) { _: DialogInterface?, _: Int -> forget(device) }
        alertBuilder.setNeutralButton(R.string.wp_generic_button_title_cancel, null)
        val current = alertBuilder.create()
        current.show()
    }

    @Composable
    internal fun DeviceView(device: Device, onDeviceRemoved: (Context, Device) -> Unit) {
        MyChartCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            content = { DeviceViewContent(onDeviceRemoved, device).invoke() }
        )
    }

    override fun shouldShowUserInfoInNavBar(): Boolean {
        return true
    }

    override fun shouldShowCloseButton(): Boolean {
        return false
    }

    companion object {
        // keys for passing arguments
        const val EXTRA_DEVICE_LIST: String = "EXTRA_DEVICE_LIST"

        /**
         * Create an intent to start the [AccountDeviceListFragment] with the device list passed in as an argument.
         *
         * @param deviceList The list of devices to display.
         */
        fun createIntent(context: Context, deviceList: List<Device?>?): Intent {
            val fragment = AccountDeviceListFragment()
            val args = Bundle()
            if (deviceList != null) {
                // A null list leaves the key unset rather than storing an empty array, so
                // loadDevices can tell "not supplied" apart from "supplied but empty".
                args.putParcelableArray(EXTRA_DEVICE_LIST, deviceList.toTypedArray())
            }
            fragment.setArguments(args)
            return ComponentActivity.makeIntent(context, fragment)
        }


        /**
         * Ask the server to remove [device] from the patient's account.
         */
        fun removeDevice(context: Context, device: Device, onRemoved: () -> Unit, onFailed: () -> Unit) {
            // Both id and appId identify the device to the server. The outcome is reported only
            // through the callback.
            AccountSettingsManager.removeDevice(device.id, device.appId, DeviceRemovalCallback(device, context, onRemoved, onFailed))
        }

        internal fun removeCovidAccessToken() {
            val authApi = getAuthenticationApi()
            // No token is removed when the authentication component is unavailable.
            if (authApi != null) {
                authApi.removeRestrictedAccessTokenFromDevice(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus)
            }
        }
    }
}
