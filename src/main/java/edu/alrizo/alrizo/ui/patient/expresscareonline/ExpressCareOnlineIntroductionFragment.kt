/*
 * Shows the Express Care Online introduction as HTML in a web view and sends its button and link
 * taps to a view model. onCreateView inflates the layout, sets up the toolbar with a tinted close
 * icon and wires the view's listeners. onViewCreated then builds the view model from the current
 * identity and patient and observes its HTML and error data. Those observers and listeners call
 * companion helpers, which reach the view and view model through the fragment passed in.
 */
package edu.alrizo.alrizo.ui.patient.expresscareonline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.ViewModelProvider

import com.alrizo.patient.R

import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.custom.WebIntroductionView
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty

class ExpressCareOnlineIntroductionFragment : BaseAuthenticatedPatientFragment<ExpressCareOnlineIntroductionViewModel>() {

    /**
     * Assigned in onCreateView, before onViewCreated registers the observers whose helpers write
     * to it.
     */
    lateinit var webIntroductionView : WebIntroductionView

    @Suppress("UNCHECKED_CAST")
    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()

        // Observing with viewLifecycleOwner ties updates to this view instance, so they stop when
        // the view is destroyed.
        viewModel.getHtmlString().observe(viewLifecycleOwner, { showHtml(this, it) })
        viewModel.getError().observe(viewLifecycleOwner, { showError(this,it) })
    }

    override fun getAnalyticsScreenName(): String {
        return getTrackingString(R.string.screen_name_patient_eco)
    }

    @Suppress("SpellCheckingInspection", "removal")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_patient_evisit_introduction, container, false)

        // Read once here, so each begin tap passes the value from when the view was created.
        val presentedFromTabNav = shouldFinishActivity
        toolbar = fragmentView.findViewById(R.id.toolbar)
        if (toolbar != null) {
            (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
        }
        // Setup our close button
        val closeButton = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_black_24dp)
        // SRC_ATOP tints only the icon's opaque pixels with the link color, so its shape is kept.
        closeButton?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(requireContext(), R.color.action_link_text_color), BlendModeCompat.SRC_ATOP)
        (fragmentView.context as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(closeButton)
        (fragmentView.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (!showActionBar) {
            (activity as? AppCompatActivity)?.supportActionBar?.hide()
        }

        webIntroductionView = fragmentView.findViewById(R.id.fragment_patient_evisit_introduction_view)
        webIntroductionView.apply {
            setOnButtonClickedListener( { handleBeginRequest(this@ExpressCareOnlineIntroductionFragment, presentedFromTabNav)} )
            setOnWebLinkClicked({ handleWebLinkClicked(this@ExpressCareOnlineIntroductionFragment, it) })
        }

        return fragmentView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view,savedInstanceState)

        // With no activity attached, no view model is created and nothing is observed.
        activity?.let {
            val factory = ExpressCareOnlineIntroductionViewModelFactory(it.application, currentIdentity, currentPatient)
            // The factory passes the application, identity and patient to the constructor, and the
            // provider returns the same instance for this fragment across configuration changes.
            viewModel = ViewModelProvider(this, factory)[ExpressCareOnlineIntroductionViewModel::class.java]
            connectAndObserveViewModel()
        }
    }

    companion object {
        private fun showHtml(fragment: ExpressCareOnlineIntroductionFragment, s: String) {
            fragment.webIntroductionView.loadData(s)
        }

        private fun showError(fragment: ExpressCareOnlineIntroductionFragment, empty: CellErrorOrEmpty?) {
            // A null value leaves the view unchanged.
            empty?.let { fragment.webIntroductionView.showErrorOrEmpty(it) }        }

        private fun handleBeginRequest(fragment: ExpressCareOnlineIntroductionFragment, shouldFinishActivity: Boolean) {
            // The flag is the value captured in onCreateView, not one read at tap time.
            fragment.viewModel.onBeginRequestClicked(shouldFinishActivity)
        }

        private fun handleWebLinkClicked(fragment: ExpressCareOnlineIntroductionFragment, url: String) {
            // The tapped URL goes to the view model without any checks here.
            fragment.viewModel.onWebLinkClicked(url)
        }
    }
}
