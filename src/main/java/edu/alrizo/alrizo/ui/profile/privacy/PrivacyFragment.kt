/*
 * Shows the privacy settings list and wires it to a PrivacyViewModel. onViewCreated builds the
 * adapter and RecyclerView, then gets the view model from a factory given the application, current
 * identity and patient, and observes its uiState. Each emitted state swaps the loading layout
 * against the list and, for Loaded states, submits items to the adapter. Taps and switch changes
 * flow from the adapter callbacks back to the view model, while link taps open an external viewer.
 */
package edu.alrizo.alrizo.ui.profile.privacy

import android.net.Uri
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alrizo.patient.R

import edu.alrizo.alrizo.ui.BaseNavigationFragment
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.view.RecyclerViewDividerItemDecoration

class PrivacyFragment : BaseNavigationFragment() {
    private lateinit var listAdapter: PrivacyAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingLayout: ConstraintLayout
    private lateinit var viewModel: PrivacyViewModel

    /**
     * Title and visibility change only when the state carries a PrivacyState. INVISIBLE keeps the
     * hidden view's space in the layout. Items are still applied when state is null.
     */
    private fun renderState(viewModel: PrivacyViewModel, screenState: PrivacyViewModel.PrivacyUiState) {
        screenState.state?.let { state->
            viewModel.updateTitle(state.title)
            when (state.isLoading) {
                true -> {
                    loadingLayout.visibility = View.VISIBLE
                    recyclerView.visibility = View.INVISIBLE
                }
                false -> {
                    loadingLayout.visibility = View.INVISIBLE
                    recyclerView.visibility = View.VISIBLE
                }
            }
        }
        applyUiState(screenState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_privacy_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        loadingLayout = view.findViewById(R.id.fragment_privacy_settings_loading_layout)

        // The adapter exists before viewModel is assigned below. Its callbacks read the lateinit
        // viewModel, so they must not fire before that assignment.
        listAdapter = PrivacyAdapter(requireActivity(), ::onItemSelected, ::onItemChecked, ::onUrlClicked)

        // Set up the recycler view
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(activity)
            val divider = ContextCompat.getDrawable(view.context, R.drawable.recycler_view_line_divider_styled)
            // Without the drawable no divider is added. The margins inset each divider from the
            // start and end edges.
            if (divider != null) {
                val startMargin = resources.getDimensionPixelSize(R.dimen.standard_start_margin)
                val endMargin = resources.getDimensionPixelSize(R.dimen.standard_end_margin)
                addItemDecoration(RecyclerViewDividerItemDecoration(divider, startMargin, endMargin, true))
            }
            itemAnimator = DefaultItemAnimator()
            adapter = listAdapter
        }

        // The view model is scoped to this fragment, so it survives configuration changes, and the
        // factory runs only when none exists yet.
        activity?.let { act ->
            act.application.let { app ->
                viewModel = ViewModelProvider(this, PrivacyViewModelFactory(app, getCurrentIdentity(), currentPatient))
                        .get(PrivacyViewModel::class.java)
                viewModel.let(::connectAndObserveViewModel)
            }
        }
    }

    override fun connectAndObserveViewModel(viewModel: BaseViewModel) {
        super.connectAndObserveViewModel(viewModel)
        // The cast smart-casts viewModel to PrivacyViewModel for the next line. Any other view
        // model type throws ClassCastException here.
        viewModel as PrivacyViewModel

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // renderState never touches views of a dead view.
        viewModel.uiState.observe(viewLifecycleOwner, Observer { renderState(viewModel, it) })
    }

    private fun onItemSelected(item: Any) {
        viewModel.itemSelected(item)
    }

    private fun onItemChecked(item: Any, isChecked: Boolean) {
        viewModel.onCheckedChanged(item, isChecked)
    }

    private fun onUrlClicked(url: String) {
        openUrl(url)
    }

    /**
     * Any failure to start the viewer, such as an ActivityNotFoundException when no app handles
     * the URI, is printed and otherwise ignored.
     */
    private fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only Loaded states replace the list, and null items leaves the current list in place.
     * submitList diffs asynchronously with PrivacyDiffCallback.
     */
    private fun applyUiState(uiState: PrivacyViewModel.PrivacyUiState) {
        if (uiState is PrivacyViewModel.PrivacyUiState.Loaded) {
            uiState.items?.let { listAdapter.submitList(it) }
        }
    }
}
