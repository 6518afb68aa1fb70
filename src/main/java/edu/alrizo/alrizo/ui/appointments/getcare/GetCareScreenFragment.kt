/*
 * Hosts the get-care tab. It creates its own GetCareScreenViewModel, looks up an
 * AppointmentSharedViewModel scoped to the activity, inflates a layout holding a ComposeView and
 * fills that view with GetCareScreenComposable. Tab-change events from the screen view model are
 * forwarded to the shared view model so the parent can switch tabs. Both view models must be
 * created in onCreate before onViewCreated starts observing them.
 */
package edu.alrizo.alrizo.ui.appointments.getcare

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.BaseNavigationTabFragment
import edu.alrizo.alrizo.ui.appointments.AppointmentSharedViewModel

class GetCareScreenFragment: BaseNavigationTabFragment() {
    lateinit var viewModel: GetCareScreenViewModel
    var appointmentSharedViewModel: AppointmentSharedViewModel? = null

    companion object {
        /**
         * Builds the fragment with the identity and patient stored as parcelable arguments under
         * fixed keys.
         */
        fun newInstance(
            currentIdentity: Identity,
            currentPatient: Patient,
        ): GetCareScreenFragment = GetCareScreenFragment().apply {
            arguments = Bundle().apply {
                putParcelable("CURRENT_IDENTITY", currentIdentity)
                putParcelable("CURRENT_PATIENT", currentPatient)
            }
        }
    }

    override fun getAnalyticsScreenName(): String {
        return getString(R.string.screen_name_appointments)
    }

    fun connectAndObserveViewModel() {
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed; a null
        // content is dropped, and nothing is forwarded when the shared view model is null.
        viewModel.getChangeTab().observe(viewLifecycleOwner) { evt ->
            evt.contentIfNotHandled?.let { appointmentSharedViewModel?.changeTabTo(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // used to reference the viewModel for this fragment
        viewModel = ViewModelProvider(this)[GetCareScreenViewModel::class.java]

        // activity is null when the fragment is not attached, which leaves the shared view model
        // null and tab changes unforwarded.
        appointmentSharedViewModel = activity?.run {
            ViewModelProvider(this)[AppointmentSharedViewModel::class.java]
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.get_care_screen_fragment, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        connectAndObserveViewModels(viewModel)
        connectAndObserveViewModel()
        val composeView = view.findViewById<ComposeView>(R.id.compose_content_view)
        composeView.setContent {
            GetCareScreenComposable(viewModel)
        }
        retainInstance = false
    }
}
