/*
 * Adds a view model shared across the hosting activity to the Hilt-injected base fragment. Once a
 * screen view model is connected, announcements from the shared model are drawn into a Compose
 * view in the layout, and deep-link events start deep-link processing with the activity. Login
 * success and failure are passed to the shared model after the base handling.
 * connectAndObserveViewModels uses viewLifecycleOwner, so it must run after the view exists.
 */
package edu.alrizo.alrizo.ui

import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.announcements.AnnouncementsComposable
import edu.alrizo.alrizo.ui.navigation.MainNavigationSharedViewModel
import edu.alrizo.alrizo.utility.DeepLinkManager

@AndroidEntryPoint
open class BaseNavigationTabFragment : Hilt_BaseNavigationTabFragment() {

    /**
     * Shared view model used for Announcements and DeepLinking, scoped to the hosting activity
     */
    val sharedViewModel: MainNavigationSharedViewModel by lazy {
        // It is fetched from the activity's ViewModelProvider, so every fragment in that activity
        // shares one instance.
        ViewModelProvider(requireActivity()).get(MainNavigationSharedViewModel::class.java)
    }

    private fun connectAndObserveSharedViewModel() {
        sharedViewModel.run {
            showAnnouncements.observe(viewLifecycleOwner) { announcements ->
                if (announcements!!.isNotEmpty()) {
                    view?.findViewById<ComposeView>(R.id.announcement_compose_view)?.setContent {
                        MayoTheme {
                            AnnouncementsComposable(
                                items = announcements,
                                onAction = { item, tag -> sharedViewModel.onClickWithTag(item!!, tag) }
                            )
                        }
                    }
                }
            }

            handleDeepLink.observe(viewLifecycleOwner) { deepLinkEvent ->
                if (deepLinkEvent != null) {
                    activity?.let {
                        DeepLinkManager.processEpicDeepLink(it)
                    }
                }
            }
        }
    }

    /**
     * Connects the given ViewModel with this fragment and also observes the shared data
     * from MainNavigationSharedViewModel
     */
    fun connectAndObserveViewModels(viewModel: BaseViewModel) {
        connectAndObserveViewModel(viewModel)
        this.connectAndObserveSharedViewModel()
    }

    // region Authenticated User Account validation overrides

    override fun onLoginSuccess() {
        super.onLoginSuccess()
        sharedViewModel.onLoginSuccess()
    }

    override fun onLoginFailure() {
        super.onLoginFailure()
        sharedViewModel.onLoginFailure()
    }

    //endregion
}
