/*
 * Shows a patient's past appointments as a paged grid with pull-to-refresh. onViewCreated builds
 * the swipe layout, the adapter and the grid; onActivityCreated, which runs after it, creates this
 * screen's view model and an activity-scoped shared one, then calls connectAndObserveViewModel.
 * That method feeds paging data into the adapter, switches between the loading layout and the list
 * from the adapter's refresh state, and refreshes the adapter when the view model signals it. The
 * adapter must exist before observing starts, since the collectors reach it through safe calls.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.content.res.Configuration
import android.content.res.Resources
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

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AppointmentsAltPastFragment : BaseAuthenticatedPatientFragment<AppointmentsPastViewModel>() {

	private lateinit var sharedViewModel : AppointmentsViewModel

	private lateinit var swipeToRefreshLayout : SwipeToRefreshLayout
	private lateinit var loadingLayout : ConstraintLayout
	private var listAdapter : AppointmentsListAdapter? = null

	companion object {
		/**
		 * Puts the identity and patient into the arguments bundle so they are kept when the system
		 * recreates the fragment.
		 */
		fun newInstance(currentIdentity: Identity, currentPatient: Patient): AppointmentsAltPastFragment {
			val fragment = AppointmentsAltPastFragment()
			val b = Bundle()
			b.putParcelable("CURRENT_IDENTITY", currentIdentity)
			b.putParcelable("CURRENT_PATIENT", currentPatient)
			fragment.arguments = b

			return fragment
		}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

        activity?.run {
			val factory = AppointmentsPastViewModelFactory(application, currentIdentity, currentPatient, isLegacyMode)
			viewModel = ViewModelProvider(this@AppointmentsAltPastFragment, factory).get(AppointmentsPastViewModel::class.java)
			connectAndObserveViewModel()

			//For the dynamic recycler footer
			val sharedFactory = AppointmentsViewModelFactory(application, currentIdentity, currentPatient)
			// Scoped to the activity rather than this fragment, so fragments of the same activity
			// share one instance; here it is only used to hide the footer on resume.
			sharedViewModel = ViewModelProvider(requireActivity(), sharedFactory).get(AppointmentsViewModel::class.java)
        }
	}

	override fun connectAndObserveViewModel() {
		super.connectAndObserveViewModel()

		viewLifecycleOwner.lifecycleScope.launch {
			viewModel.adapterItems.collectLatest { data ->
				listAdapter?.submitData(data)
			}
		}

		viewLifecycleOwner.lifecycleScope.launch {
			// If listAdapter is still null here, the safe call gives null and this coroutine ends
			// without collecting anything.
			listAdapter?.loadStateFlow?.collectLatest { loadStates ->
				if (loadStates.refresh == LoadState.Loading) {
					loadingLayout.visibility = View.VISIBLE
					swipeToRefreshLayout.visibility = View.INVISIBLE
				}
				else {
					loadingLayout.visibility = View.INVISIBLE
					swipeToRefreshLayout.visibility = View.VISIBLE
					swipeToRefreshLayout.isRefreshing = false
				}
			}
		}

		viewModel.refreshData.observe(viewLifecycleOwner){ it.getContentIfNotHandled()?.let{
			if (it) listAdapter?.refresh() }
		}
	}

	override fun getAnalyticsScreenName(): String {
		return getTrackingString(R.string.screen_name_patient_past_appointments)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_patient_appointments_past, container, false)
	}

	override fun onResume() {
		super.onResume()
		// sharedViewModel is lateinit, so reading it before onActivityCreated assigns it would
		// throw.
		if(isViewModelInitialized) {
			sharedViewModel.hideFooter()
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		retainInstance = false

		swipeToRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
		swipeToRefreshLayout.isEnabled = true
		// The spinner started by the pull is cleared later by the load-state collector once
		// refresh leaves Loading.
		swipeToRefreshLayout.setOnRefreshListener {
			if(isViewModelInitialized)
				viewModel.reloadData()
		}

		loadingLayout = view.findViewById(R.id.cell_loading_layout)

		requireActivity().let {
			listAdapter = AppointmentsListAdapter(
					it,
					currentPatient,
					{ _, _ ->
						//Need to get the image
					},
					{ appointment ->
						viewModel.onClicked(appointment)
					},
					true
			)


			recyclerView = view.findViewById(R.id.recycler_view)
			recyclerView?.let { myRecycler ->

				val resources: Resources? = activity?.resources
				val isTablet = resources?.getBoolean(R.bool.isTablet)

				// Tablet in landscape gives 3 columns, tablet in portrait 2, otherwise 1; a null
				// isTablet (no activity) also gives 1.
				val spanCountInt = if (isTablet == true) {
					if(activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) 3
					else 2
				}
				else 1

				val layoutManager = GridLayoutManager(it, spanCountInt)
				// With 3 columns, an Appointment takes one cell while any other item, or a
				// position past the adapter's count such as the load-state footer, takes all 3.
				layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
					override fun getSpanSize(position: Int): Int {
						return if (position < (listAdapter?.itemCount ?: 0)) {
							val current = listAdapter?.peek(position)
							if (current is Appointment)
								1
							else
								spanCountInt
						}
						else
							spanCountInt
					}
				}

				myRecycler.addItemDecoration(AppointmentsListAdapter.AppointmentsItemDecoration(myRecycler.context))
				myRecycler.layoutManager = layoutManager
				// The footer is appended after the list items, so its position is past
				// listAdapter.itemCount and the span lookup gives it the full row.
				myRecycler.adapter = listAdapter?.withLoadStateFooter(BasePagedListAdapter.BasePagedLoadStateAdapter())
			}
		}
	}
}
