/*
 * Shows a password-change form and keeps it in step with UpdatePasswordViewModel: each edit in the
 * three password fields is passed to the view model, and the save button asks it to save. The view
 * model answers through a view state that switches between a loading layout, the form, per-field
 * errors and a modal progress dialog, plus one-shot events for a finished update and for new
 * requirements text. The requirements text is the only value carried across recreation, through
 * the saved instance bundle. connectAndObserveViewModel runs only after viewModel is assigned in
 * onViewCreated, since its observers read that field.
 */
package edu.alrizo.alrizo.ui.profile.updatepassword

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.alrizo.patient.R
import edu.alrizo.alrizo.extension.getInputLayoutTextWatcher
import edu.alrizo.alrizo.ui.BaseFragment

class UpdatePasswordFragment : BaseFragment<UpdatePasswordViewModel>() {

    private lateinit var loadingLayout: ConstraintLayout
    private lateinit var formLayout: ConstraintLayout
    private lateinit var currentPasswordInputLayout: TextInputLayout
    private lateinit var newPasswordInputLayout: TextInputLayout
    private lateinit var confirmPasswordInputLayout: TextInputLayout
    private lateinit var passwordRequirementsTextView: TextView

    /**
     * Last requirements text received from the view model, kept so onSaveInstanceState can store
     * it and a recreated view can show it again; empty until the first event arrives.
     */
    private var passwordRequirements = ""

    override fun getAnalyticsScreenName(): String? =
            getTrackingString(R.string.screen_name_update_password)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_update_password, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This key must match the one read back in onViewCreated, or the restored text stays
        // empty.
        outState.putString("PASSWORD_REQUIREMENTS", passwordRequirements)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar = view.findViewById(R.id.toolbar)
        // With the action bar hidden, the toolbar is removed and a header text view is shown
        // instead; the toolbar is still set as the support action bar below.
        if (!showActionBar) {
            toolbar.visibility = View.GONE
            view.findViewById<TextView>(R.id.header_text).visibility = View.VISIBLE
        }
        (view.context as AppCompatActivity).setSupportActionBar(toolbar)
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        loadingLayout = view.findViewById(R.id.fragment_update_password_loading_layout)
        formLayout = view.findViewById(R.id.fragment_update_password_form_layout)

        currentPasswordInputLayout = view.findViewById(R.id.fragment_update_password_current_password_text_input_layout)
        // Each field's text watcher is built with its own input layout and forwards the text to
        // the matching handler; the safe call skips the wiring if the view is not found.
        view.findViewById<TextInputEditText>(R.id.fragment_update_password_current_password_edit_text)?.let {
            it.addTextChangedListener(getInputLayoutTextWatcher(currentPasswordInputLayout) { handleCurrentPasswordChanged(it) })
            it.contentDescription = ""
        }
        newPasswordInputLayout = view.findViewById(R.id.fragment_update_password_new_password_text_input_layout)
        view.findViewById<TextInputEditText>(R.id.fragment_update_password_new_password_edit_text)?.let {
            it.addTextChangedListener(getInputLayoutTextWatcher(newPasswordInputLayout) { handleNewPasswordChanged(it) })
            it.contentDescription = ""
        }
        confirmPasswordInputLayout = view.findViewById(R.id.fragment_update_password_confirm_password_text_input_layout)
        view.findViewById<TextInputEditText>(R.id.fragment_update_password_confirm_password_edit_text)?.let {
            it.addTextChangedListener(getInputLayoutTextWatcher(confirmPasswordInputLayout) { handleConfirmPasswordChanged(it) })
            it.contentDescription = ""
        }
        view.findViewById<Button>(R.id.fragment_update_password_save_button).setOnClickListener { onSaveClicked(it) }

        passwordRequirementsTextView = view.findViewById(R.id.fragment_update_password_password_requirements_text_view)

        // restore state if it was perserved
        if (savedInstanceState != null) {
            // Falls back to the current value when the key is missing or null, so the field never
            // becomes null.
            passwordRequirements = savedInstanceState.getString("PASSWORD_REQUIREMENTS", passwordRequirements) ?: passwordRequirements
            passwordRequirementsTextView.text = passwordRequirements
        }

