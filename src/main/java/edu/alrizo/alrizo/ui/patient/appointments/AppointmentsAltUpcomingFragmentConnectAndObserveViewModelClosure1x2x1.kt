/*
 * Collects the paging load states of the upcoming appointments list and switches between the
 * fragment's loading view and its swipe-to-refresh list. Only the refresh state is checked, so
 * append and prepend loading never show the loading view.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.view.View
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState

class AppointmentsAltUpcomingFragmentConnectAndObserveViewModelClosure1x2x1(private val fragment: AppointmentsAltUpcomingFragment) :
    suspend (CombinedLoadStates) -> Unit {
    // Shows the loading view while a refresh is running, the list otherwise
    override suspend operator fun invoke(states: CombinedLoadStates) {
        when (states.refresh) {
            is LoadState.Loading -> {
                with(fragment) {
                    loadingLayout?.visibility = View.VISIBLE
                    swipeToRefreshLayout.visibility = View.INVISIBLE
                }
            }
            else -> {
                with(fragment) {
                    loadingLayout?.visibility = View.INVISIBLE
                    swipeToRefreshLayout.visibility = View.VISIBLE
                    // Any refresh that has finished, whether it succeeded or failed, also stops
                    // the swipe spinner.
                    swipeToRefreshLayout.isRefreshing = false
                }
            }
        }
    }
}
