/*
 * Hosts the health record options screen. onCreate creates a view model scoped to this fragment
 * and passes it the fragment's arguments. onCreateView inflates the shared secondary layout.
 * onViewCreated then fills that layout's compose view with HealthRecordSecondaryComposable inside
 * MayoTheme. onViewCreated reads viewModel, so it depends on onCreate having run first.
 */
package edu.alrizo.alrizo.ui.healthrecord.secondary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme

/**
 * A fragment to display a list of health record options.
 */
@AndroidEntryPoint
class HealthRecordSecondaryFragment : Hilt_HealthRecordSecondaryFragment() {
    /**
     * Returns the analytics screen name.
     */
    override fun getAnalyticsScreenName(): Nothing? {
        // The return type Nothing? allows only null, so this screen reports no analytics name.
        return null
    }

    /**
     * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: HealthRecordSecondaryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[HealthRecordSecondaryViewModel::class.java]
        // The arguments may be null if the fragment was created without a bundle.
        viewModel.postState(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_base_main_navigation_secondary, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        connectAndObserveViewModels(viewModel)
        if (activity != null) {
            // The inflated layout must contain a ComposeView with this id, or setContent fails.
            val composeView = view.findViewById<ComposeView>(R.id.patient_compose_view)
            composeView.setContent {
                MayoTheme {
                    HealthRecordSecondaryComposable(viewModel)
                }
            }
        }
    }
}
