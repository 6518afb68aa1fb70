/*
 * Runs the proxy-access request form. The three typed fields send each edit to the view model, and
 * the birth date, legal sex and relationship fields ask the view model to open their pickers. The
 * view model's live data then writes the picked texts back, opens the date dialog and chooses
 * which layouts are visible. onCreateView binds every view, and then onActivityCreated creates the
 * view model with the current identity and patient and registers the observers, so observers can
 * write to the layouts at once. Choices from the legal sex and relationship pickers come back
 * through onActivityResult.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.form

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.KeyValueStringString
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.model.SignUpBirthDateDialogInfo
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import java.util.Calendar

/**
 * The request for proxy access: the patient's clinic number, names, birth date, legal sex and the
 * relationship to them, then the outcome (approved, in review or failed) the view model reports.
 */
class RequestProxyFormFragment : BaseAuthenticatedPatientFragment<RequestProxyFormViewModel>() {
    /**
     * showViewState toggles these four containers. While a request is being submitted, the loading
     * and form layouts are both visible at once.
     */
    private lateinit var loadingLayout: View
    private lateinit var formLayout: View
    private lateinit var resultLayout: View
    private lateinit var errorLayout: View

    /**
     * Each layout shows its field's error text. showFormError marks exactly one of them, chosen by
     * FormErrorType.
     */
    private lateinit var numberLayout: TextInputLayout
    private lateinit var firstNameLayout: TextInputLayout
    private lateinit var lastNameLayout: TextInputLayout
    private lateinit var birthDateLayout: TextInputLayout
    private lateinit var legalSexLayout: TextInputLayout
    private lateinit var relationshipLayout: TextInputLayout

    private lateinit var resultIcon: ImageView
    private lateinit var resultTitle: TextView
    private lateinit var resultMessage: TextView

    override fun getAnalyticsScreenName(): String =
        getTrackingString(R.string.screen_name_patient_request_access_form)

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        // The observers are bound to viewLifecycleOwner, so they are removed with the view. A
        // recreated view receives the latest values again, including any pending date picker
        // request.
        viewModel.viewState.observe(viewLifecycleOwner) { showViewState(it) }
        // Writing these three texts triggers no view model update, because only the number and the
        // two name fields have text-change listeners.
        viewModel.birthDateString.observe(viewLifecycleOwner) { birthDateLayout.editText?.setText(it) }
        viewModel.legalSexString.observe(viewLifecycleOwner) { legalSexLayout.editText?.setText(it) }
        viewModel.relationshipString.observe(viewLifecycleOwner) { relationshipLayout.editText?.setText(it) }
        viewModel.datePickerInfo.observe(viewLifecycleOwner) { showBirthDatePicker(it) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            // ViewModelProvider scoped to this fragment returns the existing view model across
            // configuration changes. The factory, and the identity and patient passed to it, are
            // used only when no view model is stored yet.
            viewModel = ViewModelProvider(
                this,
                RequestProxyFormViewModelFactory(it.application, currentIdentity, currentPatient)
            ).get(RequestProxyFormViewModel::class.java)
            connectAndObserveViewModel()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_patient_request_proxy_access_form, container, false)

