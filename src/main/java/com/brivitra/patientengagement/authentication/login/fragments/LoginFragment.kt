package com.brivitra.patientengagement.authentication.login.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.SSOLoginActivity
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode
import com.brivitra.patientengagement.authentication.login.utilities.OrgViewPagerAdapter
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.authentication.login.utilities.getAuthHostingApi
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.OrgResolutionUtil
import com.brivitra.patientengagement.core.utilities.ResolvedOrgData
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.broadcast.intentFilterOf
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The login screen: a pager with a card for each favorite organization (and a card to add one).
 * It loads the phonebook, runs login workflows that other parts of the app ask for through
 * [launchLoginWorkflow], and reacts to the login events [LoginHelper] broadcasts.
 */
class LoginFragment : Fragment() {

    /**
     * Data a login workflow left for an organization; leaving that organization's page warns first
     * (once) and then drops it.
     */
    data class LockedOrgState(
        val work: LoginWorkflowData,
        val newOrgPage: Int,
        var hasShownWarning: Boolean,
        val org: OrganizationLogin
    )

    internal lateinit var _loginModel: LoginLiveModel
        private set

    val loginLiveModel: LoginLiveModel
        get() = _loginModel

    var orgAdapter: OrgViewPagerAdapter? = null
        private set

    private var viewPager: ViewPager2? = null

    private var loadingView: View? = null

    private val activeLoadingIndicators = mutableSetOf<LoadingIndicatorType>()

    internal val loginWorkflowManager = LoginWorkflowManager()

    internal var lockedOrgState: LockedOrgState? = null

    internal var _emailEpicContent: String = ""

    /** A login event that arrived while the screen was not resumed. */
    var pausedLoginEvent: Intent? = null

    /** Whether the Epic-submitted app's pre-login page may still be opened on resume. */
    var shouldLaunchPreLoginExtensibilityPage = true

    lateinit var onCreateJob: Job
        private set

    private val backPressedCallback = LoginFragmentBackPressedCallbackClosure()

    private val loginBroadcastReceiver: BroadcastReceiver = LoginFragmentLoginBroadcastReceiverClosure(this)

    private val loginWorkflowBroadcastReceiver: BroadcastReceiver = LoginFragmentLoginWorkflowBroadcastReceiverClosure(this)

