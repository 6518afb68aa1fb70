/*
 * Reacts to each combined paging load-state update by choosing which of two views in the held
 * fragment is shown. It reads and writes the fragment's views directly.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.view.View

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState

/**
 * Switches between the loading layout and the list according to the paging refresh state.
 */
internal class AppointmentsUpcomingFragmentConnectAndObserveViewModelClosure1x2x1(
    private val fragment: AppointmentsUpcomingFragment
) : suspend (CombinedLoadStates) -> Unit {
    override suspend fun invoke(states: CombinedLoadStates) {
        // Only the refresh state is checked, so append and prepend loads leave the views as they
        // are. An Error refresh takes the else branch, the same as NotLoading.
        if ((states.refresh is LoadState.Loading)) {
            fragment.cellLoadingLayout.visibility = View.VISIBLE
            fragment.swipeToRefreshLayout.visibility = View.INVISIBLE
        } else {
            fragment.cellLoadingLayout.visibility = View.INVISIBLE
            fragment.swipeToRefreshLayout.visibility = View.VISIBLE
            // Stops the pull-to-refresh spinner once a refresh ends, whether it succeeded or
            // failed.
            fragment.swipeToRefreshLayout.isRefreshing = false
        }
    }
}
