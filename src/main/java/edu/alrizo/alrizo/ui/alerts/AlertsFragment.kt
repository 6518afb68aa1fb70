/*
 * Shows the alert tray as Compose content inside an inflated layout that has a toolbar and a close
 * button. Once the view is created, it obtains an AlertsViewModel scoped to this fragment,
 * notifies it of creation and observes its tray items for the life of the view. Each non-empty
 * list replaces the Compose content, and the close button finishes the host activity.
 */
package edu.alrizo.alrizo.ui.alerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.alerttray.AlertTrayScreenComposable
import edu.alrizo.alrizo.ui.navigation.MainNavigationList
import com.alrizo.patient.R

@AndroidEntryPoint
class AlertsFragment : Hilt_AlertsFragment() {

    /**
     * Assigned only in onViewCreated, and only while attached to an activity, so
     * connectAndObserveViewModel must run after that assignment.
     */
    private lateinit var viewModel: AlertsViewModel

    override fun getAnalyticsScreenName(): String = getString(R.string.alert_fragment_screen_name)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.fragment_alert_tray_composable,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar?.let {
            it.title = getString(R.string.alert_fragment_title)
            (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
        }

        view.findViewById<ImageButton>(R.id.close_button)?.setOnClickListener(::onCloseClicked)

        activity?.let {
            // ViewModelProvider(this) scopes the view model to this fragment, so the same instance
            // survives configuration changes.
            viewModel = ViewModelProvider(this)[AlertsViewModel::class.java]
            connectAndObserveViewModel(viewModel)
            connectAndObserveViewModel()
        }
    }

    private fun connectAndObserveViewModel() {
        viewModel.let { viewModel ->
            viewModel.onViewModelCreated()
            // Observing with viewLifecycleOwner stops updates once the view is destroyed.
            viewModel.showAlertsTrayItems.observe(viewLifecycleOwner) { items ->
                setAlertTrayContent(items)
            }
        }
    }

    /**
     * A null or empty list leaves the previously shown content in place.
     */
    private fun setAlertTrayContent(items: List<MainNavigationList>?) {
        //If Non-Empty List show Alert tray items
        if (!items.isNullOrEmpty())
            view?.findViewById<ComposeView>(R.id.patient_compose_view)?.setContent {
                MayoTheme {
                    AlertTrayScreenComposable(items,viewModel)
                }
            }
    }

    private fun onCloseClicked(view: View) {
        activity?.finish()
    }
}
