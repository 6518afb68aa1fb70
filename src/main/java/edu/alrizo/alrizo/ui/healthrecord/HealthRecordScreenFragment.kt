/*
 * Shows the health record screen inside a shared container layout. onCreate gets
 * HealthRecordScreenViewModel. onViewCreated links that view model, takes the toolbar and sets
 * HealthRecordsScreenComposable under MayoTheme as the content of the container's ComposeView.
 * loadData runs the base class's work first and then the view model's.
 */
package edu.alrizo.alrizo.ui.healthrecord

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme

@AndroidEntryPoint
class HealthRecordScreenFragment : Hilt_HealthRecordScreenFragment() {
    lateinit var viewModel: HealthRecordScreenViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance comes back after a configuration change.
        viewModel = ViewModelProvider(this).get(
            HealthRecordScreenViewModel::class.java
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_composable_base_navigation_container, container, false
        )
    }

    override fun getAnalyticsScreenName(): String {
        return getString(R.string.screen_name_health_record)
    }

    override fun loadData() {
        super.loadData()
        // viewModel is lateinit and set in onCreate, so this call depends on onCreate having run
        // first.
        viewModel.loadData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        connectAndObserveViewModels(viewModel)
        toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // The Compose content is set only while an activity is attached.
        if (activity != null) {
            view.findViewById<ComposeView>(R.id.patient_compose_view).setContent {
                MayoTheme {
                    HealthRecordsScreenComposable(
                        viewModel,
                    )
                }
            }

        }
    }
}
