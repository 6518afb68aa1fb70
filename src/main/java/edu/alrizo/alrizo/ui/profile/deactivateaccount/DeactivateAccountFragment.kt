/*
 * Shows the account-deactivation content as HTML in a WebIntroductionView, under a toolbar whose
 * up indicator is a tinted close icon. onCreateView inflates the layout, sets up the toolbar and
 * sends link clicks to the view model. onViewCreated then builds the view model through
 * DeactivateAccountViewModelFactory with the current identity and patient, and calls
 * connectAndObserveViewModel. That call feeds either the loaded HTML or an error cell into the web
 * view.
 */
package edu.alrizo.alrizo.ui.profile.deactivateaccount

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
import edu.alrizo.alrizo.ui.BaseFragment
import edu.alrizo.alrizo.ui.custom.WebIntroductionView

class DeactivateAccountFragment : BaseFragment<DeactivateAccountViewModel>() {

    /**
     * Assigned in onCreateView, which runs before onViewCreated registers the observers that use
     * it.
     */
    private lateinit var webIntroductionView: WebIntroductionView

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        viewModel.run {
            htmlString.observe(viewLifecycleOwner) { webIntroductionView.loadData(it) }
            // Null error values are ignored, so only a non-null cell replaces the content with the
            // error display.
            error.observe(viewLifecycleOwner) { errorOrEmpty ->
                errorOrEmpty?.let {
                    webIntroductionView.showErrorOrEmpty(it)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile_deactivate_account, container, false)
        toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar becomes the support action bar only when the host is an AppCompatActivity;
        // otherwise the safe cast yields null and nothing is set.
        toolbar?.let { (activity as? AppCompatActivity)?.setSupportActionBar(it) }
        // When showActionBar is false, the toolbar is still installed as the action bar but
        // hidden.
        if (!showActionBar) {
            toolbar?.visibility = View.GONE
        }
        val drawable = ContextCompat.getDrawable(this.requireContext(), R.drawable.ic_close_black_24dp)
        // SRC_ATOP tints the close icon with action_link_text_color; if the drawable is null, this
        // step is skipped.
        drawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(requireContext(), R.color.action_link_text_color), BlendModeCompat.SRC_ATOP)
        (view.context as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(drawable)
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        webIntroductionView = view.findViewById(R.id.fragment_profile_deactivate_account_view)
        // The lambda reads viewModel only when a link is clicked, by which time onViewCreated has
        // assigned it.
        webIntroductionView.setOnWebLinkClicked { url -> viewModel.onWebLinkClicked(url) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no attached activity, no view model is created and no observers are registered.
        activity?.let {
            val factory = DeactivateAccountViewModelFactory(it.application, currentIdentity, currentPatient)
            viewModel = ViewModelProvider(this, factory).get(DeactivateAccountViewModel::class.java)
            this.connectAndObserveViewModel()
        }
    }
}
