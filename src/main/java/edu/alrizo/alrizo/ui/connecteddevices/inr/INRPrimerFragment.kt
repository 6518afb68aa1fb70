/*
 * Hosts the INR primer screen as a Compose view inside a Hilt fragment. onCreate takes the shared
 * INRViewModel from INRActivity, and onCreateView hooks up that model before rendering
 * INRPrimerComposable from its primer model.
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
class INRPrimerFragment : Hilt_INRPrimerFragment() {
    /**
     * Set in onCreate, which runs before onCreateView reads it.
     */
    lateinit var viewModel: INRViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires INRActivity as host; any other activity throws ClassCastException.
        viewModel = (activity as INRActivity).sharedModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs on every view creation, so it repeats whenever the view is recreated.
        connectAndObserveViewModel(viewModel)
        return ComposeView(requireContext()).apply {
            // Ties disposal to the view lifecycle, which can end many times while the fragment
            // lives.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnLifecycleDestroyed(
                    viewLifecycleOwner
                )
            )
            setContent {
                INRPrimerComposable(viewModel.getINRPrimerModel())
            }
        }
    }
}
