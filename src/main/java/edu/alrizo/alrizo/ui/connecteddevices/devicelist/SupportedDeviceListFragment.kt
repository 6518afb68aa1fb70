/*
 * Hosts the supported-device list screen. It inflates a layout and fills its ComposeView with
 * SupportedDeviceListCompose, bound to a view model made in onCreate. Any navigation event from
 * that view model pops this fragment off the back stack.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.utility.SingleLiveEvent

@AndroidEntryPoint
class SupportedDeviceListFragment : Hilt_SupportedDeviceListFragment() {
    lateinit var viewModel: SupportedDeviceListViewModel
    override fun getAnalyticsScreenName(): String = getString(R.string.screen_name_supported_devices)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so it exists before onViewCreated observes it and hands it to the
        // Compose content.
        viewModel = ViewModelProvider(this).get(SupportedDeviceListViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_supported_device, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observation is tied to viewLifecycleOwner, so it must happen after the view exists.
        connectAndObserveViewModel(viewModel)
        // Content is set only while an activity is attached; otherwise the ComposeView stays
        // empty.
        activity?.let {
            view.findViewById<ComposeView>(R.id.supported_device_compose_view)
                .setContent {
                    MayoTheme {
                        SupportedDeviceListCompose(viewModel)
                    }
                }
        }
    }

    override fun connectAndObserveViewModel(viewModel: BaseViewModel) {
        super.connectAndObserveViewModel(viewModel)
        viewModel.navigateToPath.observe(viewLifecycleOwner, ::onNavigateEvent)
    }

    private fun onNavigateEvent(singleEvent: SingleLiveEvent<String>) {
        // The path string is not used; any unhandled event simply closes the screen.
        singleEvent.contentIfNotHandled?.let {
            // leave the screen
            parentFragmentManager.popBackStack()
        }
    }
}
