/*
 * Hosts the secondary account screen. It reads a navigation path from its arguments and passes
 * them to a fragment-scoped AccountSecondaryViewModel. It then renders AccountSecondaryComposable
 * inside a ComposeView. When the view model emits a path on navigateToPath, the fragment navigates
 * to another instance of this same screen, passing that path as its argument, so these screens can
 * nest. onCreate must run before onViewCreated, because the latter uses the lateinit view model.
 */
package edu.alrizo.alrizo.ui.account.secondary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController

import com.alrizo.patient.R

import dagger.hilt.android.AndroidEntryPoint

import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.utility.SingleLiveEvent

@AndroidEntryPoint
class AccountSecondaryFragment : Hilt_AccountSecondaryFragment() {

    private lateinit var viewModel: AccountSecondaryViewModel
    private var navigationPath: String? = null

    companion object {
        /**
         * Navigates only when getContentIfNotHandled returns a non-null value; content that is not
         * a String fails the cast with a ClassCastException.
         */
        @JvmStatic
        private fun navigateFromEvent(accountSecondaryFragment: AccountSecondaryFragment, event: SingleLiveEvent<*>) {
            (event.getContentIfNotHandled() as String?)?.let { path ->
                val bundle = bundleOf("NAVIGATION_PATH" to path)
                // Does nothing if the fragment currently has no view.
                accountSecondaryFragment.view?.findNavController()?.navigate(R.id.action_accountScreen_to_accountSecondaryFragment, bundle)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationPath = arguments?.getString("NAVIGATION_PATH")
        // The view model is scoped to this fragment, so the same instance survives configuration
        // changes.
        viewModel = ViewModelProvider(this)[AccountSecondaryViewModel::class.java]
        arguments?.let {viewModel.resolveArguments(it)}
    }

    override fun connectAndObserveViewModel(viewModel: BaseViewModel) {
        super.connectAndObserveViewModel(viewModel)

        // The observer is tied to viewLifecycleOwner, so it is removed when the view is destroyed;
        // this requires the call to happen once a view exists.
        viewModel.navigateToPath.observe(viewLifecycleOwner, { event ->
            navigateFromEvent(this@AccountSecondaryFragment, event)
        })
    }

    override fun loadData() {
        super.loadData()
        viewModel.loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_base_main_navigation_secondary, container, false)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        connectAndObserveViewModel(viewModel)

        (activity)?.let {
            val composeView = view.findViewById<ComposeView>(R.id.patient_compose_view)
            composeView.setContent {
                MayoTheme {
                    AccountSecondaryComposable(viewModel)
                }
            }
        }
    }
}
