/*
 * Screen where a returning user signs back in, either through the system biometric prompt or
 * through the sign-in, cancel, switch-accounts and trouble-signing-in buttons. onViewCreated first
 * gets the view models and starts observing them, then creates the BiometricPrompt, binds the
 * views and sets the click listeners. Clicks go straight to LoginViewModel, and its uiState,
 * biometricsState, biometricsPromptInfo and uiEvents streams drive what is rendered, the system
 * prompt and leaving the activity. Each logged-in state change is passed once to the
 * activity-scoped LoginSharedViewModel.
 */
package edu.alrizo.alrizo.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.extension.loadImage
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.LoggedInState
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class LoginFragment : Hilt_LoginFragment() {

    private lateinit var scrollLayout: ScrollView
    private lateinit var loginLayout: ConstraintLayout
    private lateinit var loadingLayout: ConstraintLayout
    private lateinit var initialsTextView: TextView
    private lateinit var photoImageView: ImageView
    private lateinit var usernameTextView: TextView
    private lateinit var displayNameTextView: TextView
    private lateinit var loginWithBiometricsButton: Button

    private lateinit var viewModel: LoginViewModel
    private lateinit var sharedViewModel: LoginSharedViewModel
    /**
     * Nullable because it is only created when a context exists; every later authenticate or
     * cancel call uses a safe call, so those calls do nothing if the prompt was never built.
     */
    private var biometricPrompt: BiometricPrompt? = null

    override fun isLoginNeeded(): Boolean = false

    public override fun getAnalyticsScreenName(): String {
        return application.getString(R.string.screen_name_login_with_biometrics)
    }

    // region Biometrics

    private fun setUpBiometricPrompt() {
        // If the fragment has no context, nothing is built and biometricPrompt stays null.
        context?.let { context ->
            val executor = ContextCompat.getMainExecutor(context)
            val callback = object : BiometricPrompt.AuthenticationCallback() {
                // BiometricPrompt reports final outcomes here, including when the user dismisses
                // the prompt or presses the negative button, so the view model receives the code
                // and message for each case.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    viewModel.processBiometricsFailure(errorCode, errString)
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    viewModel.processBiometricsSuccess()
                }

                // Called for a single rejected attempt while the prompt stays open; it is ignored
                // so that only the final error or success reaches the view model.
                override fun onAuthenticationFailed() {}
            }
            // The fragment is passed as host, which ties the prompt to this fragment's lifecycle.
            biometricPrompt = BiometricPrompt(this, executor, callback)
        }
    }

    /**
     * A null resource id skips its setter, but build() throws unless a title and negative button
     * text are set, so a prompt must supply both of those ids.
     */
    private fun buildPromptInfo(prompt: BiometricsPrompt) =
            BiometricPrompt.PromptInfo.Builder().apply {
                prompt.titleTextId?.let { titleId ->
                    setTitle(getString(titleId))
                }
                prompt.subtitleTextId?.let { subtitleId ->
                    setSubtitle(getString(subtitleId))
                }
                prompt.descriptionTextId?.let { descriptionId ->
                    setDescription(getString(descriptionId))
                }
                prompt.negativeButtonTextId?.let { negativeButtonId ->
                    setNegativeButtonText(getString(negativeButtonId))
                }
            }.build()

    // endregion

    private fun initViewModels() {
        val fragmentActivity = requireActivity()
        // Scoped to the activity, so every fragment of that activity gets the same instance; the
        // LoginViewModel on the next line is scoped to this fragment only.
        sharedViewModel = ViewModelProvider(fragmentActivity)[LoginSharedViewModel::class.java]
        viewModel = ViewModelProvider(this)[LoginViewModel::class.java]
        // This needs viewLifecycleOwner, which only exists once the view has been created, so it
        // cannot run any earlier than onViewCreated.
        connectAndObserveViewModel()
    }

    private fun setProgressDialogVisible(visible: Boolean) {
        if (visible) {
            showModalProgressDialog()
        } else {
            removeModalProgressDialog()
        }
    }

    fun onBackPressed() {
        val existingUser = identityManager.getExistingUser()
        // Back only acts when a user is already stored; with no user, nothing happens here.
        if (existingUser != null) {
            viewModel.onSwitchAccountsClicked()
        }
    }

    private fun setBiometricsButtonVisible(visible: Boolean = true) {
        // GONE takes the button out of the layout instead of leaving an empty space.
        loginWithBiometricsButton.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    private fun populateUserInfo(state: LoginState) {
        // Null fields become empty text, so no previous value stays on screen.
        initialsTextView.text = state.initials ?: ""
        usernameTextView.text = state.username ?: ""
        displayNameTextView.text = state.displayName ?: ""
        // A null photo leaves the image view as it is.
        state.photo?.let { photo ->
            photoImageView.loadImage(photo)
        }
    }

    private fun updateLoginLayoutAccessibility(prompt: BiometricsPrompt) {
        // Only UseBiometrics changes the setting, and nothing here sets it back to NO.
        if (prompt is BiometricsPrompt.UseBiometrics) {
            // Expose the login layout to accessibility services
            loginLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        }
    }

    private fun renderState(state: LoginState) {
        // With showLoginLayout false, the user info, button and progress dialog are not touched;
        // the scroll view is hidden and the loading layout is shown instead. With it true, the
        // reverse applies after rendering.
        if (state.showLoginLayout) {
            populateUserInfo(state)
            state.biometricsPromptInfo?.let { promptInfo ->
                updateLoginLayoutAccessibility(promptInfo)
            }
            setBiometricsButtonVisible(state.showBiometricsButton)
            setProgressDialogVisible(state.showProgressDialog)
        }
        scrollLayout.setVisibility(if (state.showLoginLayout) View.VISIBLE else View.GONE)
        loadingLayout.setVisibility(if (state.showLoginLayout) View.GONE else View.VISIBLE)
    }

    private fun connectAndObserveViewModel() {
        // The base wiring for this view model runs before the screen-specific observers.
        super.connectAndObserveViewModel(viewModel)

        // LiveData observers tied to viewLifecycleOwner only deliver once the view is started,
        // which is after onViewCreated has bound the lateinit views.
        viewModel.loggedInStateChanged.observe(viewLifecycleOwner, ::onLoggedInStateChanged)

        // Collected in the view lifecycle scope, so events are handled only while the view exists
        // and a recreated view does not add a second collector.
        viewModel.uiEvents.onEach {
            when(it) {
                is LoginViewModel.LoginUiEvent.PromptedLogin ->
                    requireActivity().let { fragmentActivity ->
                        AuthHelper.getAccessTokenWithPrompt(fragmentActivity, it.listener)
                    }
                is LoginViewModel.LoginUiEvent.ExitLogin -> activity?.finish()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.uiState.observe(viewLifecycleOwner, ::onUiStateChanged)

        viewModel.biometricsState.observe(viewLifecycleOwner, ::onBiometricsStateChanged)

        viewModel.biometricsPromptInfo.observe(viewLifecycleOwner, ::onBiometricsPromptChanged)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_login_existing_user_mvp, container, false)
    }

    // region Lifecycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModels()
        // The prompt is created before any observer can deliver, so a UseBiometrics prompt finds
        // it ready.
        setUpBiometricPrompt()

        scrollLayout = view.findViewById(R.id.fragment_login_existing_user_scroll_view)
        loginLayout = view.findViewById(R.id.fragment_login_existing_user_layout)
        loadingLayout = view.findViewById(R.id.cell_loading_layout)
        initialsTextView = view.findViewById(R.id.fragment_login_existing_user_initials_text_view)
        photoImageView = view.findViewById(R.id.fragment_login_existing_user_profile_image_view)
        usernameTextView = view.findViewById(R.id.fragment_login_existing_user_username_text_view)
        displayNameTextView = view.findViewById(R.id.fragment_login_existing_user_name_text_view)
        view.findViewById<Button>(R.id.fragment_login_existing_cancel_button).setOnClickListener(::onCancelClicked)
        view.findViewById<Button>(R.id.fragment_login_existing_user_sign_in_button).setOnClickListener(::onSignInButtonClicked)
        // A reference is kept so renderState and the biometrics observer can change the button's
        // visibility later.
        loginWithBiometricsButton = view.findViewById<Button>(R.id.fragment_login_existing_user_login_with_fingerprint_button).also {
            it.setOnClickListener(::onBiometricsLoginClicked)
        }
        view.findViewById<Button>(R.id.fragment_login_existing_user_switch_accounts_button).setOnClickListener(::onSwitchAccountsButtonClicked)
        view.findViewById<Button>(R.id.fragment_login_existing_trouble_signing_in_button).setOnClickListener(::onTroubleSigningInButtonClicked)
    }

    // endregion Lifecycle
    //region Observers

    fun onLoggedInStateChanged(event: SingleLiveEvent<LoggedInState>) {
        // contentIfNotHandled returns the content only once, so a redelivered event, for example
        // after the view is recreated, yields null and the shared state is not set again.
        val state: LoggedInState? = event.contentIfNotHandled
        if (null != state) {
            sharedViewModel.setLoggedInState(state)
        }
    }

    fun onUiStateChanged(state: LoginViewModel.LoginUiState) {
        renderState(state.state)
    }

    fun onBiometricsStateChanged(state: BiometricsState) {
        when (state) {
            // The button is hidden when biometrics are reported as unavailable.
            BiometricsState.NotAvailable -> setBiometricsButtonVisible(false)
            // Completion is handed back to the view model.
            BiometricsState.BiometricsCompleted -> viewModel.onBiometricsCompleted()
            // Closes any prompt that is currently open.
            BiometricsState.BiometricsCancelled -> biometricPrompt?.cancelAuthentication()
        }
    }

    fun onBiometricsPromptChanged(prompt: BiometricsPrompt) {
        when (prompt) {
            is BiometricsPrompt.UseBiometrics -> {
                // The modal progress dialog is removed before the system prompt is shown, so it
                // does not stay up while the prompt waits for the user.
                setProgressDialogVisible(false)
                biometricPrompt?.authenticate(buildPromptInfo(prompt))
                updateLoginLayoutAccessibility(prompt)
            }
            is BiometricsPrompt.Cancel -> biometricPrompt?.cancelAuthentication()
        }
    }

    fun onCancelClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        // Cancel does the same thing as the switch-accounts button.
        viewModel.onSwitchAccountsClicked()
    }

    fun onSignInButtonClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.onSignInClicked()
    }

    fun onBiometricsLoginClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.loginWithBiometrics()
    }

    fun onSwitchAccountsButtonClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.onSwitchAccountsClicked()
    }

    fun onTroubleSigningInButtonClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.onTroubleSigningInClicked()
    }

    // endregion Observers
}
