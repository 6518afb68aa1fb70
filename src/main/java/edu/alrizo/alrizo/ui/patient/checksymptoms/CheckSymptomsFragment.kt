/*
 * Shows the symptom-check introduction screen: onCreateView inflates the layout, sets up the
 * toolbar and action bar, and routes the introduction view's button and link clicks to the view
 * model. onViewCreated then builds that view model through the factory from the current identity
 * and patient and starts observing it. Loaded HTML fills the introduction view, and failures show
 * an error cell. The click lambdas read viewModel only when tapped, after onViewCreated has
 * assigned it.
 */
package edu.alrizo.alrizo.ui.patient.checksymptoms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.webkit.WebViewFeature
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.custom.WebIntroductionView

class CheckSymptomsFragment : BaseAuthenticatedPatientFragment<CheckSymptomsViewModel>() {
    lateinit var webIntroductionView: WebIntroductionView

    override fun getAnalyticsScreenName(): String = getTrackingString(R.string.screen_name_patient_check_symptoms)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_patient_check_symptoms, container, false)

        // Read once here, so the begin button passes this snapshot of shouldFinishActivity rather
        // than any later value.
        val finishActivity = shouldFinishActivity

        toolbar = view.findViewById(R.id.toolbar)
        if (toolbar != null) {
            (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
        }

        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The action bar is still set and given an up arrow above; it is only hidden afterwards
        // when showActionBar is false.
        if (!showActionBar) {
            (activity as? AppCompatActivity)?.supportActionBar?.hide()
        }

        // If the new force dark API is available, no need to hack it
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // Without the FORCE_DARK feature, the layout gets a fixed white background behind the
            // web content.
            view.findViewById<ConstraintLayout>(R.id.fragment_patient_check_symptoms_layout).apply {
                setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }
        }

        webIntroductionView = view.findViewById(R.id.fragment_patient_check_symptoms_introduction_view)

        // See if we should call finish or not in the introduction view actions
        webIntroductionView.setOnButtonClickedListener { viewModel.onBeginRequestClicked(finishActivity) }
        webIntroductionView.setOnWebLinkClicked { url -> viewModel.onWebLinkClicked(url) }

        return view
    }

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()

        // Null posts are ignored, so the introduction view keeps its current content.
        viewModel.htmlString.observe(viewLifecycleOwner) { htmlString ->
            htmlString?.also { webIntroductionView.loadData(it) }
        }

        viewModel.error.observe(viewLifecycleOwner) { errorCell ->
            errorCell?.also { webIntroductionView.showErrorOrEmpty(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no attached activity, no view model is created and nothing is observed.
        activity?.also {
            val factory = CheckSymptomsViewModelFactory(it.application, currentIdentity, currentPatient)
            viewModel = ViewModelProvider(this, factory).get(CheckSymptomsViewModel::class.java)
            connectAndObserveViewModel()
        }
    }
}