    /**
     * Logs in after the user signed up, on the card of the organization the sign-up was for.
     */
    private val postSignupLoginBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val orgId = intent?.getStringExtra(OrganizationCardFragment.EXTRA_ORG_ID) ?: return
            val resolvedOrg = resolveFavoriteOrg(orgId) ?: return
            lifecycleScope.launch(
                block = LoginFragmentPostSignupLoginBlock(AtomicReference(null), this@LoginFragment, resolvedOrg, intent)
            )
        }
    }

    /**
     * Logs in with the username and token a single sign-on login handed back.
     */
    private val ssoLoginBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val orgId = intent?.getStringExtra(SSOLoginActivity.EXTRA_SSO_LOGIN_ORG_ID) ?: return
            val token = intent.getStringExtra(SSOLoginActivity.EXTRA_SSO_LOGIN_TOKEN) ?: return
            val org = loginLiveModel.getOrganization(orgId) ?: return
            LoginHelper.performTokenLogin(org, intent.getStringExtra(SSOLoginActivity.EXTRA_SSO_LOGIN_USERNAME), token, false)
        }
    }

    /**
     * Starts the login a pre-login page asked for on the card of its organization.
     */
    private val preLoginExtensibilityLoginBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent ?: return
            val orgId = intent.getStringExtra(OrganizationCardFragment.EXTRA_ORG_ID) ?: return
            val position = favoriteOrgs.indexOfFirst { it.orgId.equals(orgId, true) }
            if (position < 0) return
            lifecycleScope.launch {
                scrollToPage(position, isInitialScrollJump = false)
                getOrganizationCardFragmentAsync(position)?.performPreLoginExtensibilityLogin(intent)
            }
        }
    }

    val favoriteOrgs: List<OrganizationLogin>
        get() = loginLiveModel.favoriteOrgs

    /** The page the pager shows. */
    val lastOrganizationIndex: Int
        get() = viewPager?.currentItem ?: 0

    /** The card fragments the pager has added so far. */
    val visibleFragments: List<Fragment>
        get() = childFragmentManager.fragments.filter { it.isAdded }

    /**
     * The onboarding screens are shown instead of the phonebook until the user accepted the EULA.
     */
    val shouldDisplayOnboarding: Boolean
        get() {
            val context = context ?: return false
            return getAuthHostingApi()?.isEULAAccepted(context) == false
        }

    /** The Epic-submitted app's pre-login page of the organization shown, with its URI. */
    val epicSubmittedPreLoginExtensibilityPageData: Pair<OrganizationLogin, String>?
        get() {
            val applicationApi = ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            if (applicationApi?.isEpicSubmittedApp != true) return null
            val org = orgAdapter?.getOrgAtPosition(lastOrganizationIndex) ?: return null
            val uri = org.loginFeatures.firstOrNull { Uri.parse(it.uri ?: "").host.equals(PRELOGIN_PAGE_HOST, true) }?.uri ?: return null
            return org to uri
        }

    val defaultTheme: IPETheme
        get() = LoginTheme()

    /** The theme of the support email popup: the theme of the organization shown. */
    val emailEpicAlertDialogTheme: IPETheme?
        get() = context?.let { orgAdapter?.getOrgAtPosition(lastOrganizationIndex)?.getLoginTheme(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _loginModel = ViewModelProvider(requireActivity())[LoginLiveModel::class.java]
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)

        val context = requireContext()
        BroadcastManager.registerLocalReceiver(
            context,
            loginBroadcastReceiver,
            intentFilterOf(
                ACTION_APP_FOREGROUNDED,
                ACTION_LOGIN_EVENT,
                ACTION_CHANGE_FAVORITE_ORGS,
                ACTION_LAUNCH_GET_HELP
            )
        )
        BroadcastManager.registerLocalReceiver(context, loginWorkflowBroadcastReceiver, ACTION_LAUNCH_LOGIN_WORKFLOW)
        BroadcastManager.registerLocalReceiver(context, postSignupLoginBroadcastReceiver, ACTION_POST_SIGNUP_LOGIN)
        BroadcastManager.registerLocalReceiver(context, ssoLoginBroadcastReceiver, SSOLoginActivity.ACTION_SSO_LOGIN)
        BroadcastManager.registerLocalReceiver(context, preLoginExtensibilityLoginBroadcastReceiver, ACTION_LAUNCH_PRELOGIN_EXTENSIBILITY_LOGIN)

        onCreateJob = lifecycleScope.launch(block = LoginFragmentOnCreateClosure(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.wp_login_fragment, container, false)
        viewPager = view.findViewById(R.id.wp_login_pager)
        loadingView = view.findViewById(R.id.wp_loading_view)
        configureLoginPager()
        showLoadingIndicator(LoadingIndicatorType.Phonebook)
        return view
    }

    override fun onResume() {
        super.onResume()
        pausedLoginEvent?.let {
            pausedLoginEvent = null
            handleLoginEvent(it)
        }
        pendingLoginEvent?.let {
            pendingLoginEvent = null
            handleLoginEvent(it)
        }
        lifecycleScope.launch(block = LoginFragmentOnResumeClosure(this))
    }

    override fun onDestroy() {
        context?.let { context ->
            BroadcastManager.unregisterReceiver(context, loginBroadcastReceiver)
            BroadcastManager.unregisterReceiver(context, loginWorkflowBroadcastReceiver)
            BroadcastManager.unregisterReceiver(context, postSignupLoginBroadcastReceiver)
            BroadcastManager.unregisterReceiver(context, ssoLoginBroadcastReceiver)
            BroadcastManager.unregisterReceiver(context, preLoginExtensibilityLoginBroadcastReceiver)
        }
        super.onDestroy()
    }

    //region Pager

    private fun configureLoginPager() {
        val pager = viewPager ?: return
        val adapter = OrgViewPagerAdapter(this, true)
        orgAdapter = adapter
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(LoginFragmentConfigureLoginPagerClosure(this))
        adapter.setOrgs(favoriteOrgs)
    }

    /** Shows the favorite organizations as they are now. */
    fun rebuildLoginPager() {
        loginLiveModel.rebuildFavoriteOrgs()
        orgAdapter?.setOrgs(favoriteOrgs)
        loginLiveModel.fetchConfigurationsForFavoriteOrgs(context)
    }

    fun handlePageChanged(position: Int) {
        lifecycleScope.launch(block = LoginFragmentHandlePageChangedClosure(this, position))
    }

    /**
     * @param isInitialScrollJump Whether the pager jumps there without animating.
     */
    fun scrollToPage(page: Int, isInitialScrollJump: Boolean) {
        val pager = viewPager ?: return
        if (page < 0 || page >= (orgAdapter?.itemCount ?: 0)) return
        pager.setCurrentItem(page, !isInitialScrollJump)
    }

    /** Tints the screen for the organization of the page. */
    fun updateUIForPage(position: Int) {
        val org = orgAdapter?.getOrgAtPosition(position)
        setStatusBarColor(org)
        ComponentAPIProvider.get(ComponentAPIKey.Authentication, AuthenticationComponentAPI::class.java)?.preLoginTheme =
            context?.let { org?.getLoginTheme(it) }
    }

    /**
     * @return the card of the organization at [position] once the pager added it.
     */
    suspend fun getOrganizationCardFragmentAsync(position: Int): OrganizationCardFragment? {
        visibleFragments.filterIsInstance<OrganizationCardFragment>()
            .firstOrNull { it.orgId == favoriteOrgs.getOrNull(position)?.orgId }
            ?.let { return it }
        return coroutineScope { LoginFragmentAwaitOrganizationCardFragmentBlock(this@LoginFragment, position).invoke(this) }
    }

    fun onFavoriteOrgsChanged() {
        rebuildLoginPager()
        updateAuthenticationComponentAPIFavoriteOrgList()
        if (favoriteOrgs.isEmpty()) {
            launchOrgSelection()
        }
    }

    /** Tells the authentication component which organizations are favorites now. */
    fun updateAuthenticationComponentAPIFavoriteOrgList() {
        val authenticationApi = ComponentAPIProvider.get(ComponentAPIKey.Authentication, AuthenticationComponentAPI::class.java)
        authenticationApi?.setFavoritedOrgs(favoriteOrgs.map { it.phonebookEntry })
    }

    fun launchOrgSelection() {
        val context = context ?: return
        OrganizationLoginHelper.launchOrgSelection(context)
    }

    fun launchGetHelp() {
        launchEmailEpic()
    }

    /** Loads the English text of the support email. */
    fun loadEmailEpicContent() {
        val context = context ?: return
        _emailEpicContent = LocaleUtil.getEnglishResources(context).getString(R.string.wp_login_email_help_body)
    }

    fun launchPreLoginExtensibilityPage(org: OrganizationLogin, uri: String) {
        val context = context ?: return
        PreloginDeeplinkManager.handleDeeplink(context, org, uri)
    }

    //endregion

    //region Loading

    /**
     * Loads the phonebook (again when [isResuming], since it may have changed while the app was in
     * the background) and shows the favorite organizations.
     */
    suspend fun loadOrganizations(isResuming: Boolean = false) {
        coroutineScope { LoginFragmentLoadOrganizationsBlock(this@LoginFragment, isResuming).invoke(this) }
    }

    /**
     * Loads the MyChart Central phonebook when a favorite organization is live on MyChart Central,
     * retrying after each failure once the user dismissed the alert, and waits for the
     * organization's configuration.
     */
    suspend fun loadMyChartCentralPhonebookIfNeeded(context: Context?, invalidatePhonebook: Boolean) {
        val centralOrg = favoriteOrgs.firstOrNull { it.isLiveOnMyChartCentral } ?: return
        withContext(Dispatchers.Main) { LoginFragmentShowPhonebookLoadingBlock(this@LoginFragment).invoke(this) }
        var result = loginLiveModel.fetchOrganizations(context, invalidatePhonebook, true)
        withContext(Dispatchers.Main) { LoginFragmentHidePhonebookLoadingBlock(this@LoginFragment).invoke(this) }
        while (result == LoginLiveModel.FetchResult.FAILURE) {
            suspendCoroutine { continuation ->
                showPhonebookLoadingFailedAlert(LoginFragmentResumeOnAlertDismissed(continuation))
            }
            withContext(Dispatchers.Main) { LoginFragmentShowPhonebookLoadingOnRetryBlock(this@LoginFragment).invoke(this) }
            result = loginLiveModel.fetchOrganizations(context, true, true)
            withContext(Dispatchers.Main) { LoginFragmentHidePhonebookLoadingOnRetryBlock(this@LoginFragment).invoke(this) }
        }
        if (centralOrg.hasConfigData()) return
        suspendCoroutine { continuation ->
            loginLiveModel.addListener(centralOrg, LoginFragmentResumeOnOrgUpdated(AtomicBoolean(false), continuation))
        }
    }

    internal fun showLoadingIndicator(type: LoadingIndicatorType) {
        activeLoadingIndicators.add(type)
        loadingView?.visibility = View.VISIBLE
    }

    internal fun hideLoadingIndicator(type: LoadingIndicatorType) {
        activeLoadingIndicators.remove(type)
        if (activeLoadingIndicators.isEmpty()) {
            loadingView?.visibility = View.GONE
        }
    }

    /**
     * Tells the user the organizations could not be loaded; [onRetry] runs when they dismiss it.
     */
    fun showPhonebookLoadingFailedAlert(onRetry: () -> Unit) {
        val context = context ?: return
        val alert = AlertUtil.makeAlertFragment(context, null as IPETheme?, null, getString(R.string.wp_login_phonebook_load_failed), false)
        alert.addPositiveButton(getString(R.string.wp_login_phonebook_load_retry)) { _, _ -> onRetry() }
        alert.show(childFragmentManager, null)
    }

    //endregion

    //region Login workflows

    /**
     * Runs a login workflow; a workflow started while another runs waits for it.
     */
    suspend fun executeLoginWorkflow(loginWorkflowData: LoginWorkflowData) {
        loginWorkflowManager.launchWorkflow(LoginFragmentHandleLoginWorkflowBlock(this, loginWorkflowData))
    }

    /**
     * Shows the workflow's organization and starts what the workflow asks for there.
     * @return whether later workflows may continue from this one.
     */
    suspend fun handleLoginWorkflow(workflow: LoginWorkflowData): Boolean {
        val context = context ?: return false
        val resolvedOrg = resolveFavoriteOrg(workflow.orgId, workflow.websiteName)
        if (resolvedOrg == null) {
            // An organization that is not a favorite is picked in the organization selection.
            if (workflow.workflow is LoginWorkflowData.Workflow.OrgSelect || workflow.workflow is LoginWorkflowData.Workflow.OrgSelectInternal) {
                launchOrgSelection()
            }
            return false
        }
        val org = resolvedOrg.resolvedElement ?: return false
        scrollToPage(resolvedOrg.index, isInitialScrollJump = false)
        if (workflow.shouldWarnUponSwitching) {
            lockedOrgState = LockedOrgState(workflow, resolvedOrg.index, false, org)
        }
        if (workflow.showLoginToAccessFeatureToast) {
            ToastUtil.makeText(context, getString(R.string.wp_login_to_access_feature), Toast.LENGTH_LONG).show()
        }
        when (val type = workflow.workflow) {
            is LoginWorkflowData.Workflow.AuthTokenLogin -> LoginHelper.performTokenLogin(org, type.username, type.token, false)
            is LoginWorkflowData.Workflow.OAuthTokenLogin -> LoginHelper.performTokenLogin(org, null, type.token, true)
            is LoginWorkflowData.Workflow.CentralAccessTokenLogin -> LoginHelper.performCentralAccessTokenLogin(org, type.token)
            is LoginWorkflowData.Workflow.SignUp -> getOrganizationCardFragmentAsync(resolvedOrg.index)?.viewModel?.launchSignUp(context)
            else -> {}
        }
        return true
    }

    /** Moves on to the organization of an org-to-org jump, with its login token if one came along. */
    fun performOrgToOrgJumpIfNeeded(orgId: String?, token: String?) {
        orgId ?: return
        lifecycleScope.launch(block = LoginFragmentPerformOrgToOrgJumpIfNeededClosure(token, this, orgId))
    }

    fun shouldEnforceLockedOrgData(org: OrganizationLogin, position: Int): Boolean =
        orgAdapter?.getOrgAtPosition(position)?.orgId != org.orgId

    fun clearLockedOrgState() {
        lockedOrgState = null
    }

    /**
     * Warns that leaving the organization drops the login the workflow started there;
     * [onGoBack] returns to it.
     */
    fun showOrgSwitchWarningAlert(work: LoginWorkflowData, onGoBack: () -> Unit) {
        val context = context ?: return
        val orgName = loginLiveModel.getOrganization(work.orgId)?.orgName ?: ""
        val alert = AlertUtil.makeAlertFragment(context, null as IPETheme?, null, getString(R.string.wp_login_org_switch_warning, orgName), true)
        alert.addPositiveButton(getString(R.string.wp_login_org_switch_go_back)) { _, _ -> onGoBack() }
        alert.addNegativeButton(getString(R.string.wp_login_org_switch_continue), null)
        alert.show(childFragmentManager, null)
    }

    private fun resolveFavoriteOrg(orgId: String, websiteName: String? = null): ResolvedOrgData<OrganizationLogin?>? =
        OrgResolutionUtil.resolveOrg<OrganizationLogin?>(
            orgId,
            favoriteOrgs,
            emptyList(),
            false,
            { it?.orgId ?: "" },
            websiteName,
            { it?.phonebookEntry?.websiteName }
        )

    //endregion

    //region Login events

    /**
     * Shows the progress of a login: the loading indicator while it runs, and its error when it
     * fails.
     */
    fun handleLoginEvent(intent: Intent) {
        when (LoginHelper.getEventCode(intent)) {
            LoginHelper.LoginEventCode.LOGIN_STARTED -> showLoadingIndicator(LoadingIndicatorType.Login)
            LoginHelper.LoginEventCode.LOGIN_SUCCESS -> {
                hideLoadingIndicator(LoadingIndicatorType.Login)
                clearLockedOrgState()
            }
            LoginHelper.LoginEventCode.LOGIN_ERROR -> {
                hideLoadingIndicator(LoadingIndicatorType.Login)
                showLoginError(intent)
            }
            null -> {}
        }
    }

    private fun showLoginError(intent: Intent) {
        val context = context ?: return
        val resultCode = LoginHelper.getResultCode(intent)
        if (resultCode == LoginResultCode.USER_CANCELED) return
        val org = loginLiveModel.getOrganization(LoginHelper.getOrgId(intent)) ?: return
        val message = resultCode.getErrorMessage(context, org, intent) ?: return
        val alert = AlertUtil.makeAlertFragment(context, org.getLoginTheme(context), resultCode.getErrorTitle(context, org, intent), message, true)
        alert.addOKButton(context, null)
        alert.show(childFragmentManager, null)
    }

    //endregion

    companion object {
        private const val ACTION_APP_FOREGROUNDED = "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED"
        private const val ACTION_LOGIN_EVENT = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT"
        private const val ACTION_CHANGE_FAVORITE_ORGS = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_CHANGE_FAVORITE_ORGS"
        private const val ACTION_LAUNCH_GET_HELP = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_GET_HELP"
        private const val ACTION_LAUNCH_LOGIN_WORKFLOW = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_LOGIN_WORKFLOW"
        private const val ACTION_POST_SIGNUP_LOGIN = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_POST_SIGNUP_LOGIN"
        private const val ACTION_LAUNCH_PRELOGIN_EXTENSIBILITY_LOGIN = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_PRELOGIN_EXTENSIBILITY_LOGIN"
        private const val PRELOGIN_PAGE_HOST = "preloginpage"

        /** A login event no login screen has handled yet. */
        @JvmStatic
        var pendingLoginEvent: Intent? = null

        /** The login workflow the next login screen runs. */
        @JvmStatic
        var pendingLoginWorkflowData: LoginWorkflowData? = null

        /**
         * Runs a login workflow on the login screen: right away when one is shown, otherwise when
         * the next one resumes.
         */
        @JvmStatic
        fun launchLoginWorkflow(context: Context, loginWorkflowData: LoginWorkflowData) {
            pendingLoginWorkflowData = loginWorkflowData
            BroadcastManager.sendLocalBroadcast(context, ACTION_LAUNCH_LOGIN_WORKFLOW)
        }
    }
}
