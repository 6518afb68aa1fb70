/*
 * Displays server-provided HTML about account deactivation in a WebIntroductionView and hands
 * every link tap back to DeactivateAccountViewModel. onCreate obtains the view model, onCreateView
 * inflates the layout, binds the view and registers the link callback, and onViewCreated starts
 * observing. The order matters because webIntroductionView is lateinit: an htmlString value
 * delivered before onCreateView had assigned it would throw.
 */
package edu.alrizo.alrizo.ui.deactivateaccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.custom.WebIntroductionView

@AndroidEntryPoint
class DeactivateAccountFragment : Hilt_DeactivateAccountFragment() {
    private lateinit var viewModel: DeactivateAccountViewModel

    private var navigationPath: String? = null

    // Used to load the HTML from the view model
    private lateinit var webIntroductionView: WebIntroductionView

    private fun loadHtml(htmlDataString: String) {
        webIntroductionView.loadData(htmlDataString)
    }

    private fun handleWebLinkClicked(url: String) {
        viewModel.onWebLinkClicked(url)
    }

    /**
     * Sets up the View Model's observables
     *
     * @param viewModel
     */
    override fun connectAndObserveViewModel(viewModel: BaseViewModel) {
        super.connectAndObserveViewModel(viewModel)
        // Smart-casts the parameter so htmlString is reachable; passing any other view model type
        // throws ClassCastException.
        viewModel as DeactivateAccountViewModel
        // Bound to viewLifecycleOwner, so the observer is removed with the view and re-added once
        // per new view, and LiveData replays the last HTML without a new fetch.
        viewModel.htmlString.observe(viewLifecycleOwner) { html -> loadHtml(html) }
    }

    override fun loadData() {
        super.loadData()
        viewModel.loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationPath = arguments?.getString("NAVIGATION_PATH")
        // Scoped to this fragment, so the instance and its loaded HTML survive configuration
        // changes.
        viewModel = ViewModelProvider(this).get(
            DeactivateAccountViewModel::class.java
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_deactivate_account, container, false)
        webIntroductionView = view.findViewById(R.id.fragment_profile_deactivate_account_view)
        webIntroductionView.setOnWebLinkClicked { url -> handleWebLinkClicked(url) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        connectAndObserveViewModel(viewModel)

    }
}
