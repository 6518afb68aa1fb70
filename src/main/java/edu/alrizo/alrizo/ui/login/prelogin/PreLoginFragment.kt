/*
 * Hosts the pre-sign-in composable and relays its choices: in onViewCreated it fetches the
 * activity-scoped LoginSharedViewModel and its own PreLoginViewModel, forwards each unhandled
 * logged-in-state event from the second to the first, and gives the composable the model's two
 * click handlers.
 */
package edu.alrizo.alrizo.ui.login.prelogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.login.LoginSharedViewModel

/**
 * The pre-sign-in screen; its choice of state goes to the activity through the login flow's
 * shared view model.
 */
@AndroidEntryPoint
class PreLoginFragment : Hilt_PreLoginFragment() {
    private lateinit var viewModel: PreLoginViewModel
    private lateinit var sharedViewModel: LoginSharedViewModel

    override fun getAnalyticsScreenName(): String {
        return getString(R.string.screen_name_pre_login)
    }

    /**
     * Shown before anyone signs in, so it opens without a login.
     */
    override fun isLoginNeeded(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_composable_simple_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no activity attached nothing is set up, and both lateinit fields stay unassigned.
        activity?.let {
            // Scoped to the activity, so the activity and any other fragment asking its provider
            // get this same instance.
            sharedViewModel = ViewModelProvider(requireActivity()).get(LoginSharedViewModel::class.java)
            viewModel = ViewModelProvider(this).get(PreLoginViewModel::class.java)
            super.connectAndObserveViewModel(viewModel)
            // Observed on the view lifecycle, so delivery stops when the view is destroyed; an
            // event whose content was already taken yields null and is dropped.
            viewModel.loggedInStateChanged.observe(viewLifecycleOwner) { event ->
                event.contentIfNotHandled?.let { sharedViewModel.setLoggedInState(it) }
            }
            view.findViewById<ComposeView>(R.id.patient_compose_view).setContent {
                MayoTheme {
                    PreLoginScreenComposable(viewModel::onSignInClicked, viewModel::onCreateAccountClicked)
                }
            }
        }
    }
}
