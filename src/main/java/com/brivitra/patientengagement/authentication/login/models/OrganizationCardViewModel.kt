/*
 * Holds and updates the state of one organization's login card: which login mode is shown, the
 * username, password and labels, the passkey buttons, and the lists of alternate login methods and
 * features. setOrganization must run first; it builds the state from the organization's phonebook
 * entry and any saved central login info, then picks a starting mode with getLoginMode. User
 * actions then move the card between modes, and may run a central username lookup or a passkey
 * attempt before the mode changes. Every change goes through copies of one immutable state object
 * that is exposed as a StateFlow, and after each mode change setLoginMode recomputes
 * canChangeModes.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.ScrollState
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.SSOLoginActivity
import com.brivitra.patientengagement.authentication.login.activities.SamlLoginActivity
import com.brivitra.patientengagement.authentication.login.fragments.EnterPasscodeDialogFragment
import com.brivitra.patientengagement.authentication.login.fragments.SupportOptionsFragment
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.MyChartCentralPreloginServiceAPI
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.authentication.login.utilities.UniversalLoginReportingServiceAPI
import com.brivitra.patientengagement.authentication.login.utilities.getAuthHostingApi
import com.brivitra.patientengagement.authentication.passkey.PasskeyUtilities
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenUtilities
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.component.util.getRefApi
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo.PasskeyState
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OrganizationCardViewModel() : ViewModel() {
    /**
     * Only this class writes the state; each update replaces the whole snapshot with a copy, so
     * observers always see a consistent set of fields.
     */
    private val _uiState = MutableStateFlow(OrganizationCardUiState())
    val uiState: StateFlow<OrganizationCardUiState> = _uiState.asStateFlow()

    /**
     * Null until setOrganization runs; most actions return early or do nothing while it is null.
     */
    private var organization: OrganizationLogin? = null
    /**
     * Records audit events for the switches between the central and local username modes and for
     * their back and edit actions, keyed by the organization's web service URL, or an empty string
     * when that is missing.
     */
    private val universalLoginAuditTracker = UniversalLoginReportingServiceAPI.UniversalLoginAuditTracker()
    /**
     * Central login info as read from the phonebook entry in setOrganization. It stays null for
     * organizations that neither are central nor are live on central, and when nothing was saved.
     */
    private var storedMyChartCentralLoginInfo: MyChartCentralLoginInfo? = null
    /**
     * Working copy of the central login info for this session. The Continue lookup and the passkey
     * results change its username and passkey state; the saved info is only written back when no
     * passkey is found.
     */
    private var tempMyChartCentralLoginInfo: MyChartCentralLoginInfo = MyChartCentralLoginInfo()

    /**
     * Decides whether the current mode has somewhere to switch to, reading loginMode from the
     * current state, so callers must store the new mode before calling. For example, a card in
     * Local mode can switch only when the username was resolved as a central ID; in EpicID mode it
     * needs username and password login to be allowed, and the organization must not be central
     * itself.
     */
    private fun canChangeModes(orgLogin: OrganizationLogin?, context: Context): Boolean {
        if (orgLogin == null) return false
        val canLoginWithPasskey = orgLogin.areOtherLoginMethodsAvailable(context) || uiState.value.showPrimaryPasskeyButton
        val isUsernamePasswordAllowed = orgLogin.phonebookEntry?.isUsernamePasswordLoginAllowed == true

        return when (uiState.value.loginMode) {
            LoginMode.HideAll -> false

            LoginMode.UsernamePassword,
            LoginMode.OneField ->
                canLoginWithPasskey
            LoginMode.Secondary -> {
                val isLiveMyChartCentral = uiState.value.isLiveOnMyChartCentral

                isUsernamePasswordAllowed || isLiveMyChartCentral
            }

            LoginMode.EpicID -> {
                isUsernamePasswordAllowed && !uiState.value.isMyChartCentral
            }

            LoginMode.Local -> {
                uiState.value.usernameStatus == UsernameStatus.EPIC_ID
            }
        }
    }

    /**
     * Shown when the central lookup returns a status other than 10 or 200. The message and the
     * button text name the organization, and also the custom username label when one is set. The
     * second button accepts the username as the organization's own, marks it LOCAL and moves to
     * Local mode, while Go Back only dismisses the dialog.
     */
    private fun onQueryFailedAtCentral(context: Context, fragmentManager: FragmentManager) {
        val message = if (uiState.value.usernameLabel.isBlank()) {
            context.getString(R.string.wp_login_epic_id_not_available_default, uiState.value.orgName)
        } else {
            context.getString(R.string.wp_login_epic_id_not_available_override, uiState.value.orgName, uiState.value.usernameLabel)
        }
        val useLocalUsernameText = if (uiState.value.usernameLabel.isBlank()) {
            context.getString(R.string.wp_login_use_organization_username_default, uiState.value.orgName)
        } else {
            context.getString(R.string.wp_login_use_organization_username_override, uiState.value.orgName, uiState.value.usernameLabel)
        }
        val alertFragment = AlertUtil.makeAlertFragment(context, null as IPETheme?, null, message, true)
        alertFragment.addNeutralButton(context.getString(R.string.wp_login_generic_go_back)) { dialog, _ ->
            dialog.dismiss()
        }
        alertFragment.addButton(useLocalUsernameText) { dialog, _ ->
            dialog.dismiss()
            _uiState.update { old -> old.copy(
                usernameStatus = UsernameStatus.LOCAL,
            ) }
            setLoginMode(context, LoginMode.Local)
        }
        alertFragment.show(fragmentManager, null)
    }

    /**
     * Used when the lookup returns no response or throws. Only a no-network failure gets a title
     * and a network message; a null exception, or any other type, gets the generic server error
     * with no title.
     */
    private fun onQueryFailedAtCustomer(context: Context, fragmentManager: FragmentManager, ex: WebServiceFailedException?) {
        val title = if (ex?.type == WebServiceExceptionType.NoNetworkConnectionError) {
            context.getString(R.string.wp_login_no_network_title)
        } else {
            null
        }
        val message = if (ex?.type == WebServiceExceptionType.NoNetworkConnectionError) {
            context.getString(R.string.wp_login_no_network)
        } else {
            context.getString(R.string.wp_generic_failed_servererror)
        }
        val alertFragment = AlertUtil.makeAlertFragment(context, null as IPETheme?, title, message, true)
        alertFragment.addOKButton(context, null)
        alertFragment.show(fragmentManager, null)
    }

    /**
     * Rebuilds the alternate login method buttons and refreshes the biometrics, passcode and
     * credential flags from the current organization. It does nothing when no organization is set,
     * and it is called from resetLoginMode before the mode is recomputed.
     */
    private fun recalculateSecondaryLoginMethods(context: Context) {
        organization?.let { orgLogin ->
            val models = orgLogin.loginMethods.mapNotNull { loginMethod ->
                val shouldHide = SamlLoginActivity.shouldHideSamlLoginMethod(loginMethod)
                // Hidden SAML methods are dropped by returning null from mapNotNull, so they take
                // no slot in the list.
                if (shouldHide) {
                    return@mapNotNull null
                }
                // Methods whose URI leads to the internal SAML or OIDC login screens get the
                // positive tone; every other method is shown as neutral.
                val tone =
                    if (SamlLoginActivity.isUriForInternalSaml(Uri.parse(loginMethod.uri)) ||
                        SSOLoginActivity.isUriForInternalOidcLogin(loginMethod.uri)) {
                        ButtonTone.POSITIVE
                    } else {
                        ButtonTone.NEUTRAL
                    }
                LoginMethodModel(
                    imageSource = loginMethod.getIcon(context),
                    name = loginMethod.name,
                    onSelected = { PreloginDeeplinkManager.handleDeeplink(it, orgLogin, loginMethod.uri) },
                    tone = tone
                )
            }
            _uiState.update { old ->
                old.copy(
                    hasBiometricsSetUp = orgLogin.phonebookEntry?.hasBiometricsSetUp(context) ?: false,
                    hasPasscodeSetUp = orgLogin.phonebookEntry?.hasPasscodeSetUp() ?: false,
                    isCredentialLoginSupported = orgLogin.phonebookEntry!!.isUsernamePasswordLoginAllowed,
                    loginMethods = models
                )
            }
        }
    }

    /**
     * Marks Secondary as the mode that should take accessibility focus. The value is not cleared
     * here; the next focus request overwrites it.
     */
    private fun setSecondaryLoginAccessibilityFocused() {
        viewModelScope.launch(AndroidUiDispatcher.Main) {
            _uiState.update { old -> old.copy(
                transitionModeForAXFocus = LoginMode.Secondary
            ) }

        }
    }

    /**
     * Same as above for the username field; it is used after any change to UsernamePassword or
     * OneField, and after backing out of the username step.
     */
    private fun setUsernameAccessibilityFocused() {
        viewModelScope.launch(AndroidUiDispatcher.Main) {
            _uiState.update { old -> old.copy(
                transitionModeForAXFocus = LoginMode.UsernamePassword
            ) }

        }
    }

    private fun showEmptyFieldToast(context: Context, fieldName: String) {
        ToastUtil.makeText(context, context.getString(R.string.wp_login_empty_field, fieldName), Toast.LENGTH_SHORT).show()
    }

    /**
     * Toggles to the alternate mode of the current one. It first refreshes canChangeModes and the
     * credential flag so the UI matches the current organization, and stops when no switch is
     * possible. Cases that have no valid target fall back to resetLoginMode and return, skipping
     * the focus step below.
     */
    fun handleChangeMode(context: Context) {
        val canLoginWithPasskey = (organization?.areOtherLoginMethodsAvailable(context) == true) || uiState.value.showPrimaryPasskeyButton
        val isUsernamePasswordAllowed = organization?.phonebookEntry?.isUsernamePasswordLoginAllowed == true
        val canSwitch = canChangeModes(organization, context)
        _uiState.update { old ->
                old.copy(
                    canChangeModes = canSwitch,
                    isCredentialLoginSupported = isUsernamePasswordAllowed
                ) }
        if (!canSwitch) {
            return
        }
        val newLoginMode = when (uiState.value.loginMode) {
            LoginMode.UsernamePassword -> LoginMode.Secondary
            // Secondary goes back to the one-field username entry for organizations that are live
            // on central, otherwise to username and password when that is allowed.
            LoginMode.Secondary -> {
                if (uiState.value.isLiveOnMyChartCentral) {
                    LoginMode.OneField
                } else if (isUsernamePasswordAllowed) {
                    LoginMode.UsernamePassword
                } else {
                    resetLoginMode(context)
                    return
                }
            }
            LoginMode.OneField -> {
                if (canLoginWithPasskey) {
                    LoginMode.Secondary
                } else {
                    resetLoginMode(context)
                    return
                }
            }
            // Leaving the central ID step for the organization's own username is logged before the
            // switch.
            LoginMode.EpicID -> {
                universalLoginAuditTracker.logUsernameInsteadButtonClick(organization?.phonebookEntry?.url ?: "")
                LoginMode.Local
            }
            // canChangeModes allows a switch from Local only when the username was resolved as a
            // central ID, so this path normally returns to EpicID and logs it.
            LoginMode.Local -> {
                if (uiState.value.usernameStatus != UsernameStatus.LOCAL) {
                    universalLoginAuditTracker.logUseEpicIDInsteadButtonClick(organization?.phonebookEntry?.url ?: "")
                    LoginMode.EpicID
                } else {
                    LoginMode.Local
                }
            }
            LoginMode.HideAll -> {
                resetLoginMode(context)
                return
            }
        }

        setLoginMode(context, newLoginMode)

        // Focus follows the new mode, so a screen reader lands on the username field or on the
        // alternate login list after the switch.
        if (newLoginMode is LoginMode.UsernamePassword || newLoginMode is LoginMode.OneField) {
            setUsernameAccessibilityFocused()
        } else if (newLoginMode is LoginMode.Secondary) {
            setSecondaryLoginAccessibilityFocused()
        }
    }

    /**
     * Starts the hosting app's sign-up flow. It does nothing when there is no organization, no
     * hosting application or no phonebook entry. For the central variant it uses the central
     * authority's entry, builds a new theme from that entry and passes a launch model that asks
     * for the learn-more entry.
     */
    fun launchSignUp(context: Context, forMyChartCentral: Boolean = false) {
        val orgLogin = organization ?: return
        val authHostingApi = IAuthenticationComponentHostingApplication.getInstance() ?: return
        val pe = orgLogin.phonebookEntry ?: return
        val theme = uiState.value.theme

        if (!forMyChartCentral) {
            authHostingApi.launchSignUpWorkflow(context, pe, theme, null)
        } else {
            val peCentral = getMyChartCentralPhonebookEntry(orgLogin) ?: return
            val launchModel = hashMapOf<String, String>().apply {
                put("learnMore", "true")
            }
            authHostingApi.launchSignUpWorkflow(context, peCentral, LoginTheme(context, peCentral), launchModel)
        }
    }

    /**
     * Back only has an effect in the two steps after a username lookup, EpicID and Local; both
     * return to OneField. Any other mode returns at once, so the caller can let the system handle
     * the back press.
     */
    fun onBackPressed(context: Context) {
        val nextLoginMode = when (uiState.value.loginMode) {
            LoginMode.EpicID,
            LoginMode.Local -> LoginMode.OneField

            else -> {
                return
            }

        }
        if (uiState.value.loginMode == LoginMode.EpicID) {
            universalLoginAuditTracker.logCentralBackButtonClick(organization?.phonebookEntry?.url ?: "")
        } else if (uiState.value.loginMode == LoginMode.Local) {
            universalLoginAuditTracker.logLocalBackButtonClick(organization?.phonebookEntry?.url ?: "")
        }
        // The password typed for the resolved account is cleared so it cannot carry over to a
        // different username.
        _uiState.update { old -> old.copy(
            password = ""
        ) }
        setLoginMode(context, nextLoginMode)
        setUsernameAccessibilityFocused()
    }

    /**
     * Validates the username and then routes it. A value that matches EmailRegex is sent to the
     * central prelogin lookup, and the mode is set from the result; any other value is treated as
     * the organization's own username. For example, abc has no @ and goes straight to Local mode
     * with no network call.
     */
    fun onContinueButtonSelected(currentActivity: Activity?, fragmentManager: FragmentManager) {
        val context = currentActivity ?: return
        // Trims the stored username first. setUsername can refuse the update, for example while a
        // lookup is running, and then the untrimmed value stays.
        setUsername(uiState.value.username.trim(), uiState.value.loginMode)

        if (uiState.value.username.isBlank()) {
            val fieldName = uiState.value.usernameLabel.ifBlank { context.getString(R.string.wp_login_username) }
            showEmptyFieldToast(context, fieldName)
            return
        }

        // usernameServiceLoading stays true until one of the callbacks below clears it, and
        // setUsername ignores edits during that time.
        if (EmailRegex.matches(uiState.value.username)) {
            _uiState.update { old -> old.copy(
                usernameServiceLoading = true
            ) }
            val webServiceUrl = organization?.phonebookEntry?.url ?: ""
            MyChartCentralPreloginServiceAPI.getCentralPreloginInfo(
                webServiceUrl,
                uiState.value.username,
                { preloginResponse ->
                    if (preloginResponse == null) {
                        _uiState.update { old -> old.copy(
                            usernameServiceLoading = false
                        ) }
                        onQueryFailedAtCustomer(context, fragmentManager, null)
                        return@getCentralPreloginInfo
                    }
                    // Any status other than 10 or 200 means the central lookup failed
                    if (preloginResponse.responseStatus != 10 && preloginResponse.responseStatus != 200) {
                        _uiState.update { old -> old.copy(
                            usernameServiceLoading = false,
                            usernameStatus = UsernameStatus.UNKNOWN
                        ) }
                        onQueryFailedAtCentral(context, fragmentManager)
                        return@getCentralPreloginInfo
                    }
                    // The username belongs to a central account: it is recorded as the central
                    // username and the card moves toward the EpicID step.
                    if (preloginResponse.shouldRedirectToCentral) {
                        _uiState.update { old -> old.copy(
                            usernameServiceLoading = false,
                            usernameStatus = UsernameStatus.EPIC_ID,
                            myChartCentralUsername = uiState.value.username
                        ) }
                        // A username that differs from the one in the working copy resets the
                        // passkey state to NONE, so a passkey state saved for another account does
                        // not show passkey buttons for this one.
                        if (tempMyChartCentralLoginInfo.centralUsername != uiState.value.username) {
                            tempMyChartCentralLoginInfo.centralUsername = uiState.value.username
                            tempMyChartCentralLoginInfo.passkeyState = PasskeyState.NONE
                        }
                        // The primary passkey button needs a passkey that was already used; the
                        // secondary one needs any known passkey.
                        _uiState.update { old -> old.copy(
                            showPrimaryPasskeyButton = tempMyChartCentralLoginInfo.passkeyState == PasskeyState.USED,
                            showSecondaryPasskeyButton = tempMyChartCentralLoginInfo.passkeyState != PasskeyState.NONE
                        ) }
                        // With no known passkey, a passkey attempt is tried once when this
                        // organization allows it. onPasskeySelected sets EpicID mode itself when
                        // it finishes, which is why this path returns without setting it.
                        if (tempMyChartCentralLoginInfo.passkeyState == PasskeyState.NONE) {
                            val canTryPasskeyHere = if (uiState.value.isMyChartCentral) {
                                organization?.preloginFeatures?.isPreloginFeatureAvailable(SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED) == true
                            } else {
                                uiState.value.isLiveOnMyChartCentral
                            }
                            if (canTryPasskeyHere) {
                                onPasskeySelected(context, LoginMode.EpicID)
                                return@getCentralPreloginInfo
                            }
                        }

                        setLoginMode(context, LoginMode.EpicID)
                        return@getCentralPreloginInfo
                    }
                    // Any other answer that passed the status check means the username is the
                    // organization's own.
                    _uiState.update { old -> old.copy(
                        usernameServiceLoading = false,
                        usernameStatus = UsernameStatus.LOCAL
                    ) }
                    setLoginMode(context, LoginMode.Local)
                },
                { queryEx ->
                    _uiState.update { old -> old.copy(
                        usernameServiceLoading = false,
                    ) }
                    onQueryFailedAtCustomer(context, fragmentManager, queryEx)
                }
            ).run()
            return
        }
        _uiState.update { old -> old.copy(
            usernameStatus = UsernameStatus.LOCAL
        ) }
        setLoginMode(context, LoginMode.Local)


    }

    /**
     * Requires both fields to be non-blank after trimming, and names the missing field with the
     * custom label when one is set. The username is saved only when the hosting application's API
     * is present and saving is not disabled. The central flag is set only when a central ID is
     * being entered in EpicID mode on an organization that is live on central and is not the
     * central organization itself.
     */
    fun onCredentialLoginSelected(context: Context) {
        setUsername(uiState.value.username.trim(), uiState.value.loginMode)
        if (uiState.value.username.isBlank()) {
            val fieldName = uiState.value.usernameLabel.ifBlank { context.getString(R.string.wp_login_username) }
            showEmptyFieldToast(context, fieldName)
            return
        }
        if (uiState.value.password.isBlank()) {
            val fieldName = uiState.value.passwordLabel.ifBlank { context.getString(R.string.wp_login_password) }
            showEmptyFieldToast(context, fieldName)
            return
        }

        LoginHelper.performUsernamePasswordLogin(
            organization,
            uiState.value.username,
            uiState.value.password,
            getApplicationApi()?.isSaveUsernameDisabled == false,
            uiState.value.isLiveOnMyChartCentral &&
                    uiState.value.usernameStatus == UsernameStatus.EPIC_ID && uiState.value.loginMode is LoginMode.EpicID  && !uiState.value.isMyChartCentral,
            tempMyChartCentralLoginInfo.passkeyState
        )
    }

    /**
     * Returns to one-field entry and raises triggerUsernameFocusOnAppear for 500 ms, then lowers
     * it, so the UI sees a single pulse it can act on when the field appears. Running it in
     * viewModelScope lets the delay pass without blocking the caller.
     */
    fun onEditPasskeyIdentifierSelected(context: Context) {
        viewModelScope.launch {
            setLoginMode(context, LoginMode.OneField)
            _uiState.update { old -> old.copy(
                triggerUsernameFocusOnAppear = true
            ) }
            delay(500L)
            _uiState.update { old -> old.copy(
                triggerUsernameFocusOnAppear = false
            ) }
        }
    }

    /**
     * Logs the same audit events as onBackPressed, then clears the password and returns to
     * one-field entry inside a coroutine. Unlike onBackPressed, it runs in every mode.
     */
    fun onEditUsernameFieldSelected(context: Context) {
        if (uiState.value.loginMode == LoginMode.EpicID) {
            universalLoginAuditTracker.logCentralBackButtonClick(organization?.phonebookEntry?.url ?: "")
        } else if (uiState.value.loginMode == LoginMode.Local) {
            universalLoginAuditTracker.logLocalBackButtonClick(organization?.phonebookEntry?.url ?: "")
        }
        viewModelScope.launch {
            _uiState.update { old -> old.copy(
                password = ""
            ) }
            setLoginMode(context, LoginMode.OneField)
        }
    }

    /**
     * Opens the forgot-password flow of the central authority, themed with that authority's
     * phonebook entry rather than the organization's theme. It does nothing when there is no
     * central entry.
     */
    fun onForgotEpicIDPassword(context: Context) {
        val orgLogin = organization ?: return
        val peCentral = getMyChartCentralPhonebookEntry(orgLogin) ?: return
        val theme = LoginTheme(context, peCentral)

        getAuthHostingApi()?.launchForgotPasswordWorkflow(context, peCentral, theme)
    }

    fun onForgotPasswordSelected(context: Context) {
        val orgLogin = organization ?: return
        val authHostingApi = getAuthHostingApi() ?: return
        authHostingApi.launchForgotPasswordWorkflow(context, orgLogin.phonebookEntry, orgLogin.getLoginTheme(context))
    }

    fun onForgotUsernameSelected(context: Context) {
        val orgLogin = organization ?: return
        val authHostingApi = getAuthHostingApi() ?: return
        authHostingApi.launchForgotUsernameWorkflow(context, orgLogin.phonebookEntry, orgLogin.getLoginTheme(context))
    }

    /**
     * Picks the FAQ URL of the central organization itself, or of the central authority for a
     * member organization, and stops when that URL is missing. For a member organization the link
     * is opened as a new login for the central entry. The URL is passed inside an internal web
     * view deeplink.
     */
    fun onMyChartCentralSupportSelected(context: Context) {
        val orgLogin = organization ?: return
        val uri = if (orgLogin.isMyChartCentral) {
            orgLogin.phonebookEntry!!.faqUrl ?: return
        } else {
            val peCentral = getMyChartCentralPhonebookEntry(orgLogin) ?: return
            peCentral.faqUrl ?: return
        }

        // For a central organization this lookup returns the organization's own phonebook entry,
        // so it succeeds whenever the branch above did.
        val peCentral = getMyChartCentralPhonebookEntry(orgLogin) ?: return
        val orgLoginToUse = if (!uiState.value.isMyChartCentral) OrganizationLogin(peCentral, false) else orgLogin
        PreloginDeeplinkManager.handleDeeplink(context, orgLoginToUse, "epichttp://internalwebview?url=$uri")
    }

    /**
     * Shows the support options for this organization; a null fragment manager or no organization
     * means nothing is shown.
     */
    fun onNeedHelpSelected(fragmentManager: FragmentManager?) {
        val orgLogin = organization ?: return
        val frag = fragmentManager?.let { SupportOptionsFragment.getInstance(orgLogin.orgId, null) } ?: return
        frag.show(fragmentManager, null)
    }

    /**
     * The passcode dialog is tinted with the branded tint color of the card's current theme.
     */
    fun onPasscodeSelected(context: Context, fragmentManager: FragmentManager?) {
        val orgLogin = organization ?: return
        val frag =
            fragmentManager?.let { EnterPasscodeDialogFragment.getInstance(uiState.value.theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR), orgLogin.orgId) }
                ?: return
        frag.show(fragmentManager, null)
    }

    /**
     * Runs a passkey login when the organization allows it. A null loginMode means the user tapped
     * a passkey button, so errors show a toast and the verifying state starts at once. A non-null
     * loginMode means it was called from the Continue lookup: errors stay silent and that mode is
     * set at the end, whatever the result. A member organization also needs a central username in
     * the working copy; the central organization does not.
     */
    fun onPasskeySelected(activity: Activity, loginMode: LoginMode? = null) {
        val shouldUseEpicIDForPasskey = if (uiState.value.isMyChartCentral) {
            organization?.preloginFeatures?.isPreloginFeatureAvailable(SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED) == true
        } else {
            uiState.value.isLiveOnMyChartCentral
        }
        val centralUsername = if (uiState.value.isMyChartCentral) null else tempMyChartCentralLoginInfo.centralUsername
        val isEmpty = centralUsername.isNullOrBlank()

        // When none of these hold, the end of this method either moves to the requested mode or
        // shows the passkey error toast.
        if (shouldUseEpicIDForPasskey && (!isEmpty || uiState.value.isMyChartCentral) && organization != null) {
            _uiState.update { old -> old.copy(
                usernameServiceLoading = true,
                verifyingPasskey = loginMode == null
            ) }
            viewModelScope.launch {
                val currentOrganization = organization
                // The callback runs once the passkey check itself is under way; it swaps the
                // loading spinner for the verifying state and announces it through TalkBack.
                val credentialStatus = LoginHelper.tryPasskeyAuthentication(
                    currentOrganization,
                    activity,
                    {
                        _uiState.update { old -> old.copy(
                            usernameServiceLoading = false,
                            verifyingPasskey = true
                        ) }
                        AccessibilityUtil.announceWithTalkBack(activity, activity.getString(R.string.wp_login_verifying_passkey))
                    },
                    centralUsername,
                    uiState.value.isLiveOnMyChartCentral && !uiState.value.isMyChartCentral
                )

                when (credentialStatus) {
                    is PasskeyUtilities.CredentialResult.Success -> {
                        // The secondary passkey button stays available after a successful passkey.
                        LoginHelper.performPasskeyLogin(
                            organization,
                            credentialStatus,
                            centralUsername,
                            uiState.value.isLiveOnMyChartCentral && !uiState.value.isMyChartCentral
                        )

                        _uiState.update { old -> old.copy(
                            showSecondaryPasskeyButton = true
                        ) }

                    }

                    // No passkey exists for this account. The state is reset to NONE in the
                    // working copy and saved, keeping the stored username, but only when central
                    // info had already been saved. Both passkey buttons are hidden.
                    PasskeyUtilities.CredentialResult.NoPasskeysError -> {
                        tempMyChartCentralLoginInfo.passkeyState = PasskeyState.NONE
                        if (storedMyChartCentralLoginInfo != null) {
                            organization?.phonebookEntry?.saveCentralLoginInfo(
                                getMyChartCentralDxoId(organization),
                                MyChartCentralLoginInfo(storedMyChartCentralLoginInfo?.centralUsername, PasskeyState.NONE)
                            )
                        }
                        _uiState.update { old -> old.copy(
                            showPrimaryPasskeyButton = false,
                            showSecondaryPasskeyButton = false
                        ) }
                        // A Secondary view may have been offered only because a passkey was known,
                        // so the mode is recomputed from scratch.
                        if (uiState.value.loginMode == LoginMode.Secondary) {
                            resetLoginMode(activity)
                        }
                    }

                    // The prompt failed or was dismissed, so a passkey is now known to exist. A
                    // USED state is kept; anything else becomes EXISTS, which keeps the secondary
                    // button visible.
                    PasskeyUtilities.CredentialResult.PromptError -> {
                        tempMyChartCentralLoginInfo.passkeyState =
                            if (tempMyChartCentralLoginInfo.passkeyState == PasskeyState.USED) PasskeyState.USED else PasskeyState.EXISTS
                        _uiState.update { old -> old.copy(
                            showSecondaryPasskeyButton = true
                        ) }
                    }

                    PasskeyUtilities.CredentialResult.NetworkError -> {
                        if (loginMode == null) {
                            Toast.makeText(activity, activity.getString(R.string.wp_login_passkey_error), Toast.LENGTH_SHORT)
                                .show()
                        }
                    }

                    else -> {
                        if (loginMode == null) {
                            Toast.makeText(activity, activity.getString(R.string.wp_login_passkey_error), Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
                // Both loading flags are cleared after every result, including success, before the
                // mode requested by the caller is set.
                _uiState.update { old -> old.copy(
                    usernameServiceLoading = false,
                    verifyingPasskey = false
                ) }
                if (loginMode != null) {
                    setLoginMode(activity, loginMode)
                }
            }
            return
        }
        if (loginMode != null) {
            setLoginMode(activity, loginMode)
            return
        }
        Toast.makeText(activity, activity.getString(R.string.wp_login_passkey_error), Toast.LENGTH_SHORT).show()
    }

    /**
     * Asks for confirmation before removing the organization from the preferred list. Nothing
     * happens without a fragment manager, an organization or the reference API. Cancel is placed
     * on the positive button and the removal on the negative one. On confirm, the organization ID,
     * or an empty string when it is null, is removed, and a local broadcast is sent to announce
     * that the favorite organizations changed.
     */
    fun onRemoveOrgSelected(context: Context, fragmentManager: FragmentManager?, orgName: String) {
        val theme = LoginTheme()
        fragmentManager?.let {
            val orgLogin = organization
                ?: return

            getRefApi()?.let { refApi ->
                AlertUtil.makeAlertFragment(
                    context,
                    theme,
                    context.getString(R.string.wp_login_remove_org_button),
                    context.getString(R.string.wp_login_remove_org_confirmation_message, orgName),
                    true
                ).apply {
                    addPositiveButton(context.getString(R.string.wp_generic_cancel), null)
                    addNegativeButton(context.getString(R.string.wp_login_remove_org_button_confirm)) { _, _ ->
                        refApi.removeWebServerFromPreferred(context, orgLogin.orgId ?: "")
                        BroadcastManager.sendLocalBroadcast(context, "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_CHANGE_FAVORITE_ORGS")
                    }
                    show(it, null)
                }
            }
        }
    }

    /**
     * The method list is rebuilt before getLoginMode runs, so canChangeModes, computed inside
     * setLoginMode, sees the current list.
     */
    fun resetLoginMode(context: Context) {
        recalculateSecondaryLoginMethods(context)
        setLoginMode(context, getLoginMode(organization, context))
    }

    /**
     * Uses the ScrollState kept in the UI state, which every copy of the state shares, and
     * animates it to offset 0 on the main UI dispatcher.
     */
    fun scrollToTop() {
        viewModelScope.launch(AndroidUiDispatcher.Main) {
            val scrollState = uiState.value.scrollState
            scrollState.animateScrollTo(0)
        }
    }

    fun setEditMode(editMode: Boolean) {
        _uiState.update { old -> old.copy(
            editMode = editMode
        ) }
    }
    /**
     * The update runs in viewModelScope, so it reaches the state after this call returns rather
     * than during it.
     */
    fun setIsSelectedOrganizationCard(isSelected: Boolean) {
        viewModelScope.launch {
            _uiState.update { old -> old.copy(
                isSelectedOrganizationCard = isSelected
            ) }
        }
    }

    /**
     * The mode must be written before canChangeModes runs, because that check reads loginMode from
     * the state and not from the parameter.
     */
    fun setLoginMode(context: Context, loginMode: LoginMode) {
        _uiState.update { old -> old.copy(
            loginMode = loginMode
        ) }
        val canSwitch = canChangeModes(organization, context)
        _uiState.update { old -> old.copy(
            canChangeModes = canSwitch
        ) }


    }

    /**
     * Builds the card from one organization and then picks its starting mode. The organization is
     * stored before the hosting API check, so when that API is missing the field is set but the
     * state is left unchanged. A saved local username takes priority; a saved central username is
     * used only when there is no local one, and it marks the username as a central ID.
     */
    fun setOrganization(context: Context, organization: OrganizationLogin) {
        this.organization = organization
        val authenticationHostingApi = getAuthHostingApi() ?: return
        val bannerText = organization.getInfoBannerText(context) ?: ""
        val infoBanner = if (bannerText.isBlank()) {
            null
        } else {
            BannerInfoModel(
                bannerText = bannerText,
                hasMoreInfo = organization.hasMoreInfo(),
                isBannerWarning = organization.isBannerWarning,
                onSelected = {
                    if (organization.hasMoreInfo()) {
                        PreloginDeeplinkManager.handleDeeplink(it, organization, organization.moreInfoEpicHttp)
                    }
                }
            )
        }
        // Null URIs and names are replaced with empty strings on the login method objects
        // themselves, so Uri.parse and the deeplink get non-null values.
        val loginMethods = organization.loginMethods.mapNotNull { loginMethod ->
            loginMethod.uri = loginMethod.uri ?: ""
            loginMethod.name = loginMethod.name ?: ""
            val tone =
                if (SamlLoginActivity.isUriForInternalSaml(Uri.parse(loginMethod.uri)) ||
                    SSOLoginActivity.isUriForInternalOidcLogin(loginMethod.uri)) {
                    ButtonTone.POSITIVE
                } else {
                    ButtonTone.NEUTRAL
                }
            if (SamlLoginActivity.shouldHideSamlLoginMethod(loginMethod)) {
                return@mapNotNull null
            }
            LoginMethodModel(
                imageSource = loginMethod.getIcon(context),
                name = loginMethod.name ?: "",
                tone = tone,
                onSelected = { PreloginDeeplinkManager.handleDeeplink(it, organization, loginMethod.uri) }
            )
        }

        // Feature icons fall back in order: the icon from the filled-in feature info, then the
        // feature's own icon, then a question-mark drawable.
        val loginFeatures = organization.loginFeatures.map { loginFeature ->
            LoginFeatureModel(
                imageSource = LoginHelper.populateMissingInfo(context, loginFeature).getIcon(context) ?: loginFeature.icon
                ?: LocalImageDataSource(context, R.drawable.wp_circle_with_question_mark),
                name = loginFeature.name ?: "",
                onSelected = {
                    PreloginDeeplinkManager.handleDeeplink(it, organization, loginFeature.uri ?: "")
                }
            )
        }
        val isCredentialLoginSupported = organization.phonebookEntry?.isUsernamePasswordLoginAllowed == true
        val isLiveOnMyChartCentral = organization.isLiveOnMyChartCentral
        val isMyChartCentral =  organization.isMyChartCentral
        var usernameStatus = UsernameStatus.UNKNOWN
        var passkeyState = PasskeyState.NONE
        var username = organization.phonebookEntry!!.savedUsername ?: ""
        // When the hosting app disables saved usernames, both the local username and the saved
        // central login info are wiped before anything is shown.
        getApplicationApi()?.let {
            if (it.isSaveUsernameDisabled) {
                organization.phonebookEntry!!.deleteSavedUsername()
                organization.phonebookEntry!!.saveCentralLoginInfo(
                    getMyChartCentralDxoId(organization),
                    MyChartCentralLoginInfo()
                )
                username = ""
            }
        }
        var centralUsername = ""
        if (isLiveOnMyChartCentral || isMyChartCentral) {
            storedMyChartCentralLoginInfo = organization.phonebookEntry!!.getSavedCentralLoginInfo(getMyChartCentralDxoId(organization))
            // The working copy is a new object built from the saved fields, so changes made during
            // the session do not alter the saved object.
            tempMyChartCentralLoginInfo = storedMyChartCentralLoginInfo?.let {
                MyChartCentralLoginInfo(it.centralUsername, it.passkeyState, it.memberPhonebookEntry, it.isMyChartCentral)
            } ?: MyChartCentralLoginInfo()
            centralUsername = storedMyChartCentralLoginInfo?.centralUsername ?: ""
            passkeyState = storedMyChartCentralLoginInfo?.passkeyState ?: PasskeyState.NONE
            if (username.isBlank() && !storedMyChartCentralLoginInfo?.centralUsername.isNullOrBlank()) {
                usernameStatus = UsernameStatus.EPIC_ID
                username = centralUsername
            }
        }

        _uiState.update { old ->
            old.copy(
                usernameStatus = usernameStatus,
                username = username,
                orgName = organization.phonebookEntry?.organizationName ?: "",
                isLiveOnMyChartCentral = isLiveOnMyChartCentral,
                isMyChartCentral = isMyChartCentral,
                usernameLabel =
                    if (organization.hasCustomUsernameLabel()) {
                        organization.getUsernameText(context)
                    } else {
                        ""
                    },
                passwordLabel =
                    if (organization.hasCustomPasswordLabel()) {
                        organization.getPasswordText(context)
                    } else {
                        ""
                    },
                myChartCentralUsername = storedMyChartCentralLoginInfo?.centralUsername ?: "",
                myChartBrandName = organization.phonebookEntry?.myChartBrandName ?: "",
                canLaunchForgotUsernameWorkflow = authenticationHostingApi.canLaunchForgotUsernameWorkflow(
                    context,
                    organization.phonebookEntry
                ),
                canLaunchForgotPasswordWorkflow = authenticationHostingApi.canLaunchForgotPasswordWorkflow(
                    context,
                    organization.phonebookEntry
                ),
                canLaunchSignUp = authenticationHostingApi.canLaunchSignUpWorkflow(organization.phonebookEntry),
                hasSupportOptions = organization.hasSupportOptions(),
                hasBiometricsSetUp = organization.phonebookEntry?.hasBiometricsSetUp(context) ?: false,
                hasPasscodeSetUp = organization.phonebookEntry?.hasPasscodeSetUp() ?: false,
                isCredentialLoginSupported = isCredentialLoginSupported,
                loginFeatures = loginFeatures,
                loginMethods = loginMethods,
                covidLiveModel = organization.preloginCovidLiveModel,
                bannerInfo = infoBanner,
                theme = organization.getLoginTheme(context),
                orgLogoImageSource = organization.getOrgLogo(context),
                phonebookEntry = organization.phonebookEntry,
                showCovidWidget =
                    RestrictedAccessTokenUtilities.hasValidToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, organization.orgId),
                showPrimaryPasskeyButton = passkeyState == PasskeyState.USED && centralUsername.isNotBlank() && isLiveOnMyChartCentral && !isMyChartCentral,
                showSecondaryPasskeyButton =
                    if ((passkeyState == PasskeyState.USED || passkeyState == PasskeyState.EXISTS) && centralUsername.isNotBlank() && isLiveOnMyChartCentral) {
                        true
                    } else if (isMyChartCentral) {
                        organization.preloginFeatures?.isPreloginFeatureAvailable(
                            SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED
                        ) == true
                    } else {
                        false
                    }
            )
        }
        setLoginMode(context, getLoginMode(organization, context))
    }

    fun setPassword(password: String) {
        _uiState.update { old -> old.copy(
            password = password
        ) }
    }

    /**
     * currentLoginMode is the mode the caller saw; if the mode has changed since then, the edit is
     * dropped. Edits are also dropped while a lookup or a passkey check is running. For a member
     * organization the username is fixed in the EpicID and Local steps. With no organization set,
     * that last check is false, so the edit goes through.
     */
    fun setUsername(username: String, currentLoginMode: LoginMode) {
        if (
            currentLoginMode != uiState.value.loginMode ||
            uiState.value.usernameServiceLoading ||
            uiState.value.verifyingPasskey ||
            ((uiState.value.loginMode is LoginMode.EpicID || uiState.value.loginMode is LoginMode.Local) && organization?.isMyChartCentral == false)
        ) {
            return
        }
        _uiState.update { old -> old.copy(username = username) }
    }

    /**
     * Result of the username lookup: UNKNOWN before a lookup or after a failed one, EPIC_ID when
     * the username belongs to a central account, and LOCAL when it belongs to the organization.
     */
    enum class UsernameStatus {
        UNKNOWN,
        EPIC_ID,
        LOCAL
    }

    /**
     * The banner is built only when the banner text is not blank; selecting it opens the more-info
     * link only when the organization reports more info.
     */
    data class BannerInfoModel(
        val bannerText: String = "",
        val hasMoreInfo: Boolean = false,
        val isBannerWarning: Boolean = false,
        val onSelected: (context: Context) -> Unit = {}
    )

    /**
     * tone is POSITIVE for methods that open the internal SAML or OIDC login screens and NEUTRAL
     * for all others.
     */
    data class LoginMethodModel(
        val imageSource: IImageDataSource,
        val name: String,
        val onSelected: (context: Context) -> Unit,
        val tone: ButtonTone
    )

    data class LoginFeatureModel(
        val imageSource: IImageDataSource?,
        val name: String,
        val onSelected: (context: Context) -> Unit
    )

    /**
     * One immutable snapshot of everything the card shows; each change is applied with copy.
     * Booleans default to false and lists to empty, and loginMode starts as HideAll until an
     * organization is set. transitionModeForAXFocus names the mode whose controls should take
     * accessibility focus. triggerUsernameFocusOnAppear is raised only briefly.
     */
    data class OrganizationCardUiState(
        val bannerInfo: BannerInfoModel? = null,
        val canChangeModes: Boolean = false,
        val canLaunchForgotUsernameWorkflow: Boolean = false,
        val canLaunchForgotPasswordWorkflow: Boolean = false,
        val canLaunchSignUp: Boolean = false,
        val covidLiveModel: LiveModel? = null,
        val editMode: Boolean = false,
        val hasBiometricsSetUp: Boolean = false,
        val hasPasscodeSetUp: Boolean = false,
        val hasSupportOptions: Boolean = false,
        val isCredentialLoginSupported: Boolean = false,
        val isLiveOnMyChartCentral: Boolean = false,
        val isMyChartCentral: Boolean = false,
        val isSelectedOrganizationCard: Boolean = false,
        val loginFeatures: List<LoginFeatureModel> = emptyList(),
        val loginMethods: List<LoginMethodModel> = emptyList(),
        val loginMode: LoginMode = LoginMode.HideAll,
        val myChartBrandName: String = "",
        val myChartCentralUsername: String = "",
        val onBiometricLoginSelected: () -> Unit = {},
        val orgLogoImageSource: IImageDataSource? = null,
        val orgName: String = "",
        val password: String = "",
        val passwordLabel: String = "",
        val phonebookEntry: IPEPhonebookEntry? = null,
        val scrollState: ScrollState = ScrollState(0),
        val showCovidWidget: Boolean = false,
        val usernameServiceLoading: Boolean = false,
        val showPrimaryPasskeyButton: Boolean = false,
        val showSecondaryPasskeyButton: Boolean = false,
        val theme: IPETheme = LoginTheme(),
        val username: String = "",
        val usernameLabel: String = "",
        val usernameStatus: UsernameStatus = UsernameStatus.UNKNOWN,
        val transitionModeForAXFocus: LoginMode? = null,
        val triggerUsernameFocusOnAppear: Boolean = false,
        val verifyingPasskey: Boolean = false,
    )
}

private const val QueryFrameworkResponseCodeSuccess = 200
private const val QueryFrameworkResponseCodeFromCache = 10

/**
 * Decides whether Continue runs the central lookup. It requires a local part of 1 to 64 allowed
 * characters, an @, and a domain of 3 to 253 characters checked by lookahead, made of one or more
 * labels that each end with a dot, followed by a final label of letters.
 */
internal val EmailRegex = Regex("^[A-Za-z0-9\\x{00c0}-\\x{00ff}\\x{0192}\\x{0160}\\x{0152}\\x{017d}\\x{0161}\\x{0153}\\x{017e}\\x{0178}._$!#&\\'*/=?^`{|}~%+-]{1,64}@(?=.{3,253}$)([A-Za-z0-9\\x{00c0}-\\x{00ff}\\x{0192}\\x{0160}\\x{0152}\\x{017d}\\x{0161}\\x{0153}\\x{017e}\\x{0178}-]+\\.)+[A-Za-z\\x{00c0}-\\x{00ff}\\x{0192}\\x{0160}\\x{0152}\\x{017d}\\x{0161}\\x{0153}\\x{017e}\\x{0178}]+$")

/**
 * The central organization uses its own dxoId; a member organization uses the central dxo ID from
 * its central config. Null comes back for a null login, and may also come back when the config has
 * no value.
 */
internal fun getMyChartCentralDxoId(login: OrganizationLogin?): String? =
    if (login != null && login.isMyChartCentral) {
        login.phonebookEntry.dxoId
    } else {
        login?.phonebookEntry?.centralConfig?.myChartCentralDxoId
    }

/**
 * Gives the phonebook entry that stands for the central authority: the organization's own entry
 * when it is central, otherwise the authority entry from its central config, and null for a null
 * login.
 */
internal fun getMyChartCentralPhonebookEntry(login: OrganizationLogin?): IPEPhonebookEntry? =
    if (login != null && login.isMyChartCentral) {
        login.phonebookEntry
    } else {
        login?.phonebookEntry?.centralConfig?.getCentralAuthorityPBEntry()
    }

/**
 * Secondary methods always win when they are available. Custom methods alone show the Secondary
 * view unless SAML is marked secondary while username and password login is allowed. For example,
 * custom methods with SAML secondary and passwords allowed give false, so the card falls through
 * to a username mode.
 */
private fun shouldShowSecondaryLoginMethods(login: OrganizationLogin, context: Context): Boolean =
    if (login.areSecondaryLoginMethodsAvailable(context)) {
        true
    } else if (!login.areCustomLoginMethodsAvailable()) {
        false
    } else {
        !login.phonebookEntry.isSAMLLoginMethodSecondary || !login.phonebookEntry.isUsernamePasswordLoginAllowed
    }

/**
 * Chooses the starting mode, checking rules in order. No organization gives HideAll and the
 * central organization gives EpicID. A member organization that is live on central and has a used
 * passkey saved for a non-blank central username starts in Secondary. After that come the
 * secondary methods check, one-field entry for organizations that are live on central, username
 * and password when allowed, and finally HideAll.
 */
internal fun getLoginMode(login: OrganizationLogin?, context: Context): LoginMode {
    if (login == null) {
        return LoginMode.HideAll
    } else if (login.isMyChartCentral) {
        return LoginMode.EpicID
    }
    var isMyChartCentralReauthenticated = false
    if (login.isLiveOnMyChartCentral) {
        val centralAuthorityLoginInfo = login.phonebookEntry.getSavedCentralLoginInfo(getMyChartCentralDxoId(login))
        if (centralAuthorityLoginInfo != null && centralAuthorityLoginInfo.passkeyState == MyChartCentralLoginInfo.PasskeyState.USED) {
            isMyChartCentralReauthenticated = !centralAuthorityLoginInfo.centralUsername.isNullOrBlank()
        }
    }
    return if (login.isLiveOnMyChartCentral && isMyChartCentralReauthenticated) {
        LoginMode.Secondary
    } else if (shouldShowSecondaryLoginMethods(login, context)) {
        LoginMode.Secondary
    } else if (login.isLiveOnMyChartCentral) {
        LoginMode.OneField
    } else if (login.phonebookEntry.isUsernamePasswordLoginAllowed) {
        LoginMode.UsernamePassword
    } else {
        LoginMode.HideAll
    }
}
