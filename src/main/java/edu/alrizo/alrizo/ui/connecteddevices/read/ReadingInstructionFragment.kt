/*
 * Hosts the reading-instructions screen. In onCreate it reads a pairing flag from its arguments
 * into a fragment-scoped ReadingInstructionViewModel. Its layout holds a ComposeView that renders
 * ReadingInstructionCompose inside MayoTheme. Once the view exists, it observes the view model's
 * navigation events, and any emitted path ends the hosting activity instead of navigating within
 * it.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.utility.SingleLiveEvent

@AndroidEntryPoint
class ReadingInstructionFragment : Hilt_ReadingInstructionFragment() {
	private var pairingStatus: Boolean? = false
	private lateinit var viewModel: ReadingInstructionViewModel

	override fun getAnalyticsScreenName(): String = getString(R.string.screen_name_reading_start)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// This is null only when the fragment has no arguments. A missing key reads as false,
		// because Bundle.getBoolean defaults to false.
		pairingStatus = arguments?.getBoolean("PAIRING_STATUS")
		// Scoped to this fragment, so the same instance survives configuration changes and is the
		// one handed to the Compose content.
		viewModel = ViewModelProvider(this).get(ReadingInstructionViewModel::class.java)
		// Skipped when there were no arguments, which leaves the view model's own default
		// untouched.
		pairingStatus?.let { viewModel.setPairingStatus(it) }
	}

	override fun onCreateView(
			inflater: LayoutInflater, container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_reading_instructions, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// This must run here, not in onCreate, because observation uses viewLifecycleOwner, which
		// exists only after the view is created.
		connectAndObserveViewModel(viewModel)
		activity?.let {
			val composeView = view.findViewById<ComposeView>(R.id.read_compose_view)
			composeView.setContent {
				MayoTheme {
					ReadingInstructionCompose(viewModel = viewModel)
				}
			}
		}
	}

	override fun loadData() {
		super.loadData()
		viewModel.manageSmartDeviceNotifications()
	}

	override fun connectAndObserveViewModel(viewModel: BaseViewModel) {
		super.connectAndObserveViewModel(viewModel)
		viewModel.navigateToPath
				.observe(viewLifecycleOwner, Observer<SingleLiveEvent<String>> { event: SingleLiveEvent<String> ->
					finishOnNavigate(
							event
					)
				})
	}

	private fun finishOnNavigate(event: SingleLiveEvent<String>) {
		// Any non-null content finishes the host activity, and the path string itself is never
		// used.
		if (event.contentIfNotHandled != null) {
			requireActivity().finish()
		}
	}
}
