/*
 * Shows a patient's upcoming appointments as a paged grid, with pull-to-refresh and a load-state
 * footer. onViewCreated builds the adapter and grid. onActivityCreated then creates the
 * fragment-scoped view model and the activity-scoped shared one and subscribes to them, so the
 * adapter already exists when its load-state flow is collected. The view model feeds paging data,
 * refresh events and single appointment updates into the adapter. Swipes, resumes and activity
 * results call back into the view model to refresh or continue pre-check-in.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.recyclerview.widget.GridLayoutManager
import com.alrizo.patient.R
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.control.SwipeToRefreshLayout
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.loadPersonImage
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.BasePagedListAdapter
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.appointments.AppointmentManagerFlags
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AppointmentsAltUpcomingFragment : BaseAuthenticatedPatientFragment<AppointmentsAltUpcomingViewModel>() {

    /**
     * Scoped to the hosting activity; here it is used only to hide the footer on resume.
     */
    lateinit var sharedViewModel: AppointmentsViewModel
    lateinit var swipeToRefreshLayout: SwipeToRefreshLayout
    internal var loadingLayout: ConstraintLayout? = null
    private var adapter: AppointmentsListAdapter? = null

    companion object {
        /**
         * Creates a new instance of this Fragment.
         *
         * @param currentIdentity The current [Identity]
         * @param currentPatient The current [Patient]
         * @return A new instance of [AppointmentsAltUpcomingFragment]
         */
        fun newInstance(currentIdentity: Identity, currentPatient: Patient): AppointmentsAltUpcomingFragment {
            val fragment = AppointmentsAltUpcomingFragment()

            val arguments = Bundle()
            // Fragment arguments survive recreation, so the identity and patient are kept under
            // these two keys rather than in fields.
            arguments.putParcelable("CURRENT_IDENTITY", currentIdentity)
            arguments.putParcelable("CURRENT_PATIENT", currentPatient)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        // Each emitted PagingData goes to collectPagingData; tying the observer to
        // viewLifecycleOwner stops delivery once the view is destroyed.
        viewModel.pagingDataViewStates.observe(viewLifecycleOwner, FunctionObserver(::collectPagingData))
        viewLifecycleOwner.lifecycleScope.launch {
            // This runs after onViewCreated has set adapter; if adapter were null, nothing would
            // be collected. collectLatest cancels a collector block still running when a newer
            // load state arrives.
            adapter?.loadStateFlow?.collectLatest(
                AppointmentsAltUpcomingFragmentConnectAndObserveViewModelClosure1x2x1(this@AppointmentsAltUpcomingFragment))
        }
        viewModel.refreshData.observe(viewLifecycleOwner, FunctionObserver(::onRefreshEvent))
        viewModel.appointmentToUpdate.observe(viewLifecycleOwner, FunctionObserver(::onAppointmentUpdated))
    }

    override fun getAnalyticsScreenName(): String {
        return getTrackingString(R.string.screen_name_patient_upcoming_appointments)
    }

    /* --------------------------------------------------
     * Fragment Lifecycle
     * -------------------------------------------------- */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_patient_appointments_upcoming, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.run {
            val viewModelFactory = AppointmentsAltUpcomingViewModelFactory(application, currentIdentity, currentPatient, isLegacyMode)
            viewModel = ViewModelProvider(this@AppointmentsAltUpcomingFragment, viewModelFactory)[AppointmentsAltUpcomingViewModel::class.java]
            // Must follow the viewModel assignment, because every observer registered there reads
            // viewModel.
            connectAndObserveViewModel()

            val sharedViewModelFactory = AppointmentsViewModelFactory(application, currentIdentity, currentPatient)
            // Using requireActivity() as the owner shares this instance with other fragments of
            // the same activity.
            sharedViewModel = ViewModelProvider(requireActivity(), sharedViewModelFactory)[AppointmentsViewModel::class.java]
        }
    }

    override fun onViewCreated(view: View, inflatedState: Bundle?) {
        super.onViewCreated(view, inflatedState)

        retainInstance = false

        swipeToRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        swipeToRefreshLayout.isEnabled = true
        // A swipe is forwarded to the view model rather than refreshing the adapter directly;
        // adapter refreshes happen in onRefreshEvent.
        swipeToRefreshLayout.setOnRefreshListener(::onSwipeRefresh)

        loadingLayout = view.findViewById(R.id.cell_loading_layout)

        val context = requireActivity()
        adapter = AppointmentsListAdapter(context, currentPatient, ::loadProviderImage, ::onItemClicked, true)

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.let {
            val isTablet = activity?.resources?.getBoolean(R.bool.isTablet)
            // Phones use 1 column; tablets use 3 in landscape and 2 otherwise. A null isTablet,
            // which happens with no activity, counts as a phone.
            val spanCount = if (isTablet == true) {
                val orientation = activity?.resources?.configuration?.orientation
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) 3 else 2
            } else 1

            val layoutManager = GridLayoutManager(requireActivity(), spanCount)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Elvis binds tighter than <, so a null adapter gives 0 and every position
                    // spans the full row. Positions at or past itemCount belong to the load-state
                    // footer. Example with spanCount 3: appointments sit three per row at span 1,
                    // while any non-Appointment item and the footer take all 3 columns. peek reads
                    // an item without triggering a page load.
                    return if (position < adapter?.itemCount ?: 0) {
                        (if (adapter?.peek(position) is Appointment) 1 else spanCount)
                    } else spanCount
                }
            }

            it.addItemDecoration(AppointmentsListAdapter.AppointmentsItemDecoration(it.context))
            it.layoutManager = layoutManager

            // Add Adapters
            val loadStateAdapter = BasePagedListAdapter.BasePagedLoadStateAdapter()
            // withLoadStateFooter returns a concatenated adapter, which is why footer positions
            // lie beyond adapter.itemCount in the span lookup.
            it.adapter = adapter?.withLoadStateFooter(loadStateAdapter)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            RequestCode.FAST_PASS_COMPLETED -> {
                if (isViewModelInitialized) {
                    viewModel.refreshData()
                }
            }
            28 -> {
                // An OK result or WAITLIST_OFF both count as success: the host activity is also
                // marked OK and the list is reloaded.
                if (resultCode == Activity.RESULT_OK || resultCode == RequestCode.WAITLIST_OFF) {
                    activity?.setResult(Activity.RESULT_OK)
                    viewModel.refreshData()
                }
            }
            RequestCode.START_PRE_CHECK_IN -> {
                // This needs both an OK result and returned data; missing extras or no APPOINTMENT
                // parcelable means nothing happens.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.extras?.run {
                        getParcelable<Appointment>("APPOINTMENT")?.let { appointment ->
                            viewModel.isLaunchingEpicPreCheckIn(appointment)
                        }
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()

        if (isViewModelInitialized) {
            if (isViewModelInitialized) {
                sharedViewModel.hideFooter()
            }

            // The list reloads if the view model asks for it or the global flag is set. Clearing
            // the flag afterwards stops later resumes from reloading again.
            if (viewModel.shouldReloadAppointmentsOnResume || AppointmentManagerFlags.refreshUpcomingAppointmentsFlag) {
                viewModel.refreshData()
                AppointmentManagerFlags.clearRefreshUpcomingAppointments()
            }
            // An appointment whose pre-check-in was begun goes on to the portal's pre-check-in.
            viewModel.checkInWithEpic()
        }
    }

    /* --------------------------------------------------
     * Fragment Helpers
     * -------------------------------------------------- */

    private fun loadProviderImage(appointment: Appointment, imageView: ImageView) {
        // The provider URL passes through getImageUrlWithAuthorization before loading, and the
        // card's image diameter, in pixels, is the target size.
        imageView.loadPersonImage(
            viewModel.getImageUrlWithAuthorization(viewModel.getProviderImageUrl(appointment)),
            requireContext().resources.getDimensionPixelSize(R.dimen.cell_patient_appointment_card_provider_image_diameter))
    }

    private fun onItemClicked(item: Any?) {
        viewModel.onClicked(item)
    }

    private fun collectPagingData(data: PagingData<Any>) {
        // submitData suspends while this PagingData is being consumed, so it needs a coroutine; a
        // later submission replaces the earlier one.
        lifecycleScope.launch {
            adapter?.submitData(data)
        }
    }

    private fun onRefreshEvent(event: SingleLiveEvent<Boolean>) {
        // Only true content reaches the adapter; null or false is ignored.
        if (event.getContentIfNotHandled() == true) {
            adapter?.refresh()
        }
    }

    private fun onAppointmentUpdated(uiAppointmentIdentifierPair: Pair<Int, Appointment>) {
        // The Int half of the pair is unused; only the appointment goes to the adapter.
        adapter?.updateAppointmentItem(uiAppointmentIdentifierPair.second)
    }

    private fun onSwipeRefresh() {
        if (isViewModelInitialized) {
            viewModel.refreshData()
        }
    }
}