        toolbar = view.findViewById(R.id.toolbar)
        // The toolbar must become the support action bar before the block below runs; otherwise
        // the title and up arrow would go to whichever action bar was set before.
        toolbar?.let { (activity as? AppCompatActivity)?.setSupportActionBar(it) }
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            setTitle(R.string.request_proxy_form_title)
            setDisplayHomeAsUpEnabled(true)
        }

        loadingLayout = view.findViewById(R.id.cell_loading_layout)
        formLayout = view.findViewById(R.id.fragment_request_proxy_form_layout)
        resultLayout = view.findViewById(R.id.fragment_request_proxy_form_result_layout)
        errorLayout = view.findViewById(R.id.fragment_request_proxy_form_error_layout)

        numberLayout = view.findViewById(R.id.fragment_request_proxy_form_mayo_clinic_number_layout)
        firstNameLayout = view.findViewById(R.id.fragment_request_proxy_form_first_name_layout)
        lastNameLayout = view.findViewById(R.id.fragment_request_proxy_form_last_name_layout)
        birthDateLayout = view.findViewById(R.id.fragment_request_proxy_form_birth_date_layout)
        legalSexLayout = view.findViewById(R.id.fragment_request_proxy_form_legal_sex_layout)
        relationshipLayout = view.findViewById(R.id.fragment_request_proxy_form_relationship_layout)

        resultIcon = view.findViewById(R.id.fragment_request_proxy_form_result_icon)
        resultTitle = view.findViewById(R.id.fragment_request_proxy_form_result_title)
        resultMessage = view.findViewById(R.id.fragment_request_proxy_form_result_message)

        // Each edit sends the whole current text, not a delta. A null Editable reaches the view
        // model as null.
        numberLayout.editText?.doAfterTextChanged { viewModel.onAlriZoNumberUpdated(it?.toString()) }
        firstNameLayout.editText?.doAfterTextChanged { viewModel.onFirstNameUpdated(it?.toString()) }
        lastNameLayout.editText?.doAfterTextChanged { viewModel.onLastNameUpdated(it?.toString()) }
        // The picked fields are not typed into: a tap opens their picker.
        birthDateLayout.editText?.setOnClickListener { viewModel.setDatePickerShowing(true) }
        legalSexLayout.editText?.setOnClickListener { viewModel.onLegalSexClicked() }
        relationshipLayout.editText?.setOnClickListener { viewModel.onRelationshipClicked() }

        view.findViewById<TextView>(R.id.fragment_request_proxy_form_mayo_clinic_number_examples)
            .setOnClickListener { viewModel.onAlriZoNumberExamplesClicked() }
        view.findViewById<TextView>(R.id.fragment_request_proxy_form_contact_online_services)
            .setOnClickListener { viewModel.onContactOnlineServicesClicked() }
        view.findViewById<Button>(R.id.fragment_request_proxy_form_submit_button)
            .setOnClickListener { viewModel.onSubmitRequest() }
        view.findViewById<Button>(R.id.fragment_request_proxy_form_result_button)
            .setOnClickListener { viewModel.onBackPressed() }
        view.findViewById<Button>(R.id.fragment_request_proxy_form_retry_button)
            .setOnClickListener { viewModel.reloadData() }

        return view
    }

    /**
     * The view model decides what back means for the current state, whether that is leaving the
     * form or leaving a result screen.
     */
    override fun onBackPressed() {
        viewModel.onBackPressed()
    }

    /**
     * The pickers hand back their choice as ITEM: the legal sex as text (request 19), the
     * relationship as a key and value (request 20).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled pickers and results without data are ignored, but super still runs so other
        // result handlers see the call.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                // A missing extra gives null, which is passed to the view model unchanged.
                LEGAL_SEX_REQUEST -> viewModel.onLegalSexUpdated(data.getStringExtra("ITEM"))
                // The relationship arrives as a parcelled key-value pair rather than plain text.
                RELATIONSHIP_REQUEST -> viewModel.onRelationshipUpdated(data.getParcelableExtra<KeyValueStringString>("ITEM"))
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showViewState(state: RequestProxyFormViewState) {
        // For example, in SubmittingRequest the loading and form layouts are visible while the
        // result and error layouts are gone, so the entered values stay on screen under the
        // loading layout.
        val busy = state is RequestProxyFormViewState.Loading || state is RequestProxyFormViewState.SubmittingRequest
        loadingLayout.visibility = if (busy) View.VISIBLE else View.GONE
        errorLayout.visibility = if (state is RequestProxyFormViewState.Error) View.VISIBLE else View.GONE
        val result = state is RequestProxyFormViewState.ProxyRequestInReview ||
            state is RequestProxyFormViewState.ProxyRequestAutoApproved ||
            state is RequestProxyFormViewState.ProxyRequestError
        resultLayout.visibility = if (result) View.VISIBLE else View.GONE
        formLayout.visibility = if (state is RequestProxyFormViewState.FormInput ||
            state is RequestProxyFormViewState.FormError ||
            state is RequestProxyFormViewState.SubmittingRequest) View.VISIBLE else View.GONE

        // Visibility is already set above, so states with no content to fill (Loading,
        // SubmittingRequest, Error) fall through to the empty branch.
        when (state) {
            is RequestProxyFormViewState.FormInput -> clearFormErrors()
            is RequestProxyFormViewState.FormError -> showFormError(state.type, state.message)
            is RequestProxyFormViewState.ProxyRequestInReview -> showResult(state.iconId, state.iconTint, state.title, state.message)
            is RequestProxyFormViewState.ProxyRequestAutoApproved -> showResult(state.iconId, state.iconTint, state.title, state.message)
            is RequestProxyFormViewState.ProxyRequestError -> showResult(state.iconId, state.iconTint, state.title,
                state.messageString ?: getString(state.mesage.stringId, *state.mesage.strings))
            else -> {}
        }
    }

    /**
     * Setting error to null removes both the error text and the error styling of each field.
     */
    private fun clearFormErrors() {
        listOf(numberLayout, firstNameLayout, lastNameLayout, birthDateLayout, legalSexLayout, relationshipLayout)
            .forEach { it.error = null }
    }

    private fun showFormError(type: FormErrorType, message: VarArgResourceString) {
        // Clearing first leaves at most one field marked, the one this FormError names, even if an
        // earlier error pointed at another field.
        clearFormErrors()
        // The when has no else branch, so every FormErrorType value needs its own branch here for
        // the code to compile.
        val layout = when (type) {
            FormErrorType.MAYO_CLINIC_NUMBER -> numberLayout
            FormErrorType.FIRST_NAME -> firstNameLayout
            FormErrorType.LAST_NAME -> lastNameLayout
            FormErrorType.BIRTH_DATE -> birthDateLayout
            FormErrorType.LEGAL_SEX -> legalSexLayout
            FormErrorType.RELATIONSHIP -> relationshipLayout
        }
        layout.error = getString(message.stringId, *message.strings)
        // Focus moves to the field that failed, so the user lands on it after submitting.
        layout.requestFocus()
    }

    private fun showResult(iconId: Int, iconTint: Int, title: VarArgResourceString, message: String) {
        resultIcon.setImageResource(iconId)
        // iconTint is a color resource id, resolved against the context before it tints the icon.
        resultIcon.setColorFilter(ContextCompat.getColor(requireContext(), iconTint))
        resultTitle.text = getString(title.stringId, *title.strings)
        resultMessage.text = message
    }

    /**
     * Opens the birth date picker when the view model asks for it, limited to people of at least
     * the minimum age; dismissing it tells the view model the picker is closed.
     */
    private fun showBirthDatePicker(dialogInfo: SignUpBirthDateDialogInfo?) {
        // A null info, or one with isShowing false, opens nothing. Every emission with isShowing
        // true opens a new dialog.
        if (dialogInfo?.isShowing != true) return
        DatePickerDialog(
            requireActivity(),
            { _, year, month, day ->
                viewModel.onBirthDateUpdated(Calendar.getInstance().apply { set(year, month, day) }.time)
            },
            dialogInfo.birthDate[Calendar.YEAR],
            dialogInfo.birthDate[Calendar.MONTH],
            dialogInfo.birthDate[Calendar.DATE]
        ).apply {
            // For example, with minimumAgeInYears of 18 the latest day the user can pick is
            // exactly 18 years before today.
            datePicker.maxDate = Calendar.getInstance().apply {
                add(Calendar.YEAR, -dialogInfo.minimumAgeInYears)
            }.timeInMillis
            // Dismissal happens after a date is picked as well as on cancel, so the view model's
            // showing flag is reset either way.
            setOnDismissListener { viewModel.setDatePickerShowing(false) }
        }.show()
    }

    private companion object {
        /**
         * These codes are what onActivityResult matches on, so the screens that start the pickers
         * must use the same numbers.
         */
        const val LEGAL_SEX_REQUEST = 19
        const val RELATIONSHIP_REQUEST = 20
    }
}
