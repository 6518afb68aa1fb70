/*
 * Shows one organization's login card as a Compose view and routes the card's user actions to its
 * view model. The organization is not stored; each access looks it up by the ID in the fragment
 * arguments through the parent LoginFragment's model. onCreate hands that organization to the view
 * model and registers the fragment as an update listener, so later changes come back through
 * onOrgUpdated and are pushed to the view model again. The parent calls the post-signup and
 * pre-login entry points directly, and they do nothing when the organization can no longer be
 * resolved.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStoreOwner
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.authentication.login.utilities.IOrganizationUpdateListener
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.authentication.login.views.OrganizationCard

/**
 * One organization's card on the login screen: its logo and banner, the login form of the
 * organization's current login mode, and its secondary login and support options. The card's
 * state lives in its [OrganizationCardViewModel]; the organization comes from the parent
 * [LoginFragment]'s model.
 */
class OrganizationCardFragment : Fragment(), IOrganizationUpdateListener {

    /**
     * The owner is resolved lazily with no synchronization, so it should first be touched on one
     * thread. The store, extras and factory producers below all receive this same lazy instance,
     * so they agree on a single owner.
     */
    private val viewModelOwner: Lazy<ViewModelStoreOwner> = lazy(
        LazyThreadSafetyMode.NONE,
        OrganizationCardFragmentViewModelStoreOwnerProducer(OrganizationCardFragmentOwnerProducer(this))
    )

    /**
     * Created on first access, which happens in onCreate when the organization resolves, or in
     * onCreateView.
     */
    val viewModel: OrganizationCardViewModel by createViewModelLazy(
        OrganizationCardViewModel::class,
        OrganizationCardFragmentViewModelStoreProducer(viewModelOwner),
        OrganizationCardFragmentCreationExtrasProducer(null, viewModelOwner),
        OrganizationCardFragmentViewModelFactoryProducer(this, viewModelOwner)
    )

    /** The ID of the organization this card is for. */
    val orgId: String
        get() = arguments?.getString(ARG_ORG_ID) ?: ""

    /**
     * Reads false when the fragment has no arguments.
     */
    private val isFirstCard: Boolean
        get() = arguments?.getBoolean(ARG_IS_FIRST_CARD) ?: false

    /**
     * Computed afresh on every read, so it follows the parent model's current data. It is null
     * when the parent is not a LoginFragment or when neither lookup finds orgId. The regular
     * organizations are checked first, so an ID present in both sets resolves to the regular one.
     */
    private val organization: OrganizationLogin?
        get() = (parentFragment as? LoginFragment)?.loginLiveModel?.let { model ->
            model.getOrganization(orgId) ?: model.getMyChartCentralOrganization(orgId)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the organization cannot be resolved, onCreate stops here: the view model gets no
        // organization, no listener is registered and the initial selection is not set.
        val org = organization ?: return
        viewModel.setOrganization(requireContext(), org)
        (parentFragment as? LoginFragment)?.loginLiveModel?.addListener(org, this)
        // Only the initial selection; the parent changes it later through
        // setIsSelectedOrganizationCard.
        viewModel.setIsSelectedOrganizationCard(isFirstCard)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reads the lazy delegate once, so every callback lambda in the composition captures this
        // same instance.
        val viewModel = viewModel
        return ComposeView(requireContext()).apply {
            setContent {
                // Each new uiState emission recomposes the whole card with the fresh state.
                val state by viewModel.uiState.collectAsState()
                // The card's parameters are passed in their declared order.
                OrganizationCard(
                    state.bannerInfo,
                    state.canChangeModes,
                    state.canLaunchForgotUsernameWorkflow,
                    state.canLaunchForgotPasswordWorkflow,
                    state.canLaunchSignUp,
                    state.covidLiveModel,
                    state.editMode,
                    OrganizationCardHandleChangeModeReference(viewModel),
                    state.hasBiometricsSetUp,
                    state.hasPasscodeSetUp,
                    state.hasSupportOptions,
                    state.isLiveOnMyChartCentral,
                    state.isMyChartCentral,
                    state.isSelectedOrganizationCard,
                    { context -> viewModel.launchSignUp(context, true) },
                    OrganizationCardLaunchSignUpReference(viewModel),
                    state.loginFeatures,
                    state.loginMethods,
                    state.loginMode,
                    state.myChartBrandName,
                    state.myChartCentralUsername,
                    { onBiometricsSelected() },
                    OrganizationCardOnBackPressedReference(viewModel),
                    { _ -> viewModel.onContinueButtonSelected(activity, childFragmentManager) },
                    OrganizationCardOnEditPasskeyIdentifierSelectedReference(viewModel),
                    OrganizationCardOnEditUsernameFieldSelectedReference(viewModel),
                    OrganizationCardOnCredentialLoginSelectedReference(viewModel),
                    OrganizationCardOnForgotEpicIDPasswordReference(viewModel),
                    OrganizationCardOnForgotUsernameSelectedReference(viewModel),
                    OrganizationCardOnForgotPasswordSelectedReference(viewModel),
                    { context?.let { viewModel.onMyChartCentralSupportSelected(it) } },
                    { viewModel.onNeedHelpSelected(childFragmentManager) },
                    { context -> viewModel.onPasscodeSelected(context, childFragmentManager) },
                    { activity?.let { viewModel.onPasskeySelected(it) } },
                    { context, orgName -> viewModel.onRemoveOrgSelected(context, childFragmentManager, orgName) },
                    state.orgLogoImageSource,
                    state.orgName,
                    state.password,
                    state.passwordLabel,
                    state.phonebookEntry,
                    state.scrollState,
                    OrganizationCardSetPasswordReference(viewModel),
                    OrganizationCardSetUsernameReference(viewModel),
                    state.showCovidWidget,
                    state.usernameServiceLoading,
                    state.showPrimaryPasskeyButton,
                    state.showSecondaryPasskeyButton,
                    state.theme,
                    state.username,
                    state.usernameLabel,
                    state.transitionModeForAXFocus,
                    state.triggerUsernameFocusOnAppear,
                    state.verifyingPasskey
                )
            }
        }
    }

