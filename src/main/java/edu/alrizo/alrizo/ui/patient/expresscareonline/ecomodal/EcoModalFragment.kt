/*
 * Shows a modal whose HTML body comes from EcoModalViewModel. onCreateView inflates the layout and
 * wires the buttons, then onViewCreated builds the view model from the MODAL_URL argument and
 * subscribes to its state. Each state change either switches between the spinner and the content,
 * or on error hands control back to the view model. Both button clicks only forward to the view
 * model, which owns navigation and closing.
 */
package edu.alrizo.alrizo.ui.patient.expresscareonline.ecomodal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.ViewModelProvider
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.custom.WebIntroductionView

class EcoModalFragment : BaseAuthenticatedPatientFragment<EcoModalViewModel>() {

    private lateinit var closeButton: ImageView
    private lateinit var findOutMoreButton: View
    private lateinit var loadingSpinner: View
    private lateinit var webModalView: WebIntroductionView
    private lateinit var modalContent: ConstraintLayout

    /**
     * Loading shows only the spinner, and Success fills the web view before showing the content.
     * Error changes no visibility here, because onErrorState opens the short link and marks the
     * activity to finish.
     */
    private fun onModalStateChanged(state: EcoModalViewModel.EcoModalState) {
        when (state) {
            is EcoModalViewModel.EcoModalState.Loading -> {
                modalContent.visibility = View.GONE
                loadingSpinner.visibility = View.VISIBLE
            }
            is EcoModalViewModel.EcoModalState.Success -> {
                webModalView.loadData(state.data.html)
                modalContent.visibility = View.VISIBLE
                loadingSpinner.visibility = View.GONE
            }
            is EcoModalViewModel.EcoModalState.Error -> {
                viewModel.onErrorState()
            }
        }
    }

    private fun onCloseClicked(view: View) {
        viewModel.onCloseButton()
    }

    private fun onFindOutMoreClicked(view: View) {
        viewModel.onFindOutMoreButton()
    }

    /**
     * Observing with viewLifecycleOwner ties the subscription to the fragment's view, so it stops
     * when the view is destroyed. It must run after viewModel is assigned in onViewCreated.
     */
    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        viewModel.ecoModalState.observe(
                viewLifecycleOwner,
                { state: EcoModalViewModel.EcoModalState -> onModalStateChanged(state) }
        )
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.eco_modal_layout, container, false)

        modalContent = view.findViewById(R.id.modalContent)
        findOutMoreButton = view.findViewById(R.id.btnFindOutMore)
        loadingSpinner = view.findViewById(R.id.loadingSpinner)
        webModalView = view.findViewById(R.id.webModalView)
        closeButton = view.findViewById(R.id.btnClose)
        // Tints the close icon with the action link color; SRC_ATOP keeps the icon's shape and
        // replaces only its colour.
        closeButton.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        ContextCompat.getColor(
                                requireContext(),
                                R.color.action_link_text_color
                        ),
                        BlendModeCompat.SRC_ATOP
                )
        )

        // The lambdas read viewModel when a click fires, not now, since viewModel is only assigned
        // later in onViewCreated.
        InstrumentationCallbacks.setOnClickListenerCalled(closeButton) { view: View -> onCloseClicked(view) }
        InstrumentationCallbacks.setOnClickListenerCalled(findOutMoreButton) { view: View -> onFindOutMoreClicked(view) }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no attached activity, no view model is built or observed, and the view stays as
        // inflated.
        activity?.let {
            // A missing MODAL_URL argument becomes an empty short URL for the view model.
            val viewModelFactory =
                    EcoModalViewModelFactory(
                            it.application,
                            currentIdentity,
                            currentPatient,
                            arguments?.getString("MODAL_URL") ?: ""
                    )
            viewModel = ViewModelProvider(
                    this,
                    viewModelFactory
            ).get(
                    EcoModalViewModel::class.java
            )
            connectAndObserveViewModel()
        }
    }
}
