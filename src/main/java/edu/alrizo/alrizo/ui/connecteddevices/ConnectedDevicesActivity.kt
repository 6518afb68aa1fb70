package edu.alrizo.alrizo.ui.connecteddevices

import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hosts the connected devices screen (the user's devices and their readings).
 */
@AndroidEntryPoint
class ConnectedDevicesActivity : Hilt_ConnectedDevicesActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only load the fragment when it is not already attached.
        if (supportFragmentManager.findFragmentByTag("fragment_connected_devices") == null) {
            loadFragment(ConnectedDevicesFragment(), "fragment_connected_devices")
        }
    }
}
