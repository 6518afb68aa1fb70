/*
 * Runs the screen where the user enters a new username twice and confirms it with their password.
 * onViewCreated binds the layouts and wires each text field, the save button and the keyboard
 * action to the view model, then builds that view model from the current identity and patient and
 * starts observing it. The view model replies through three streams: view states, which switch
 * between loading, the form, a progress dialog and per-field errors; a one-shot event that shows
 * the success toast and completes the flow; and a one-shot event carrying the requirements text.
 * That text is also kept in a field so it can be restored after the fragment is recreated.
 */
package edu.alrizo.alrizo.ui.profile.updateusername

import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.alrizo.patient.R

import edu.alrizo.alrizo.extension.getInputLayoutTextWatcher
import edu.alrizo.alrizo.ui.BaseFragment
import edu.alrizo.alrizo.utility.SingleLiveEvent

/**
 *  Update Username screen fragment
 */
class UpdateUsernameFragment : BaseFragment<UpdateUsernameViewModel>() {
    private lateinit var loadingLayout: ConstraintLayout
    private lateinit var formLayout: ConstraintLayout
    private lateinit var newUsernameInputLayout: TextInputLayout
    private lateinit var confirmUsernameInputLayout: TextInputLayout
    private lateinit var confirmPasswordInputLayout: TextInputLayout
    private lateinit var usernameRequirementsTextView: TextView
    /**
     * Holds the last requirements text from the view model; it is written to the saved state and
     * restored in onViewCreated, because the event that delivered it is read through
     * contentIfNotHandled.
     */
    var usernameRequirements: String = ""

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()

