/*
 * Shows a patient's past appointments as a paged grid with pull-to-refresh. onViewCreated builds
 * the adapter, layouts and grid first, and onActivityCreated, which Android calls after it,
 * creates the view models and starts observing. Paging data flows from the view model's
 * adapterItems into the adapter. The adapter's load state switches between a loading layout and
 * the list. A swipe or a one-shot refresh event reloads the list.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import com.alrizo.patient.R
import edu.alrizo.alrizo.control.SwipeToRefreshLayout
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.BasePagedListAdapter
import edu.alrizo.alrizo.utility.SingleLiveEvent
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AppointmentsPastFragment : BaseAuthenticatedPatientFragment<AppointmentsPastViewModel>() {

	private lateinit var sharedViewModel : AppointmentsViewModel
	private var listAdapter: AppointmentsListAdapter? = null
	private lateinit var swipeToRefreshLayout: SwipeToRefreshLayout
	private lateinit var loadingLayout: ConstraintLayout

	override fun getAnalyticsScreenName(): String {
		return getTrackingString(R.string.screen_name_patient_past_appointments)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		activity?.let {
			val viewModelFactory = AppointmentsPastViewModelFactory(it.application, currentIdentity, currentPatient)
			viewModel = ViewModelProvider(this, viewModelFactory)[AppointmentsPastViewModel::class.java]
			connectAndObserveViewModel()

			val sharedViewModelFactory = AppointmentsViewModelFactory(it.application, currentIdentity, currentPatient)
			// Scoped to the activity, so other fragments of the same activity that ask for this
			// class get the same instance.
			sharedViewModel = ViewModelProvider(requireActivity(), sharedViewModelFactory)[AppointmentsViewModel::class.java]
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_patient_appointments_past, container, false)
	}

	override fun onResume() {
		super.onResume()
		// The view models are assigned only inside the activity let block, so they may not exist
		// yet when this runs.
		if (isViewModelInitialized) {
			sharedViewModel.hideFooter()
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		swipeToRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
		swipeToRefreshLayout.isEnabled = true
		swipeToRefreshLayout.setOnRefreshListener {
			if (isViewModelInitialized) {
				viewModel.reloadData()
			}
		}

		loadingLayout = view.findViewById(R.id.cell_loading_layout)
		// No effects are applied to appointment images
		listAdapter = AppointmentsListAdapter(requireActivity(), currentPatient, { _, _ -> }, { item -> viewModel.onClicked(item) })

		recyclerView = view.findViewById(R.id.recycler_view)
		recyclerView?.let {
			// Tablet landscape gives 3 columns, tablet portrait 2, and a phone 1.
			val maxSpans = if (activity?.resources?.getBoolean(R.bool.isTablet) == true) {
				if (activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					3
				} else {
					2
				}
			} else {
				1
			}
			val gridLayoutManager = GridLayoutManager(requireActivity(), maxSpans)
			gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
				override fun getSpanSize(position: Int): Int {
					val count = listAdapter?.itemCount ?: 0
					// Positions past the adapter's own items belong to the load-state footer added
					// below. With 10 items, position 10 is the footer and spans the whole row.
					if (position >= count) return maxSpans

					// Any item that is not an Appointment takes a full row. Only appointments
					// share a row with others.
					val item = listAdapter?.peek(position)
					return if (item is Appointment) {
						1
					} else {
						maxSpans
					}
				}
			}
			it.addItemDecoration(AppointmentsListAdapter.AppointmentsItemDecoration(it.context))
			it.layoutManager = gridLayoutManager
			// withLoadStateFooter wraps the adapter with a footer, so the recycler's adapter is
			// not listAdapter itself. listAdapter is still used for peek and itemCount.
			it.adapter = listAdapter?.withLoadStateFooter(BasePagedListAdapter.BasePagedLoadStateAdapter())
		}
	}

	override fun connectAndObserveViewModel() {
		super.connectAndObserveViewModel()
		viewModel.let {
			viewLifecycleOwner.lifecycleScope.launch {
				// collectLatest drops an unfinished submission when newer paging data arrives.
				it.adapterItems.collectLatest { pagingData ->
					listAdapter?.submitData(pagingData)
				}
			}
			viewLifecycleOwner.lifecycleScope.launch {
				listAdapter?.loadStateFlow?.collectLatest {
					// While the first load or a refresh runs, the list is hidden behind the
					// loading layout. Any other state, errors included, shows the list again and
					// stops the swipe spinner.
					if (it.refresh == LoadState.Loading) {
						loadingLayout.visibility = View.VISIBLE
						swipeToRefreshLayout.visibility = View.INVISIBLE
					} else {
						loadingLayout.visibility = View.INVISIBLE
						swipeToRefreshLayout.visibility = View.VISIBLE
						swipeToRefreshLayout.isRefreshing = false
					}
				}
			}

			it.refreshData.observe(viewLifecycleOwner) { event ->
				val refreshSingleLiveEvent = event as SingleLiveEvent<*>
				val refreshData = refreshSingleLiveEvent.contentIfNotHandled
				// The adapter refreshes only when the event carries true.
				if (refreshData != null && refreshData as Boolean) {
					listAdapter?.refresh()
				}
			}
		}

	}

	companion object {
		fun newInstance(currentIdentity: Identity, currentPatient: Patient): AppointmentsPastFragment {
			val fragment = AppointmentsPastFragment()
			val args = Bundle()
			// Arguments survive fragment recreation, so identity and patient are passed as
			// parcelables, not through a constructor.
			args.putParcelable("CURRENT_IDENTITY", currentIdentity)
			args.putParcelable("CURRENT_PATIENT", currentPatient)
			fragment.arguments = args
			return fragment
		}
	}
}