    override fun onOrgUpdated(org: OrganizationLogin) {
        // Updates that arrive while the fragment has no context are dropped, and the view model
        // keeps its older organization.
        val context = context ?: return
        viewModel.setOrganization(context, org)
    }

    fun setIsSelectedOrganizationCard(isSelected: Boolean) {
        viewModel.setIsSelectedOrganizationCard(isSelected)
    }

    fun setEditMode(editMode: Boolean) {
        viewModel.setEditMode(editMode)
    }

    /**
     * Prompts for biometrics; on success the organization is logged in with its saved device
     * token.
     */
    fun onBiometricsSelected() {
        // Does nothing if the organization cannot be resolved. A null organization name is passed
        // to the prompt as an empty string.
        val org = organization ?: return
        BiometricUtils.showBiometricPrompt(this, org.orgName ?: "", OrganizationCardFragmentOnBiometricsSelectedClosure(org, this), org.orgId)
    }

    /**
     * Logs in right after the user signed up, with the username and token the sign-up handed
     * back.
     */
    fun performPostSignupLogin(intent: Intent?) {
        // Both the organization and the token are required. The username extra may be missing, and
        // then null is passed through as the username.
        val org = organization ?: return
        val token = intent?.getStringExtra(EXTRA_POST_SIGNUP_TOKEN) ?: return
        com.brivitra.patientengagement.authentication.login.utilities.LoginHelper.performTokenLogin(
            org,
            intent.getStringExtra(EXTRA_POST_SIGNUP_USERNAME),
            token,
            false
        )
    }

    /**
     * Starts the login a pre-login page asked for: biometric, passcode, a custom login method or
     * the username and password form.
     */
    fun performPreLoginExtensibilityLogin(intent: Intent) {
        // Without a context no login is started, whichever flags are set.
        val context = context ?: return
        // Only the first true flag is acted on, in this order: biometric, passcode, custom login,
        // username and password. For example, an intent with both the passcode and custom login
        // flags only opens the passcode flow. An intent with no flag set does nothing.
        when {
            intent.getBooleanExtra(EXTRA_LAUNCH_BIOMETRIC, false) -> onBiometricsSelected()
            intent.getBooleanExtra(EXTRA_LAUNCH_PASSCODE, false) -> viewModel.onPasscodeSelected(context, childFragmentManager)
            intent.getBooleanExtra(EXTRA_LAUNCH_CUSTOM_LOGIN, false) -> {
                // A custom login request without a URI is ignored.
                val uri = intent.getStringExtra(EXTRA_CUSTOM_LOGIN_URI) ?: return
                // The organization may be null here; it is passed on as it is.
                PreloginDeeplinkManager.handleDeeplink(context, organization, uri)
            }
            intent.getBooleanExtra(EXTRA_LAUNCH_USERNAME_PASSWORD, false) -> viewModel.resetLoginMode(context)
        }
    }

    /**
     * The argument keys stay private to the fragment. The EXTRA_ keys are public so that intents
     * built elsewhere can carry the values read by performPostSignupLogin and
     * performPreLoginExtensibilityLogin.
     */
    companion object {
        private const val ARG_ORG_ID = "OrganizationCardFragment#ARG_ORG_ID"
        private const val ARG_IS_FIRST_CARD = "OrganizationCardFragment#ARG_IS_FIRST_CARD"

        const val EXTRA_ORG_ID = "OrganizationCardFragment#EXTRA_ORG_ID"
        const val EXTRA_LAUNCH_BIOMETRIC = "OrganizationCardFragment#EXTRA_LAUNCH_BIOMETRIC"
        const val EXTRA_LAUNCH_PASSCODE = "OrganizationCardFragment#EXTRA_LAUNCH_PASSCODE"
        const val EXTRA_LAUNCH_CUSTOM_LOGIN = "OrganizationCardFragment#EXTRA_LAUNCH_CUSTOM_LOGIN"
        const val EXTRA_CUSTOM_LOGIN_URI = "OrganizationCardFragment#EXTRA_CUSTOM_LOGIN_URI"
        const val EXTRA_LAUNCH_USERNAME_PASSWORD = "OrganizationCardFragment#EXTRA_LAUNCH_USERNAME_PASSWORD"
        const val EXTRA_POST_SIGNUP_USERNAME = "OrganizationCardFragment#EXTRA_POST_SIGNUP_USERNAME"
        const val EXTRA_POST_SIGNUP_TOKEN = "OrganizationCardFragment#EXTRA_POST_SIGNUP_TOKEN"

        /**
         * @param isFirstCard Whether the card is the first of the pager, which starts selected.
         */
        @JvmStatic
        fun getInstance(org: OrganizationLogin, isFirstCard: Boolean): OrganizationCardFragment =
            OrganizationCardFragment().apply {
                // Only the organization ID and the first-card flag are saved. The card looks the
                // organization up again from the parent's model whenever it needs it.
                arguments = Bundle().apply {
                    putString(ARG_ORG_ID, org.orgId)
                    putBoolean(ARG_IS_FIRST_CARD, isFirstCard)
                }
            }
    }
}
