/*
 * Shows today's items in a paged grid for the current identity and patient, with a
 * swipe-to-refresh container and a separate loading layout. onViewCreated finds the views and
 * builds the adapter and grid. It then creates the view model through a factory seeded with the
 * current identity and patient, and calls connectAndObserveViewModel. From there, paging data
 * flows from the view model into the adapter, and the adapter's load states decide which layout is
 * visible. One-shot refresh and retry events from the view model drive the adapter, while swipes,
 * loadData and a successful authorization result push changes back into the view model.
 */
package edu.alrizo.alrizo.ui.today

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.control.SwipeToRefreshLayout
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.BasePagedListAdapter
import edu.alrizo.alrizo.utility.SingleLiveEvent
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint
class TodayFragment : Hilt_TodayFragment() {

    var recyclerView: RecyclerView? = null
    private lateinit var swipeToRefreshLayout: SwipeToRefreshLayout
    private lateinit var loadingLayout: ConstraintLayout

    private lateinit var listAdapter: TodayAdapter
    private lateinit var viewModel: TodayViewModel

    /**
     * Acts only when contentIfNotHandled returns true; null or false leaves the adapter untouched.
     */
    private fun onRetryEvent(event: SingleLiveEvent<Boolean>) {
        if (event.contentIfNotHandled == true) {
            listAdapter.retry()
        }
    }

    private fun onRefreshEvent(event: SingleLiveEvent<Boolean>) {
        if (event.contentIfNotHandled == true) {
            listAdapter.refresh()
        }
    }

    /**
     * The swipe listener is installed in onViewCreated before viewModel is assigned, so this call
     * is gated until the view model exists.
     */
    private fun refreshFromSwipe() {
        if(isViewModelInitialized()) {
            viewModel.refreshData()
        }
    }

    private fun onItemClicked(item: Any) {
        viewModel.onClicked(item)
    }

    private fun onFooterItemClicked(item: Any) {
        viewModel.onClicked(item)
    }

    /**
     * Reads listAdapter, loadingLayout, swipeToRefreshLayout and viewModel, so it must run after
     * all four are set; every collector and observer here is bound to viewLifecycleOwner and stops
     * with the view.
     */
    fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel(viewModel)

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels a pending submitData when newer PagingData arrives.
            viewModel.pagingDataViewStates.collectLatest { pagingData ->
                listAdapter.submitData(pagingData)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            listAdapter.loadStateFlow.collectLatest { loadStates ->
                val isLoading = loadStates.refresh is LoadState.Loading
                if (isLoading) {
                    loadingLayout.visibility = View.VISIBLE
                    swipeToRefreshLayout.visibility = View.INVISIBLE
                } else {
                    loadingLayout.visibility = View.INVISIBLE
                    swipeToRefreshLayout.visibility = View.VISIBLE
                    // Ends the swipe spinner once the refresh load is no longer in progress,
                    // whether it finished or failed.
                    swipeToRefreshLayout.isRefreshing = false
                }
            }
        }

        viewModel.getRefreshData().observe(viewLifecycleOwner) {
            onRefreshEvent(it)
        }

        viewModel.getRetryData().observe(viewLifecycleOwner) {
            onRetryEvent(it)
        }
    }

    override fun getAnalyticsScreenName(): String = getString(R.string.screen_name_today_screen)
    override fun loadData() {
        super.loadData()
        // Pushes the current identity and patient into the view model on each load, once the view
        // model exists.
        if(isViewModelInitialized()) {
            viewModel.onIdentityUpdated(getCurrentIdentity(), getCurrentPatient())
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an authorization request with RESULT_OK is handled here; any other request or
        // result code goes to the superclass, and an OK result without an identity extra does
        // nothing.
        if (requestCode == RequestCode.REQUEST_AUTHORIZATION) {
            if (resultCode == Activity.RESULT_OK) {
                // update the current identity and patient from the result
                val extras = data?.extras
                val identity = extras?.let {
                    // API 33 and up use the typed getParcelable; older versions use the untyped
                    // call with a safe cast, so an extra of the wrong type yields null instead of
                    // throwing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        it.getParcelable("CURRENT_IDENTITY", Identity::class.java)
                    } else {
                        it.getParcelable<Parcelable>("CURRENT_IDENTITY") as? Identity
                    }
                }

                identity?.let {
                    // The patient may be null if its extra is missing; it is passed on as null.
                    val patient = data?.extras?.let { patientExtras ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            patientExtras.getParcelable("CURRENT_PATIENT", Patient::class.java)
                        } else {
                            patientExtras.getParcelable<Parcelable>("CURRENT_PATIENT") as? Patient
                        }
                    }

                    viewModel.onIdentityUpdated(identity, patient)
                    viewModel.launchFavorites()
                }

            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_today, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // toolbar design
        toolbar = view.findViewById(R.id.toolbar)
        // The toolbar becomes the action bar only if it was found and the host is an
        // AppCompatActivity.
        if (toolbar != null) {
            (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
        }

        //initializing SwipeRefreshLayout
        swipeToRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        swipeToRefreshLayout.let {
            it.isEnabled = true
            //setting refresh listener
            it.setOnRefreshListener {
               refreshFromSwipe()
            }
        }

        loadingLayout = view.findViewById(R.id.cell_loading_layout)

        listAdapter = TodayAdapter(requireActivity()) { item -> onItemClicked(item) }

        //setting up the list with its layout manager and adapter
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.let {
            // Column count and card configuration come from resources; if the context or resources
            // are unavailable, both fall back to 1.
            val columnCount = recyclerView?.context?.resources?.getInteger(R.integer.today_column_count) ?: 1
            val cardConfiguration = recyclerView?.context?.resources?.getInteger(R.integer.today_card_configuration) ?: 1

            val layoutManager = GridLayoutManager(recyclerView?.context, columnCount)
            layoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
                // Span sizes are computed by the view model, and this is called only when the grid
                // lays out, after onViewCreated has finished assigning viewModel.
                override fun getSpanSize(position: Int): Int {
                    return viewModel.getSpanSize(position, columnCount, cardConfiguration)
                }
            }

            recyclerView?.layoutManager = layoutManager
            // withLoadStateFooter appends a footer row reflecting the append load state; its
            // clicks go to onFooterItemClicked.
            recyclerView?.adapter = listAdapter.withLoadStateFooter(
                BasePagedListAdapter.BasePagedLoadStateAdapter { item ->
                    onFooterItemClicked(item)
                }
            )
        }

        // The view model is only created when the fragment is attached to an activity.
        // ViewModelProvider scoped to this fragment returns an existing instance across
        // configuration changes, so the factory's identity and patient only matter on first
        // creation.
        activity?.let {
            val factory = TodayViewModelFactory(
                it.application,
                getCurrentIdentity(),
                getCurrentPatient()
            )
            viewModel = ViewModelProvider(this, factory).get(TodayViewModel::class.java)
            connectAndObserveViewModel()
        }
    }
}
