/*
 * Hosts the notification settings screen: a view-based fragment whose layout holds a ComposeView
 * that renders NotificationSettingsComposable inside MayoTheme. The view model is fetched in
 * onCreate and primed with its app bar and account label before any view exists. Once the view is
 * created, its navigation events are observed and the Compose content is set. Each navigation path
 * is passed as the NAVIGATION_PATH argument to the secondary account fragment, which is the same
 * key this fragment reads from its own arguments.
 */
package edu.alrizo.alrizo.ui.account.notificationsettings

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

@AndroidEntryPoint
class NotificationSettingsFragment : Hilt_NotificationSettingsFragment() {

    private lateinit var viewModel: NotificationSettingsViewModel
    private var navigationPath: String? = null

    override fun getAnalyticsScreenName() = getString(R.string.screen_name_account_settings)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationPath = arguments?.getString("NAVIGATION_PATH")
        // ViewModelProvider(this) scopes the view model to this fragment, so it survives
        // configuration changes and the same instance reaches both the observer and the
        // composable.
        viewModel = ViewModelProvider(this).get(NotificationSettingsViewModel::class.java).apply { initAppBarAndAccountIdentity() }
    }

    override fun connectAndObserveViewModel(viewModel: BaseViewModel) {
        super.connectAndObserveViewModel(viewModel)
        viewModel as NotificationSettingsViewModel
        // viewLifecycleOwner ties the observer to the view, and contentIfNotHandled lets each path
        // trigger navigation only once, even after the view is recreated and re-observes.
        viewModel.navigateToPath.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { path ->
                val bundle = bundleOf("NAVIGATION_PATH" to path)
                view?.findNavController()?.navigate(R.id.action_accountScreen_to_accountSecondaryFragment, bundle)
            }
        }
    }

    override fun loadData() {
        super.loadData()
        viewModel.loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_base_main_navigation_secondary, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs here rather than in onCreate because viewLifecycleOwner exists only once the
        // view has been created.
        connectAndObserveViewModel(viewModel)

        activity?.let { activity ->
            view.findViewById<ComposeView>(R.id.patient_compose_view).setContent {
                MayoTheme {
                    NotificationSettingsComposable(viewModel = viewModel)
                }
            }
        }
    }
}
