/*
 * Shows the session-expired screen: it inflates a container layout holding a toolbar and a
 * ComposeView, then, once attached to an activity, gets the activity-scoped LoginSharedViewModel
 * and its own ExpirationScreenViewModel, wires observers and renders ExpirationScreenComposable.
 * Events flow one way from the view model: logged-in state changes are relayed to the shared
 * model, and logout events clear saved tokens and log out of EpicLibrary.
 */
package edu.alrizo.alrizo.ui.login.expiration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.login.LoginSharedViewModel
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.SecureStorage
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ExpirationScreenFragment : Hilt_ExpirationScreenFragment() {
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    lateinit var viewModel: ExpirationScreenViewModel
    private lateinit var sharedViewModel: LoginSharedViewModel

    override fun getAnalyticsScreenName(): String {
        return getString(R.string.screen_name_session_expiration)
    }

    /**
     * Reports that no login is required to display this screen.
     */
    override fun isLoginNeeded(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_composable_simple_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById<Toolbar>(R.id.toolbar)

        // Setup runs only while the fragment has an activity, and the order matters: the observers
        // set up in connectAndObserveViewModel read both lateinit view models, which would throw
        // if they were not yet assigned.
        activity?.let {
            // Scoped to the activity, so a login state set here is seen by anything else using
            // that same activity-scoped instance.
            sharedViewModel = ViewModelProvider(requireActivity()).get(LoginSharedViewModel::class.java)
            viewModel = ViewModelProvider(this).get(ExpirationScreenViewModel::class.java)
            connectAndObserveViewModel()
            val composeView = view.findViewById<ComposeView>(R.id.patient_compose_view)
            composeView.setContent {
                MayoTheme {
                    ExpirationScreenComposable(viewModel)
                }
            }
        }
    }

    fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel(viewModel)

        // Each login state emitted by the view model is forwarded to the shared model; events
        // whose contentIfNotHandled is null are dropped.
        viewModel.loggedInStateChanged.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
                sharedViewModel.setLoggedInState(it)
            }
        }

        viewModel.logoutOfEpic.observe(viewLifecycleOwner) { event ->
            if (event.contentIfNotHandled != null) {
                activity?.let { activity ->
                    lifecycleScope.launch {
                        SecureStorage.deleteSavedTokens(activity)
                        EpicLibrary.logout(activity)
                    }
                }
            }
        }
    }
}