        val model = viewModel
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed rather
        // than the fragment; the identity callback captures the local model.
        model.viewState.observe(viewLifecycleOwner, ::renderViewState)
        model.currentIdentityWasUpdated.observe(viewLifecycleOwner) { event -> handleIdentityUpdated(model, event) }
        model.usernameRequirementsTextUpdated.observe(viewLifecycleOwner, ::updateUsernameRequirements)
    }

    override fun getAnalyticsScreenName(): String? {
        return getTrackingString(R.string.screen_name_update_username)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_update_username, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This key must match the one read back in onViewCreated.
        outState.putString("USERNAME_REQUIREMENTS", usernameRequirements)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar = view.findViewById(R.id.toolbar)
        // Without the action bar, the toolbar is hidden and the layout's own header text is shown;
        // the hidden toolbar is still installed as the support action bar below.
        if (!showActionBar) {
            toolbar!!.visibility = View.GONE
            view.findViewById<TextView>(R.id.header_text).visibility = View.VISIBLE
        }
        (view.context as AppCompatActivity).setSupportActionBar(toolbar)
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        loadingLayout = view.findViewById(R.id.fragment_update_username_loading_layout)
        formLayout = view.findViewById(R.id.fragment_update_username_form_layout)

        newUsernameInputLayout = view.findViewById(R.id.fragment_update_username_new_username_text_input_layout)
        confirmUsernameInputLayout = view.findViewById(R.id.fragment_update_username_confirm_username_text_input_layout)

        view.findViewById<TextInputEditText>(R.id.fragment_update_username_new_username_edit_text)?.addTextChangedListener(getInputLayoutTextWatcher(newUsernameInputLayout) { s ->
            onNewUsernameChanged(s)
        })
        view.findViewById<TextInputEditText>(R.id.fragment_update_username_confirm_username_edit_text)?.addTextChangedListener(getInputLayoutTextWatcher(confirmUsernameInputLayout) { s ->
            onConfirmUsernameChanged(s)
        })

        confirmPasswordInputLayout = view.findViewById(R.id.fragment_update_username_confirm_password_text_input_layout)

        view.findViewById<TextInputEditText>(R.id.fragment_update_username_confirm_password_edit_text)?.apply {
            addTextChangedListener(getInputLayoutTextWatcher(confirmPasswordInputLayout) { s ->
                onConfirmPasswordChanged(s)
            })
            contentDescription = ""
            // Allow the soft keyboard action to save.
            setOnEditorActionListener { textView, actionId, keyEvent -> onEditorAction(textView, actionId, keyEvent) }
        }

        // The save button and the keyboard GO action both call onSaveUserName.
        view.findViewById<Button>(R.id.fragment_update_username_save_button).setOnClickListener { onSaveClicked(it) }

        usernameRequirementsTextView = view.findViewById(R.id.fragment_update_username_username_requirements_text_view)
        savedInstanceState?.apply {
            // getString falls back to the current value when the key is missing, and the Elvis
            // operator covers a stored null, so the field never becomes null.
            usernameRequirements = getString("USERNAME_REQUIREMENTS", usernameRequirements) ?: usernameRequirements
            usernameRequirementsTextView.text = usernameRequirements
        }

        // With no activity attached, no view model is created here and nothing is observed.
        activity?.apply {
            //Assemble the viewModel using the view model provider and the factory
            //that creates the dependency
            val factory = UpdateUsernameViewModelFactory(application, getCurrentIdentity(), getCurrentPatient())
            // A ViewModelProvider scoped to this fragment returns the existing instance after a
            // configuration change; the factory is used only when none exists yet.
            viewModel = ViewModelProvider(this@UpdateUsernameFragment, factory).get(UpdateUsernameViewModel::class.java)
            connectAndObserveViewModel()
        }
    }

    /**
     * Clears the confirm field's error, since a mismatch between the two usernames is shown there
     * and changing the new username may resolve it.
     */
    private fun onNewUsernameChanged(s: String?) {
        confirmUsernameInputLayout.error = null
        confirmUsernameInputLayout.isErrorEnabled = false
        viewModel.onNewUserNameUpdated(s)
    }

    private fun onConfirmUsernameChanged(s: String?) {
        // Editing the confirmation clears any error on the new-username field, mirroring
        // onNewUsernameChanged.
        newUsernameInputLayout.error = null
        newUsernameInputLayout.isErrorEnabled = false
        viewModel.onConfirmUserNameUpdated(s)
    }

    private fun onConfirmPasswordChanged(s: String?) {
        viewModel.onConfirmPasswordUpdated(s)
    }

    private fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // Only the GO action saves; returning false leaves the action unconsumed, so the editor's
        // default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            viewModel.onSaveUserName()
        }
        return false
    }

    private fun onSaveClicked(view: View) {
        viewModel.onSaveUserName()
    }

    private fun renderViewState(state: UpdateUsernameViewState) {
        when (state) {
            UpdateUsernameViewState.Loading -> {
                loadingLayout.visibility = View.VISIBLE
                formLayout.visibility = View.GONE
            }
            is UpdateUsernameViewState.FormInput, UpdateUsernameViewState.UpdatingCompleted -> {
                showFormLayout()
                removeModalProgressDialog()
            }
            is UpdateUsernameViewState.UpdatingUsername -> {
                showFormLayout()
                showModalProgressDialog()
            }
            is UpdateUsernameViewState.FormError -> {
                showFormLayout()
                removeModalProgressDialog()
                // Each error type targets one field, and MATCHING_USER_NAMES shares the confirm
                // field with CONFIRM_USER_NAME; the message is a string resource id formatted with
                // its stored arguments.
                when (state.type) {
                    FormErrorType.NEW_USER_NAME ->
                        newUsernameInputLayout.error = getString(state.message.stringId, *state.message.strings)
                    FormErrorType.CONFIRM_USER_NAME ->
                        confirmUsernameInputLayout.error = getString(state.message.stringId, *state.message.strings)
                    FormErrorType.MATCHING_USER_NAMES ->
                        confirmUsernameInputLayout.error = getString(state.message.stringId, *state.message.strings)
                    FormErrorType.CONFIRM_PASSWORD ->
                        confirmPasswordInputLayout.error = getString(state.message.stringId, *state.message.strings)
                }
            }
        }
    }

    private fun updateUsernameRequirements(event: SingleLiveEvent<String>) {
        // Acts only when contentIfNotHandled yields a value, then keeps the text in the field so
        // that onSaveInstanceState can save it.
        event.contentIfNotHandled?.let {
            usernameRequirements = it
            usernameRequirementsTextView.text = usernameRequirements
        }
    }

    private fun showFormLayout() {
        loadingLayout.visibility = View.GONE
        formLayout.visibility = View.VISIBLE
    }

    /**
     * Executes actions required after a valid identity was received by the username update
     * request.
     */
    private fun handleIdentityUpdated(model: UpdateUsernameViewModel, event: SingleLiveEvent<Boolean>) {
        // Guarded by contentIfNotHandled like the requirements event; the toast is shown before
        // the view model is told the flow completed.
        event.contentIfNotHandled?.let {
            // Successfully update the username.
            showUsernameUpdatedToast()
            model.onSuccessfullyCompleted()
        }
    }

    /**
     * Displays a toast to the user indicating the username was successfully updated
     */
    private fun showUsernameUpdatedToast() {
        val toast = Toast.makeText(context, getStringResource(R.string.toast_username_updated), Toast.LENGTH_SHORT)
        // Centred on the screen with no x or y offset.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
