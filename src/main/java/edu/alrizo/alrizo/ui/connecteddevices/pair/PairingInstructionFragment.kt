/*
 * Hosts the pairing instruction screen and hands the user on to the read instruction screen when
 * pairing moves forward. onCreate gets the view model scoped to this fragment, loads its extras
 * and, for one peripheral ID, starts an extra pairing setup. onCreateView inflates the layout, and
 * onViewCreated starts observing the view model and puts PairingInstructionCompose into the
 * layout's ComposeView. When the view model emits a navigation event, the fragment opens
 * ReadInstructionActivity and finishes its own activity.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.connecteddevices.read.ReadInstructionActivity
import edu.alrizo.alrizo.utility.SingleLiveEvent

/**
 * A pairing instruction fragment that provides instructions for pairing a connected device
 */
@Suppress("DEPRECATION")
@AndroidEntryPoint
class PairingInstructionFragment : Hilt_PairingInstructionFragment() {
    /**
     * Set in onCreate, which runs before onViewCreated reads it.
     */
    private lateinit var viewModel: PairingInstructionViewModel

    /**
     * Observes completion of a [ViewModel]'s work and shows the appropriate UI.
     *
     * @param viewModel The [ViewModel] instance containing the observable data.
     */
    override fun connectAndObserveViewModel(viewModel: BaseViewModel) {
        super.connectAndObserveViewModel(viewModel)
        // Moves forward from the pairing instruction to the read instruction page.
        viewModel.navigateToPath.observe(viewLifecycleOwner) { event: SingleLiveEvent<*> ->
            event.contentIfNotHandled?.let {
                // The launched activity gets PAIRING_STATUS set to true in its bundle.
                viewModel.launchActivityIntent(ReadInstructionActivity::class.java,
                        bundle = bundleOf("PAIRING_STATUS" to true))
                // Finishing the host activity takes the pairing screen off the back stack.
                this.requireActivity().finish()
            }
        }
    }

    override fun getAnalyticsScreenName(): String = getString(R.string.screen_name_pair_device_pairing_start)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to this fragment keeps the same view model across configuration changes.
        viewModel = ViewModelProvider(this)[PairingInstructionViewModel::class.java]
        // The peripheral ID is read only after resolveExtra has run.
        viewModel.resolveExtra()
        // Only the peripheral ID 51 leads to initPairingForINR; all other IDs skip it.
        if (viewModel.getPeripheralID().intValue == 51) {
            viewModel.initPairingForINR()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pair, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer uses viewLifecycleOwner, which only exists once the view has been created,
        // so the call cannot move to onCreate.
        connectAndObserveViewModel(viewModel)
        val activity = activity

        // With no attached activity, the ComposeView is left without content.
        if (activity != null) {
            view.findViewById<ComposeView>(R.id.pair_compose_view).apply {
                setContent {
                    MayoTheme {
                        PairingInstructionCompose(viewModel)
                    }
                }
            }
        }
    }
}
