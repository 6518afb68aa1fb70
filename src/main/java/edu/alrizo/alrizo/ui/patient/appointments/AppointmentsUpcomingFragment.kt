package edu.alrizo.alrizo.ui.patient.appointments

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alrizo.patient.R
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.control.SwipeToRefreshLayout
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.loadPersonImage
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.BasePagedListAdapter
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsOffer
import edu.alrizo.alrizo.utility.SingleLiveEvent
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AppointmentsUpcomingFragment : BaseAuthenticatedPatientFragment<AppointmentsUpcomingViewModel>() {

    private lateinit var sharedViewModel: AppointmentsViewModel
    internal lateinit var swipeToRefreshLayout: SwipeToRefreshLayout
    internal lateinit var cellLoadingLayout: ConstraintLayout
    private var listAdapter: AppointmentsListAdapter? = null

    companion object {

        fun newInstance(currentIdentity: Identity, currentPatient: Patient): AppointmentsUpcomingFragment =
                AppointmentsUpcomingFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("CURRENT_IDENTITY", currentIdentity)
                        putParcelable("CURRENT_PATIENT", currentPatient)
                    }
                }
    }

    //region Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_patient_appointments_upcoming, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipeToRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        swipeToRefreshLayout.isEnabled = true
        swipeToRefreshLayout.setOnRefreshListener { refreshAppointments() }

        cellLoadingLayout = view.findViewById(R.id.cell_loading_layout)

        // Recycler View
        listAdapter = AppointmentsListAdapter(requireActivity(),
                currentPatient,
                { appointment, imageView -> loadProviderImage(appointment, imageView) },
                { item -> onItemClicked(item) })
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.run {
            val isTablet = activity?.resources?.getBoolean(R.bool.isTablet) ?: false
            // The value is the grid's column count: 3 for a landscape tablet, 2 for a portrait
            // tablet, 1 for anything else. It is also the span returned for full-width rows.
            val orientation = if (isTablet) {
                if (activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    3
                } else {
                    2
                }
            } else {
                1
            }

            val gridLayoutManager = GridLayoutManager(requireActivity(), orientation)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Paging's itemCount can be read while a refresh is swapping data, so the
                    // bound check keeps peek() from being asked for an index past the list; any
                    // out-of-range position falls through to a full-width span.
                    if (position < (listAdapter?.itemCount ?: 0)) {
                        // peek() returns the item without triggering a page load, so measuring
                        // span sizes never fetches more data.
                        val listItem = listAdapter?.peek(position)
                        // Appointments and offer cells take one column each; every other row type,
                        // including placeholders (null), spans the whole grid. With three columns
                        // on a landscape tablet, a header takes 3 and a card takes 1.
                        if (listItem is Appointment || listItem is CellAppointmentsOffer) {
                            return 1
                        }
                    }

                    // Make add center card (and anything else) use all columns
                    return orientation
                }
            }

            addItemDecoration(AppointmentsListAdapter.AppointmentsItemDecoration(context))
            layoutManager = gridLayoutManager
            // The adapter set on the RecyclerView is the concatenated one with a load-state
            // footer, not listAdapter itself; refresh, peek and submitData still go through
            // listAdapter.
            adapter = listAdapter?.withLoadStateFooter(BasePagedListAdapter.BasePagedLoadStateAdapter())
        }

        // The view models are only created while attached to an activity; isViewModelInitialized
        // guards every later use that can run before this point.
        activity?.let { fragmentActivity ->
            val factory = AppointmentsUpcomingViewModelFactory(fragmentActivity.application,
                    currentIdentity,
                    currentPatient)
            viewModel = ViewModelProvider(this, factory).get(AppointmentsUpcomingViewModel::class.java)
            connectAndObserveViewModel()

            // This ViewModel is only for communicating events between fragments
            val appointmentsViewModelFactory = AppointmentsViewModelFactory(fragmentActivity.application,
                    currentIdentity,
                    currentPatient)
            // Scoped to the activity rather than this fragment, so sibling fragments in the same
            // activity get the same instance and see the footer show/hide calls.
            sharedViewModel = ViewModelProvider(requireActivity(), appointmentsViewModelFactory)
                    .get(AppointmentsViewModel::class.java)
        }
    }

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        // Observers use viewLifecycleOwner so they are removed when the view is destroyed and are
        // not doubled when the view is recreated.
        viewModel.getPagingDataViewStates().observe(viewLifecycleOwner) { pagingData -> submitPagingData(pagingData) }
        // collectLatest cancels the previous handler whenever a new load state arrives, so only
        // the most recent state is acted on.
        viewLifecycleOwner.lifecycleScope.launch { listAdapter?.loadStateFlow?.collectLatest(AppointmentsUpcomingFragmentConnectAndObserveViewModelClosure1x2x1(this@AppointmentsUpcomingFragment)) }
        viewModel.getRefreshData().observe(viewLifecycleOwner) { event -> onRefreshRequested(event) }
        viewModel.getAppointmentToUpdate().observe(viewLifecycleOwner) { pair -> onAppointmentUpdated(pair) }
        viewModel.isFooterVisible.observe(viewLifecycleOwner) { visible -> onFooterVisibilityChanged(visible) }
    }

    override fun onResume() {
        super.onResume()

        if (isViewModelInitialized) {
            // Reapplies the footer state on return, since onFooterVisibilityChanged hides the
            // footer whenever this fragment is not visible. If no value has been set yet, the
            // footer is left untouched.
            viewModel.isFooterVisible.value?.let { visible ->
                // Open footer when displayed
                if (visible) {
                    sharedViewModel.showFooter()
                } else {
                    sharedViewModel.hideFooter()
                }
            }

            // Reload the list if the view model asks for it
            if (viewModel.shouldReloadAppointmentsOnResume) {
                viewModel.refreshData()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            RequestCode.FAST_PASS_COMPLETED -> {
                if (isViewModelInitialized) {
                    viewModel.refreshData()
                }
            }
            RequestCode.START_PRE_CHECK_IN -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.extras?.let { bundle ->
                        val appointment = if (Build.VERSION.SDK_INT >= 33) {
                            bundle.getParcelable("APPOINTMENT", Appointment::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            bundle.getParcelable<Parcelable>("APPOINTMENT") as? Appointment
                        }
                        if (appointment != null) {
                            viewModel.isLaunchingEpicPreCheckIn(appointment)
                            // Returns only when a valid appointment came back. Any other result in
                            // this branch just exits the when without calling super.
                            return
                        }
                    }
                }
            }
            28 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Propagate the result to the hosting activity
                    activity?.run {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    //endregion

    //region Private Methods

    /**
     * Event: Something has changed the state of whether or not the appointment overlay is visible in this Fragment
     *
     * @param visible True if visible, anything else is false
     */
    private fun onFooterVisibilityChanged(visible: Boolean?) {
        // Show/hide footer (note: this will not work if this tab is not in view)
        if (visible == true && isVisible) {
            sharedViewModel.showFooter()
        } else {
            sharedViewModel.hideFooter()
        }
    }

    /**
     * Submit list to adapter
     *
     * @param list The latest data result
     */
    private fun submitPagingData(list: PagingData<Any>) {
        // submitData suspends until the next submission, so it runs in its own coroutine to avoid
        // blocking the observer.
        lifecycleScope.launch {
            listAdapter?.submitData(list)
        }
    }

    /**
     * Refresh the list when requested
     *
     * @param event Event, to know if it should be refreshed
     */
    private fun onRefreshRequested(event: SingleLiveEvent<Boolean>) {
        // contentIfNotHandled yields the value only once, so a redelivered event after a
        // configuration change does not refresh twice.
        if (event.contentIfNotHandled == true) {
            listAdapter?.refresh()
        }
    }

    /**
     * Event: An appointment was updated
     *
     * @param pair Pair containing the action that was taken, and the updated appointment
     */
    private fun onAppointmentUpdated(pair: Pair<Int, Appointment>) {
        // The action in the pair is ignored; only the appointment is passed on.
        listAdapter?.updateAppointmentItem(pair.second)
    }

    /**
     * Refresh appointments
     */
    private fun refreshAppointments() {
        if (isViewModelInitialized) {
            viewModel.refreshData()
        }
    }

    /**
     * Get and load a provider image onto an image view
     *
     * @param appointment   The appointment that we want the image for
     * @param imageView     The image view to assign the current provider to
     */
    private fun loadProviderImage(appointment: Appointment, imageView: ImageView) {
        val imageUrl = viewModel.getProviderImageUrl(appointment)
        // The size is given in pixels from a dimension resource, so it follows the device density.
        imageView.loadPersonImage(viewModel.getImageUrlWithAuthorization(imageUrl),
                requireContext().resources.getDimensionPixelSize(R.dimen.cell_patient_appointment_card_provider_image_diameter))
    }

    /**
     * Event: Something was tapped on in the recyclerview
     *
     * @param item The item that was clicked
     */
    private fun onItemClicked(item: Any?) {
        viewModel.onClicked(item)
    }

    //endregion

    //region Overrides

    override fun getAnalyticsScreenName(): String {
        return getTrackingString(R.string.screen_name_patient_upcoming_appointments)
    }

    //endregion
}
