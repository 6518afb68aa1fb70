/*
 * Shows a patient's radiology results as a paged list, with swipe-to-refresh, a full-screen
 * loading layout and a disclaimer menu item. onCreateView and onViewCreated build the views,
 * toolbar and adapter, and Android calls onActivityCreated after them, so the view model exists
 * only once those lateinit fields are set. connectAndObserveViewModel feeds the view model's
 * paging data into the adapter and turns the adapter's load states into visibility changes. Swipe,
 * refresh and retry all go through the view model, which answers with one-shot events that call
 * the adapter back.
 */
package edu.alrizo.alrizo.ui.patient.radiology

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alrizo.patient.R

import edu.alrizo.alrizo.control.SwipeToRefreshLayout
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.BasePagedListAdapter
import edu.alrizo.alrizo.ui.view.RecyclerViewDividerItemDecoration
import edu.alrizo.alrizo.utility.SingleLiveEvent

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class RadiologyFragment : BaseAuthenticatedPatientFragment<RadiologyViewModel>() {

    /**
     * The lateinit views and adapter are assigned in onViewCreated, and reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var swipeToRefreshLayout: SwipeToRefreshLayout
    private lateinit var loadingLayout: ConstraintLayout

    private lateinit var listAdapter: RadiologyAdapter

    /**
     * Only a content of exactly true starts a refresh; the == true comparison skips both null and
     * false.
     */
    private fun onRefreshEvent(event: SingleLiveEvent<Boolean>) {
        if (event.getContentIfNotHandled() == true) {
            listAdapter.refresh()
        }
    }

    private fun onRetryEvent(event: SingleLiveEvent<Boolean>) {
        if (event.getContentIfNotHandled() == true) {
            listAdapter.retry()
        }
    }

    /**
     * A swipe only asks the view model to refresh, and the adapter reloads when the refreshData
     * event comes back through onRefreshEvent. The guard covers a swipe that arrives before
     * onActivityCreated has created the view model.
     */
    private fun onSwipeRefresh() {
        if (isViewModelInitialized) {
            viewModel.refreshData()
        }
    }

    private fun onItemClicked(item: Any) {
        viewModel.onClicked(item)
    }

    /**
     * Footer clicks from the load-state footer and row clicks both go to the same
     * viewModel.onClicked, which gets the clicked object untyped.
     */
    private fun onFooterItemClicked(item: Any) {
        viewModel.onClicked(item)
    }

    override fun getAnalyticsScreenName(): String? = getTrackingString(R.string.screen_name_patient_radiology_results_list)

    /**
     * If the fragment has no activity, the view model is never created and nothing is observed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.run {
            val viewModelFactory =
                RadiologyViewModelFactory(application, currentIdentity, currentPatient)
            // The provider is scoped to this fragment, so the factory arguments are used only when
            // the provider has no existing instance.
            viewModel =
                ViewModelProvider(this@RadiologyFragment, viewModelFactory).get(
                    RadiologyViewModel::class.java
                )

            connectAndObserveViewModel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        retainInstance = false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_patient_radiology, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_patient_radiology_results,
            container,
            false
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_disclaimer -> {
                viewModel.showDisclaimer()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The disclaimer item stays hidden until the view model exists; invalidateOptionsMenu on each
     * load-state change makes this run again.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.action_disclaimer)?.isVisible =
            when {
                isViewModelInitialized -> viewModel.isInfoButtonVisible
                else -> false
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)

        toolbar?.run {
            val activity = activity
            if (activity is AppCompatActivity) {
                activity.setSupportActionBar(toolbar)
            }
        }

        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // initialize tool bar title
        val title =
            toolbar.findViewById<TextView>(R.id.toolbar_textview)
        (view.context as AppCompatActivity).title = null
        // The activity title is nulled just before, so only this TextView shows the screen title.
        title.setText(R.string.fragment_patient_home_radiology_title)
        (view.context as AppCompatActivity).setSupportActionBar(toolbar)

        swipeToRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        swipeToRefreshLayout.isEnabled = true
        swipeToRefreshLayout.setOnRefreshListener { onSwipeRefresh() }

        loadingLayout = view.findViewById(R.id.cell_loading_layout)

        listAdapter = RadiologyAdapter(requireActivity()) {
            onItemClicked(it)
        }

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // No divider is added if the drawable cannot be resolved.
        ContextCompat.getDrawable(view.context, R.drawable.recycler_view_line_divider_styled)?.let {
            recyclerView.addItemDecoration(RecyclerViewDividerItemDecoration(it, 0, 0, false))
        }
        // withLoadStateFooter wraps the adapter so a footer row reflects the append load state
        // below the list items.
        recyclerView.adapter =
            listAdapter.withLoadStateFooter(BasePagedListAdapter.BasePagedLoadStateAdapter {
                onFooterItemClicked(it)
            })
    }

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        viewModel.run {
            // collectLatest cancels an unfinished submitData when newer PagingData arrives. The
            // viewLifecycleOwner scope ends the collection when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                pagingDataViewStates.collectLatest {
                    listAdapter.submitData(it)
                }
            }

            viewLifecycleOwner.lifecycleScope.launch {
                // Every load-state change also refreshes the menu, so the disclaimer item's
                // visibility follows the view model.
                listAdapter.loadStateFlow.collectLatest { loadStates ->
                    // Invalidate the menu options
                    activity?.invalidateOptionsMenu()

                    // The REFRESH state can be identified as when it is in a loading state.
                    when (loadStates.refresh) {
                        is LoadState.Loading -> {
                            // While the initial load or a full refresh is running, the loading
                            // layout replaces the list.
                            loadingLayout.visibility = View.VISIBLE
                            swipeToRefreshLayout.visibility = View.INVISIBLE
                        }
                        else -> {
                            // NotLoading and Error both land here, so either result hides the
                            // loader and stops the swipe spinner. The disclaimer is chosen by
                            // whether the adapter reports an empty or failed list.
                            loadingLayout.visibility = View.INVISIBLE
                            swipeToRefreshLayout.visibility = View.VISIBLE
                            swipeToRefreshLayout.isRefreshing = false

                            // Determine what disclaimer to show
                            showDisclaimer(false, listAdapter.isListEmptyOrError())
                        }
                    }
                }
            }

            // Both events are bound to the view lifecycle, so they stop calling the adapter once
            // the view is gone.
            refreshData.observe(viewLifecycleOwner, ::onRefreshEvent)
            retryData.observe(viewLifecycleOwner, ::onRetryEvent)
        }
    }
}
