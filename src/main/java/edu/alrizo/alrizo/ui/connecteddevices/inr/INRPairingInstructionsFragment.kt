/*
 * Hosts the INR pairing instructions in a fragment whose whole view is a ComposeView. The fragment
 * takes the view model shared by its host activity in onCreate and connects to it in onCreateView.
 * It then shows INRInstructionComposable with that view model's pairing model.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class INRPairingInstructionsFragment : Hilt_INRPairingInstructionsFragment() {
    private lateinit var viewModel: INRViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException unless hosted by INRActivity. This must run before
        // onCreateView, which reads the lateinit viewModel.
        viewModel = (activity as INRActivity).sharedModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        this.connectAndObserveViewModel(viewModel)
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the view lifecycle, so a recreated view starts a
            // fresh composition.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner),
            )
            setContent {
                // The composable accepts a null model and then shows only an empty Surface.
                INRInstructionComposable(viewModel.getINRPairingModel())
            }
        }
    }
}
