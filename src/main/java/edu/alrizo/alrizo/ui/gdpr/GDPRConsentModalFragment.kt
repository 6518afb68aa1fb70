/*
 * Shows the consent modal as a fragment whose layout holds a single ComposeView. Once the view
 * exists, the fragment gets its view model and observes two LiveData streams under the view
 * lifecycle. Each modal model emission renders the Compose content, and each finish event closes
 * the host activity. The Compose content is given the view model itself, so user actions flow back
 * through it.
 */
package edu.alrizo.alrizo.ui.gdpr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.gdpr.models.GDPRModalModel
import edu.alrizo.alrizo.utility.SingleLiveEvent

@AndroidEntryPoint
class GDPRConsentModalFragment : Hilt_GDPRConsentModalFragment() {

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: GDPRConsentModalViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        inflater.inflate(R.layout.base_compose_fragment, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same view model, and its single content fetch, survives
        // configuration changes.
        viewModel = ViewModelProvider(this)[GDPRConsentModalViewModel::class.java]
        // Runs only after the view exists because the observers are bound to viewLifecycleOwner.
        connectAndObserveViewModel(viewModel)

    }

    override fun connectAndObserveViewModel(viewModel: BaseViewModel) {
        super.connectAndObserveViewModel(viewModel)
        // The cast throws ClassCastException if any other BaseViewModel is passed.
        with(viewModel as GDPRConsentModalViewModel) {
            // Each emission sets the Compose content again; the finish observer is registered
            // once, so a failure that posts no model still closes the screen.
            modalModel.observe(viewLifecycleOwner) { modalModel ->
                bindModalModel(this@GDPRConsentModalFragment, viewModel, modalModel)
            }
            finishActivity.observe(viewLifecycleOwner) {
                finishOnEvent(this@GDPRConsentModalFragment, it)
            }

        }
    }

    companion object {
        private fun bindModalModel(
            gdprConsentModalFragment: GDPRConsentModalFragment,
            model: BaseViewModel,
            modalModel: GDPRModalModel?,
        ) {
            // Null once the fragment's view is gone, in which case no content is set.
            val composeView =
                gdprConsentModalFragment.view?.findViewById<ComposeView>(R.id.base_compose_view)
            composeView?.setContent {
                MayoTheme {
                    GDPRConsentModalComposable(model as GDPRConsentModalViewModel)
                }
            }
        }

        private fun finishOnEvent(
            gdprConsentModalFragment: GDPRConsentModalFragment,
            event: SingleLiveEvent<Boolean>,
        ) {
            // Marks the event as handled; the activity is finished either way.
            event.contentIfNotHandled
            // Does nothing if the fragment is no longer attached to an activity.
            gdprConsentModalFragment.activity?.finish()
        }
    }
}
