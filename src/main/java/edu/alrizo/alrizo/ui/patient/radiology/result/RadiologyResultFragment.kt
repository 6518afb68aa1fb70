/*
 * Shows one radiology exam's name, provider and three tappable cards, and passes card taps to the
 * view model. The exam comes from the arguments in onCreate and may be replaced from saved state
 * in onActivityCreated. It then goes, with the base class's currentIdentity and currentPatient,
 * into the factory. Views are looked up in onViewCreated, which runs before onActivityCreated, so
 * the observers wired in connectAndObserveViewModel find their views bound.
 */
package edu.alrizo.alrizo.ui.patient.radiology.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.RadiologyExam
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.model.VarArgResourceString

class RadiologyResultFragment : BaseAuthenticatedPatientFragment<RadiologyResultViewModel>() {

    private lateinit var radiologyExam: RadiologyExam
    private lateinit var nameTextView: TextView
    private lateinit var providerTextView: TextView
    private lateinit var commentCardView: CardView
    private lateinit var imagesSubtitleTextView: TextView


    override fun getAnalyticsScreenName(): String? = getTrackingString(R.string.screen_name_patient_radiology_result)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Replaces the arguments copy with the exam stored by onSaveInstanceState, if there is
        // one.
        savedInstanceState?.getParcelable<RadiologyExam>("RADIOLOGY_EXAM")?.apply { radiologyExam = this }
        // The view model is created only while the fragment is attached to an activity, because
        // the factory needs that activity's application.
        activity?.let { activity ->
            viewModel = ViewModelProvider(this, RadiologyResultViewModelFactory(activity.application, currentIdentity, currentPatient, radiologyExam)).get(RadiologyResultViewModel::class.java)
            connectAndObserveViewModel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must hold the exam; the non-null assertion throws if the activity did not
        // put one in.
        radiologyExam = requireArguments().getParcelable("RADIOLOGY_EXAM")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_patient_radiology_result, container, false)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("RADIOLOGY_EXAM", radiologyExam)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        if (toolbar != null) {
            (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
        }
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        nameTextView = view.findViewById(R.id.fragment_radiology_result_name)
        providerTextView = view.findViewById(R.id.fragment_radiology_result_provider)

        // The document and images cards get their listeners here; the comment card gets its
        // listener only when its visibility update arrives.
        view.findViewById<CardView>(R.id.cell_patient_radiology_result_document_cardview).setOnClickListener { v -> onDocumentCardClicked(v) }
        commentCardView = view.findViewById(R.id.cell_patient_radiology_result_comment_cardview)
        view.findViewById<CardView>(R.id.cell_patient_radiology_result_images_cardview).setOnClickListener { v -> onImagesCardClicked(v) }

        imagesSubtitleTextView =
                view.findViewById(R.id.cell_patient_radiology_images_result_button_subtitle_text_view)
    }

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        viewModel.apply {
            // Observers are tied to the view lifecycle, so they stop when the view is destroyed
            // while the view model lives on.
            name.observe(viewLifecycleOwner) { updateName(it) }
            provider.observe(viewLifecycleOwner) { updateProvider(it) }
            hasComment.observe(viewLifecycleOwner) { updateCommentVisibility(it) }
            imagesSubtitle.observe(viewLifecycleOwner) { updateImagesSubtitle(it) }
        }
    }

    private fun onDocumentCardClicked(view: View) {
        viewModel.onClicked(RadiologyResultViewModel.CardType.DOCUMENT)
    }

    private fun onCommentCardClicked(view: View) {
        viewModel.onClicked(RadiologyResultViewModel.CardType.COMMENT)
    }

    private fun onImagesCardClicked(view: View) {
        viewModel.onClicked(RadiologyResultViewModel.CardType.IMAGES)
    }

    private fun updateName(name: String?) {
        nameTextView.text = name
    }

    private fun updateProvider(provider: String?) {
        providerTextView.text = provider
        // A null or empty provider hides the line instead of leaving a blank row.
        providerTextView.isVisible = !provider.isNullOrEmpty()
    }

    private fun updateCommentVisibility(hasComment: Boolean) {
        commentCardView.visibility = if (hasComment) View.VISIBLE else View.GONE
        // The listener is set again on every update, whatever the value, so a hidden card still
        // carries it.
        commentCardView.setOnClickListener { v -> onCommentCardClicked(v) }
    }

    private fun updateImagesSubtitle(subtitle: VarArgResourceString) {
        // Fills the resource's format placeholders with its argument strings.
        imagesSubtitleTextView.text = getString(subtitle.stringId, *subtitle.strings)
    }

}
