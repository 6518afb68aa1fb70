/*
 * Shows the splash layout while an AppLinksViewModel handles an incoming link or notification.
 * When the view is created, it builds the view model through a factory, passes it the arguments
 * and whether the activity is the task root, then observes its cleanup event. Each resume hands
 * the activity's current intent to the view model, so the view model must already be set by the
 * time onResume runs. savedState begins as the arguments, is replaced by any saved instance state,
 * and is written back on save. A true cleanup event finishes the activity and opens main
 * navigation.
 */
package edu.alrizo.alrizo.ui.applinks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.BaseFragment
import edu.alrizo.alrizo.utility.SingleLiveEvent

class AppLinksFragment : BaseFragment<AppLinksViewModel>() {
    var savedState: Bundle? = null
    /**
     * Starts from the arguments so that the first save carries the launch values; a recreated
     * fragment takes its saved state instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedState = arguments
        if (savedInstanceState != null) {
            savedState = savedInstanceState
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (savedInstanceState != null) {
            savedState = savedInstanceState
        }
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        val model = viewModel
        // Gets the original arguments rather than savedState. With no attached activity, the
        // task-root flag is true.
        model.onCreate(
            arguments,
            activity == null || activity!!.isTaskRoot
        )
        // Tied to the view lifecycle, so the observer is removed when the view is destroyed.
        model.cleanupOpenActivities.observe(viewLifecycleOwner) { singleEvent: SingleLiveEvent<*> ->
            handleCleanupEvent(
                model,
                this,
                singleEvent
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            savedState = savedInstanceState
        }
        val activity: Activity? = activity
        if (activity != null) {
            val application = activity.application
            // Scoped to this fragment, so configuration changes reuse the same view model and the
            // factory runs only on first creation. With no activity, no view model is built and
            // nothing is observed.
            viewModel = ViewModelProvider(
                this,
                AppLinksViewModelFactory(application, currentIdentity, currentPatient)
            ).get(AppLinksViewModel::class.java)
            connectAndObserveViewModel()
        }
    }

    override fun onResume() {
        // Runs before super.onResume; after onNewIntent this is the latest intent, because the
        // activity replaced its own.
        viewModel.onResume(if (activity == null) null else activity!!.intent)
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copies every key kept in savedState, so the launch arguments carry through repeated
        // recreations.
        savedState?.let { outState.putAll(it) }
    }

    /**
     * Launches the main navigation activity, marked as coming from a notification.
     */
    private fun navigateToMainNavigation() {
        val mainNavigationActivityClass = alriZoApplication.mainNavigationClass
        val intent = Intent(context, mainNavigationActivityClass)
        // With CLEAR_TOP and SINGLE_TOP, an existing main navigation instance in the task has the
        // activities above it cleared and is reused rather than started again.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("IS_FROM_NOTIFICATION", true)
        startActivity(intent)
    }

    companion object {
        // ------------------------------------------------------------------------- //
        // -------------------- APP LINKS SINGLE EVENT METHODS --------------------- //
        private fun handleCleanupEvent(
            viewModel: AppLinksViewModel,
            fragment: AppLinksFragment,
            cleanupOpenActivitiesEvent: SingleLiveEvent<*>
        ) {
            // A null content returns at once. A false value falls through and does nothing, so
            // only true finishes and navigates.
            val shouldSpawnMainNavigation = cleanupOpenActivitiesEvent.contentIfNotHandled as Boolean? ?: return
            if (shouldSpawnMainNavigation) {
                // Finish ourselves
                viewModel.finishCurrentActivity()

                // Start the initial Main Navigation Activity
                fragment.navigateToMainNavigation()
            }
        }
    }
}