        // initialize view model
        activity?.let { activity ->
            val factory = UpdatePasswordViewModelFactory(activity.application, currentIdentity, currentPatient)
            // Scoping the provider to this fragment returns the same view model after a
            // configuration change instead of building a new one from the factory.
            viewModel = ViewModelProvider(this, factory).get(UpdatePasswordViewModel::class.java)
            // Observers are attached only when the fragment has an activity, because the factory
            // needs its application.
            connectAndObserveViewModel()
        }
    }


    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        viewModel.apply {
            // Observing with viewLifecycleOwner drops the observers when the view is destroyed, so
            // they never touch layouts from an old view.
            viewState.observe(viewLifecycleOwner, Observer { state ->
                when (state) {
                    UpdatePasswordViewState.Loading -> {
                        loadingLayout.visibility = View.VISIBLE
                        formLayout.visibility = View.GONE
                    }
                    UpdatePasswordViewState.FormInput -> {
                        showForm()
                        removeModalProgressDialog()
                    }
                    is UpdatePasswordViewState.FormError -> {
                        showForm()
                        removeModalProgressDialog()
                        // The message comes from a string resource filled with its format
                        // arguments; both CONFIRM_PASSWORD and MATCHING_PASSWORDS show under the
                        // confirm field, so a mismatch between the two new entries appears there.
                        when (state.type) {
                            FormErrorType.CURRENT_PASSWORD -> currentPasswordInputLayout.error = getString(state.message.stringId, *state.message.strings)
                            FormErrorType.NEW_PASSWORD -> newPasswordInputLayout.error = getString(state.message.stringId, *state.message.strings)
                            FormErrorType.CONFIRM_PASSWORD -> confirmPasswordInputLayout.error = getString(state.message.stringId, *state.message.strings)
                            FormErrorType.MATCHING_PASSWORDS -> confirmPasswordInputLayout.error = getString(state.message.stringId, *state.message.strings)
                        }
                    }
                    UpdatePasswordViewState.UpdatingPassword -> {
                        showForm()
                        // The form stays visible behind the modal dialog; FormInput, FormError and
                        // UpdatingCompleted each remove the dialog again.
                        showModalProgressDialog()
                    }
                    UpdatePasswordViewState.UpdatingCompleted -> {
                        showForm()
                        removeModalProgressDialog()
                    }
                }
            })

            currentIdentityWasUpdated.observe(viewLifecycleOwner, Observer { event ->
                event.getContentIfNotHandled()?.let {
                    showPasswordUpdatedToast()
                    onSuccessfullyCompleted()
                }
            })

            passwordRequirementsTextUpdated.observe(viewLifecycleOwner, Observer { event ->
                event.getContentIfNotHandled()?.let {
                    passwordRequirements = it
                    passwordRequirementsTextView.text = passwordRequirements
                }
            })
        }
    }

    private fun handleCurrentPasswordChanged(s: String?) {
        viewModel.onCurrentPasswordUpdated(s)
    }

    private fun handleNewPasswordChanged(s: String?) {
        // Editing the new password clears the confirm field's error first, since a mismatch shown
        // there may no longer hold; an error the view model posts in response then lands after the
        // clear.
        confirmPasswordInputLayout.error = null
        confirmPasswordInputLayout.isErrorEnabled = false
        viewModel.onNewPasswordUpdated(s)
    }

    private fun handleConfirmPasswordChanged(s: String?) {
        // Same rule in reverse: editing the confirmation clears any error shown under the new
        // password.
        newPasswordInputLayout.error = null
        newPasswordInputLayout.isErrorEnabled = false
        viewModel.onConfirmPasswordUpdated(s)
    }

    /**
     * The clicked view is not needed; saving relies on values the view model already collected
     * from the text watchers.
     */
    private fun onSaveClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.onSavePassword()
    }

    private fun showForm() {
        loadingLayout.visibility = View.GONE
        formLayout.visibility = View.VISIBLE
    }

    private fun showPasswordUpdatedToast() {
        Toast.makeText(context, getStringResource(R.string.toast_password_updated), Toast.LENGTH_SHORT)
                .apply {
                    // Centres the toast on screen instead of the default bottom position.
                    setGravity(Gravity.CENTER, 0, 0)
                    show()
                }
    }
}
