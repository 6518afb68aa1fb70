/*
 * Runs the sign-up screen: it binds the form's views, forwards each edit and click to
 * SignUpViewModel, and draws the view model's observable values back into those views.
 * onCreateView must bind every lateinit view before onActivityCreated builds the view model and
 * subscribes, so no observer can touch an unbound view. The birth date goes through a round trip:
 * a tap or IME "next" sets a showing flag, the datePickerInfo observer opens the dialog, and
 * dismissal clears the flag. On success the new identity goes back to the host activity as a
 * result; a login failure finishes with a custom result code.
 */
package edu.alrizo.alrizo.ui.signup

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.alrizo.patient.R
import edu.alrizo.alrizo.ResultCode
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.extension.getInputLayoutTextWatcher
import edu.alrizo.alrizo.extension.isAccessibilityEnabled
import edu.alrizo.alrizo.extension.showKeyboard
import edu.alrizo.alrizo.ui.BaseFragment
import edu.alrizo.alrizo.ui.model.SignUpBirthDateDialogInfo
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.signup.SignUpViewModel.Companion.FormError
import edu.alrizo.alrizo.utility.HtmlUtils
import edu.alrizo.alrizo.utility.TextViewLinkHandler
import java.util.Calendar

/**
 * Listener methods are passed as method references, so they must keep parameters such as v, dialog
 * and view even when those parameters are unused.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class SignUpFragment : BaseFragment<SignUpViewModel>() {
    /**
     * Shown in place of signUpLayout while the view model reports loading; updateLoadingState
     * keeps exactly one of the two visible.
     */
    lateinit var loadingLayout: ConstraintLayout
    lateinit var signUpLayout: NestedScrollView

    // Requirements
    lateinit var passwordRequirementsTextView: TextView
    lateinit var ageRequirementsTextView: TextView
    lateinit var termsOfServiceAndPrivacyPolicyTextView: TextView

    // First Name
    lateinit var firstNameTextInputLayout: TextInputLayout

    // last Name
    lateinit var lastNameTextInputLayout: TextInputLayout

    // Date of Birth
    lateinit var birthDateTextInputLayout: TextInputLayout
    /**
     * Refers to the same view that onCreateView configures as a TextInputEditText. It is kept so
     * setBirthDateText can write the formatted date into it.
     */
    lateinit var birthDateEditText: EditText

    // Email
    lateinit var emailTextInputLayout: TextInputLayout
    /**
     * Kept so onBirthDateSet can move focus and the keyboard to email once a date is picked.
     */
    lateinit var emailEditText: EditText

    // Password
    lateinit var passwordTextInputLayout: TextInputLayout

    /**
     * Every subscription uses viewLifecycleOwner, so observers are dropped when the view is
     * destroyed and added again for a new view. This method needs viewModel to be assigned first,
     * and it is called only from onActivityCreated.
     */
    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()

        viewModel.let {
            it.isLoading().observe(viewLifecycleOwner, FunctionObserver(::updateLoadingState))
            it.isCreatingAccount().observe(viewLifecycleOwner, FunctionObserver(::updateCreatingAccountState))

            // Requirements
            it.passwordRequirements.observe(viewLifecycleOwner, FunctionObserver(::setPasswordRequirements))
            it.ageRequirements.observe(viewLifecycleOwner, FunctionObserver(::setAgeRequirements))
            it.termsOfServiceAndPrivacyPolicy.observe(
                viewLifecycleOwner,
                FunctionObserver(::setTermsOfServiceText)
            )

            // Birth Date
            it.birthDateString.observe(viewLifecycleOwner, FunctionObserver(::setBirthDateText))
            it.datePickerInfo.observe(viewLifecycleOwner, FunctionObserver(::showBirthDatePicker))

            // Form Validation Errors
            it.formError.observe(viewLifecycleOwner, FunctionObserver(::showFormError))

            // Sign Up Action
            it.accountCreationIsSuccessful.observe(viewLifecycleOwner, FunctionObserver(::onAccountCreated))

            // Login Failure
            it.loginFailure.observe(viewLifecycleOwner, FunctionObserver(::onLoginFailure))
        }
    }

    override fun getAnalyticsScreenName(): String = getTrackingString(R.string.screen_name_sign_up)

    /**
     * Runs after onCreateView, so all lateinit views already exist when observers first fire. If
     * there is no activity or application, no view model is created and nothing is observed.
     * Because the provider is scoped to this fragment, the same view model and its state survive
     * configuration changes.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.application?.let { application ->
            viewModel = ViewModelProvider(
                this,
                SignUpViewModelFactory(application)
            )[SignUpViewModel::class.java]

            connectAndObserveViewModel()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_sign_up, container, false)

        toolbar = view.findViewById(R.id.toolbar)
        // The layout may not contain a toolbar, so it is installed as the action bar only when
        // found.
        if (toolbar != null) {
            (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
        }
        // Replaces the default up arrow with a close icon tinted in the link colour.
        val cancelIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_black_24dp)
        cancelIcon?.setTint(ContextCompat.getColor(requireContext(), R.color.action_link_text_color))
        (view.context as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(cancelIcon)
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        loadingLayout = view.findViewById(R.id.cell_loading_layout)
        signUpLayout = view.findViewById(R.id.fragment_sign_up_scroll_view)

        // Requirements
        passwordRequirementsTextView = view.findViewById(R.id.fragment_sign_up_password_requirements_text_view)
        ageRequirementsTextView = view.findViewById(R.id.fragment_sign_up_age_requirements_text_view)
        termsOfServiceAndPrivacyPolicyTextView = view
            .findViewById(R.id.fragment_sign_up_terms_of_service_and_privacy_policy_text_view)
        // There are two ways to open links. With accessibility on, one click on the whole label
        // goes to the view model. Otherwise individual link spans are clickable through the
        // movement method.
        if (isAccessibilityEnabled()) {
            // With accessibility enabled the whole label acts as the link
            termsOfServiceAndPrivacyPolicyTextView.setOnClickListener(::onAccessibleLinkClicked)
        } else {
            termsOfServiceAndPrivacyPolicyTextView.movementMethod = object : TextViewLinkHandler() {
                override fun onLinkClick(widget: String?, url: String?) {
                    // A link without a URL is ignored.
                    url?.let { viewModel.onLinkClicked(it) }
                }
            }
        }

        // First Name
        firstNameTextInputLayout = view.findViewById(R.id.fragment_sign_up_first_name_text_input_layout)
        // Each text field gets a watcher built for its layout plus a callback that passes the new
        // text to the view model.
        view.findViewById<TextInputEditText>(R.id.fragment_sign_up_first_name_edit_text).apply {
            addTextChangedListener(getInputLayoutTextWatcher(
                firstNameTextInputLayout,
                ::onFirstNameChanged
            ))
        }

        // Last Name
        lastNameTextInputLayout = view.findViewById(R.id.fragment_sign_up_last_name_text_input_layout)
        view.findViewById<TextInputEditText>(R.id.fragment_sign_up_last_name_edit_text).apply {
            addTextChangedListener(getInputLayoutTextWatcher(
                lastNameTextInputLayout,
                ::onLastNameChanged
            ))
            // Moving on from last name opens the date picker, because the birth date field takes
            // no typing.
            setOnEditorActionListener(::onLastNameEditorAction)
        }

        // Birth Date
        birthDateTextInputLayout = view.findViewById(R.id.fragment_sign_up_birth_date_text_input_layout)
        birthDateEditText = view.findViewById(R.id.fragment_sign_up_birth_date_edit_text)
        view.findViewById<TextInputEditText>(R.id.fragment_sign_up_birth_date_edit_text).apply {
            setOnClickListener(::onBirthDateClicked)
            // No callback is passed here. The date reaches the view model through onBirthDateSet,
            // not through text changes.
            addTextChangedListener(getInputLayoutTextWatcher(birthDateTextInputLayout))
            // TYPE_NULL stops the soft keyboard from editing the field, so the date picker is the
            // only way to enter a value.
            inputType = InputType.TYPE_NULL
        }

        // Email
        emailTextInputLayout = view.findViewById(R.id.fragment_sign_up_email_text_input_layout)
        emailEditText = view.findViewById(R.id.fragment_sign_up_email_edit_text)
        view.findViewById<TextInputEditText>(R.id.fragment_sign_up_email_edit_text).apply {
            addTextChangedListener(getInputLayoutTextWatcher(
                emailTextInputLayout,
                ::onEmailChanged
            ))
        }

        // Password
        passwordTextInputLayout = view.findViewById(R.id.fragment_sign_up_password_text_input_layout)
        view.findViewById<TextInputEditText>(R.id.fragment_sign_up_password_edit_text).apply {
            addTextChangedListener(getInputLayoutTextWatcher(
                passwordTextInputLayout,
                ::onPasswordChanged
            ))
        }

        view.findViewById<CardView>(R.id.fragment_sign_up_sign_up_action_cardview).apply {
            setOnClickListener(::onCreateAccountClicked)
        }

        return view
    }

    // region Accessibility

    private fun onAccessibleLinkClicked(v: View) {
        viewModel.onLinkClickedWithAccessibilityEnabled()
    }

    // endregion

    // region Requirements

    private fun setPasswordRequirements(requirements: String) {
        passwordRequirementsTextView.text = requirements
    }

    private fun setAgeRequirements(requirements: String) {
        ageRequirementsTextView.text = requirements
    }

    /**
     * The format string is filled with the spread arguments and then parsed as HTML, so links
     * become spans the link handler can catch.
     */
    private fun setTermsOfServiceText(text: VarArgResourceString) {
        termsOfServiceAndPrivacyPolicyTextView.text = HtmlUtils.fromHtml(
            getString(text.stringId, *text.strings)
        )
    }

    // endregion

    // region First Name

    private fun onFirstNameChanged(text: String?) {
        viewModel.onFirstNameUpdated(text)
    }

    // endregion

    // region Last Name

    private fun onLastNameChanged(text: String?) {
        viewModel.onLastNameUpdated(text)
    }

    /**
     * Returning false leaves the event unconsumed, so the default IME handling for the action
     * still runs after the picker is requested.
     */
    private fun onLastNameEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            viewModel.setDatePickerShowing(true)
            hideKeyboard()
        }
        return false
    }

    // endregion

    // region Birth Date

    private fun onBirthDateClicked(v: View) {
        viewModel.setDatePickerShowing(true)
    }

    private fun setBirthDateText(text: String) {
        birthDateEditText.setText(text)
    }

    /**
     * Nothing happens for null or when isShowing is false. Because the flag lives in the view
     * model, a view that subscribes again while the flag is still true opens the dialog again.
     */
    private fun showBirthDatePicker(dialogInfo: SignUpBirthDateDialogInfo?) {
        dialogInfo?.run {
            if (isShowing) {
                showBirthDatePickerDialog(requireActivity(), dialogInfo)
            }
        }
    }

    /**
     * The dialog starts on the date held in birthDate. Calendar months are zero-based, and the
     * dialog uses the same convention.
     */
    private fun showBirthDatePickerDialog(context: Context, datePickerInfo: SignUpBirthDateDialogInfo) {
        DatePickerDialog(
            context,
            ::onBirthDateSet,
            datePickerInfo.birthDate[Calendar.YEAR],
            datePickerInfo.birthDate[Calendar.MONTH],
            datePickerInfo.birthDate[Calendar.DATE]
        ).apply {
            // The latest date that can be picked is today minus minimumAgeInYears. For example,
            // with 13 the newest allowed birth date is today's day and month 13 years back, so
            // younger dates cannot be selected.
            datePicker.maxDate = Calendar.getInstance().apply {
                add(Calendar.YEAR, -datePickerInfo.minimumAgeInYears)
            }.timeInMillis
            // A dialog closed with OK is also dismissed, so the showing flag is cleared whether
            // the user picks a date or cancels.
            setOnDismissListener(::onBirthDatePickerDismissed)
        }.show()
    }

    /**
     * month arrives zero-based and goes straight into Calendar.set. Hour, minute and second keep
     * the current time because only year, month and day are replaced.
     */
    private fun onBirthDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        viewModel.onBirthDateUpdated(
            Calendar.getInstance().apply {
                set(year, month, dayOfMonth)
            }.time
        )

        // Clears any birth date error right away, without waiting for the view model to send
        // EMPTY.
        birthDateTextInputLayout.error = null
        birthDateTextInputLayout.isErrorEnabled = false

        // The field must be focusable in touch mode for requestFocus to take effect when the user
        // is not using a keyboard.
        emailEditText.isFocusableInTouchMode = true
        emailEditText.requestFocus()

        // The keyboard is shown 100 ms later, posted on the current thread's looper, to give the
        // dialog time to close and focus time to settle.
        Handler().postDelayed(
            {
                emailEditText.showKeyboard()
            },
            100
        )
    }

    private fun onBirthDatePickerDismissed(dialog: DialogInterface) {
        viewModel.setDatePickerShowing(false)
    }

    // endregion

    // region Email

    private fun onEmailChanged(text: String?) {
        viewModel.onEmailUpdated(text)
    }

    // endregion

    // region Password

    private fun onPasswordChanged(text: String?) {
        viewModel.onPasswordUpdated(text)
    }

    // endregion

    // region Sign Up Action

    private fun updateCreatingAccountState(isCreatingAccount: Boolean) {
        when (isCreatingAccount) {
            true -> showModalProgressDialog(false)
            false -> removeModalProgressDialog()
        }
    }

    private fun onCreateAccountClicked(v: View) {
        viewModel.onCreateAccountClicked()
    }

    // endregion

    private fun updateLoadingState(isLoading: Boolean) {
        // Toggles between the loading cell and the form so that only one of them is on screen.
        when (isLoading) {
            true -> {
                loadingLayout.visibility = View.VISIBLE
                signUpLayout.visibility = View.GONE
            }
            false -> {
                loadingLayout.visibility = View.GONE
                signUpLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Removes the message and turns off error display on all five input layouts.
     */
    fun clearFormErrors() {
        firstNameTextInputLayout.error = null
        firstNameTextInputLayout.isErrorEnabled = false

        lastNameTextInputLayout.error = null
        lastNameTextInputLayout.isErrorEnabled = false

        birthDateTextInputLayout.error = null
        birthDateTextInputLayout.isErrorEnabled = false

        emailTextInputLayout.error = null
        emailTextInputLayout.isErrorEnabled = false

        passwordTextInputLayout.error = null
        passwordTextInputLayout.isErrorEnabled = false
    }

    /**
     * A field error sets the message only on the matching layout. Errors on other fields stay in
     * place until an EMPTY error arrives, which clears all of them through clearFormErrors.
     */
    private fun showFormError(error: Pair<FormError, VarArgResourceString>) {
        when (error.first) {
            FormError.FIRST_NAME -> {
                firstNameTextInputLayout.error = getString(error.second.stringId)
            }
            FormError.LAST_NAME -> {
                lastNameTextInputLayout.error = getString(error.second.stringId)
            }
            FormError.BIRTH_DATE -> {
                birthDateTextInputLayout.error = getString(error.second.stringId)
            }
            FormError.EMAIL -> {
                emailTextInputLayout.error = getString(error.second.stringId)
            }
            FormError.PASSWORD -> {
                passwordTextInputLayout.error = getString(error.second.stringId)
            }
            FormError.EMPTY -> clearFormErrors()
        }
    }

    /**
     * Shows a toast and then finishes with RESULT_OK. The Parcelable identity travels under the
     * key "CURRENT_IDENTITY", which whoever reads the result must use.
     */
    private fun onAccountCreated(identity: Identity) {
        showAccountCreatedToast()

        val resultIntent = Intent().apply {
            putExtras(
                Bundle().apply {
                    putParcelable("CURRENT_IDENTITY", identity)
                }
            )
        }

        activity?.setResult(Activity.RESULT_OK, resultIntent)
        activity?.finish()
    }

    private fun showAccountCreatedToast() {
        val message = getStringResource(R.string.toast_account_created)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).apply {
            // Centers the toast on screen instead of using its default position.
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }

    /**
     * The Boolean value is not checked. Every emission finishes the activity with
     * SIGN_UP_LOGIN_FAILURE and no data intent.
     */
    private fun onLoginFailure(failure: Boolean) {
        activity?.setResult(ResultCode.SIGN_UP_LOGIN_FAILURE)
        activity?.finish()
    }
}
