/*
 * Hosts the connected-devices screen. The fragment inflates a layout that holds a ComposeView,
 * fills it with ConnectedDevicesCompose inside MayoTheme, and loads data through a
 * ConnectedDevicesViewModel. That view model is created in onCreate, so it exists before loadData
 * or onViewCreated use it.
 */
package edu.alrizo.alrizo.ui.connecteddevices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider

import dagger.hilt.android.AndroidEntryPoint

import com.alrizo.patient.R

import edu.alrizo.alrizo.theme.MayoTheme

@AndroidEntryPoint
class ConnectedDevicesFragment : Hilt_ConnectedDevicesFragment() {
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ConnectedDevicesViewModel

    override fun getAnalyticsScreenName(): String {
        return getString(R.string.screen_name_your_devices)
    }

    /**
     * Runs the superclass's loading first, then loads paired devices, then calls onProxySwitch.
     */
    override fun loadData() {
        super.loadData()
        viewModel.loadPairedDevices()
        viewModel.onProxySwitch()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Scoped to this fragment, so the same instance survives configuration changes.
        viewModel = ViewModelProvider(this)[ConnectedDevicesViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_connected_devices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        connectAndObserveViewModel(viewModel)
        // Compose content is set only while an activity is attached.
        activity?.let {
            view.findViewById<ComposeView>(R.id.yourDevice_compose_view).setContent {
                MayoTheme {
                    ConnectedDevicesCompose(viewModel)
                }
            }
        }
    }
}
