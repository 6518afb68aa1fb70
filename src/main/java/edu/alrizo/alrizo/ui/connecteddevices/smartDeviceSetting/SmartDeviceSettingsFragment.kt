/*
 * Shows a Compose-built smart-device settings screen inside a view-based fragment. onCreate
 * creates the view model and gives it the fragment arguments and preferences before any view
 * exists. onViewCreated then connects observers and places the Compose screen into the inflated
 * layout. loadData re-checks notification permission each time it runs. The view model must be
 * assigned in onCreate before onViewCreated or loadData read it.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme

@AndroidEntryPoint
class SmartDeviceSettingsFragment : Hilt_SmartDeviceSettingsFragment()  {

    /**
     * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel : SmartDeviceSettingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the same instance is returned after a configuration change
        // while arguments are resolved again.
        viewModel = ViewModelProvider(this) [SmartDeviceSettingViewModel::class.java]
        viewModel.resolveExtra(arguments)
        viewModel.setPrefs()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout supplies the ComposeView looked up in onViewCreated.
        return inflater.inflate(R.layout.fragment_connected_devices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        connectAndObserveViewModel(viewModel)
        // Content is set only while an activity is attached; otherwise the ComposeView stays
        // empty.
        activity?.let {
            view.findViewById<ComposeView>(R.id.yourDevice_compose_view).apply {
                    setContent {
                        MayoTheme {
                            SmartDeviceSettingCompose(viewModel)
                        }
                    }
            }
        }

    }

    override fun loadData() {
        super.loadData()
        viewModel.checkNotificationPermissionStatus()
    }
}
