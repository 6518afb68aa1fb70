package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.customobjects.BaseApplication;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;
import epic.mychart.android.library.utilities.ThisDevice;

/**
 * The library's login screen for one organization: its login view (username and password, the
 * passcode keypad or biometric prompt, or the organization's web login page), bound by
 * {@link LoginViewHandler}, with the switch-organization button in the action bar and its
 * onboarding. Logins go through {@link AuthenticationService}, which reports to
 * {@link #onActivityResult(int, int, Intent, IWPDeepLink)}.
 */
public class LoginActivity extends PreLoginMyChartActivity implements IWPOnLoginListener, TextWatcher {

    /**
     * The organization a notification asked to log in to; the screen opens it next, then clears it.
     */
    public static String pendingOrgId;

    private static final int LOGIN_REQUEST_CODE = 1;
    private static final String KEY_SKIP_KEYPAD = "epic.mychart.android.library.prelogin.LoginActivity#skipkeypad";

    public Button switchOrgButton;

    private final LoginViewHandler viewHandler = new LoginViewHandler(this);
    private View loginView;
    private WebServer server;
    private boolean contentLoaded;
    private boolean skipKeypad;
    private boolean biometricLoginEnabled = true;
    private boolean showMenuItems = true;

    /**
     * Whether the web view shows a page of a signed-in SAML session, which going back must not
     * leave.
     */
    public static boolean isSamlLoggedIn(WebView webView) {
        return webView.getUrl() != null && SamlSessionManager.hasSessionToClear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginView = getLayoutInflater().inflate(R.layout.wp_prelogin_login, null);
        setContentView(loginView);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.wp_prelogin_login_actionbar);
            switchOrgButton = actionBar.getCustomView().findViewById(R.id.wp_switchorganization_button_for_onboarding);
        } else {
            switchOrgButton = new Button(this);
        }
        switchOrgButton.setText(R.string.wp_switch_organizations_button);
        switchOrgButton.setOnClickListener(v -> startActivity(OrgSelectionActivity.Companion.createIntent(this)));
        // Branded apps stay with their organization, unless they use the phonebook.
        if (MyChartManager.isBrandedApp() && !(MyChartManager.isEpicSubmittedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK)) {
            switchOrgButton.setVisibility(View.GONE);
        }
        restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContent();
    }

    //region MyChartActivity

    @Override
    public void initialize() {
        server = findServer();
    }

    @Override
    public boolean isContentAvailable() {
        return server != null;
    }

    @Override
    public boolean isContentLoaded() {
        return contentLoaded;
    }

    @Override
    public void onContentReady() {
        setTitle(server.getMyChartBrandName());
        viewHandler.bindLoginView(loginView, server, 0);
        contentLoaded = true;
        if (switchOrgButton.getVisibility() == View.VISIBLE && !SwitchOrganizationOnboardingView.didShowOnboarding() && getSupportActionBar() != null) {
            SwitchOrganizationOnboardingView.show(this, this, switchOrgButton, getSupportActionBar());
        }
    }

    /**
     * Without an organization to log in to, the user picks one.
     */
    @Override
    public void onContentUnavailable() {
        startActivity(OrgSelectionActivity.Companion.createIntent(this));
        finish();
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(KEY_SKIP_KEYPAD, skipKeypad);
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
        skipKeypad = savedInstanceState.getBoolean(KEY_SKIP_KEYPAD, false);
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public boolean handleRetainedObject(Object state) {
        return false;
    }

    //endregion

    /**
     * The organization asked for by a notification, else the branded app's, else the current one.
     */
    private WebServer findServer() {
        if (pendingOrgId != null) {
            ObjectContainer phonebook = PhonebookManager.getCachedPhonebook();
            if (phonebook != null) {
                for (Object entry : phonebook.getObjectList()) {
                    if (entry instanceof WebServer && pendingOrgId.equalsIgnoreCase(((WebServer) entry).getOrgId())) {
                        pendingOrgId = null;
                        return (WebServer) entry;
                    }
                }
            }
        }
        WebServer brandedServer = WebServer.getBrandedServer(this);
        return brandedServer != null ? brandedServer : WebServer.currentServer;
    }

    //region Logins, called by the login view

    public void attemptLogin(WebServer server, TextView usernameField, TextView passwordField) {
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (StringUtils.isNullOrWhiteSpace(username) || password.isEmpty()) {
            showAlert(R.string.wp_login_alertloginfailed);
            return;
        }
        AuthenticationService.plainLogin(this, username, password, server, LOGIN_REQUEST_CODE);
    }

    /**
     * Logs in with the device's token for the organization, after the passcode or biometric check.
     */
    public void attemptSecondaryLogin(WebServer server, String passcodeToken, SecondaryLoginMethod loginMethod, String deviceToken,
                                      LoginViewHandler handler, LoginViewHandler.LoginViewHolder holder) {
        String username = ThisDevice.getStoredUsername(server.getOrgId());
        AuthenticationService.secondaryLogin(this, username, deviceToken, server, loginMethod, LOGIN_REQUEST_CODE);
    }

    public String getSavedUsername(WebServer server) {
        return server.getRememberUsernameSetting() ? server.getSavedUsername() : "";
    }

    //endregion

    //region State of the login view

    /**
     * Offers going back (the action bar's up button) when the login view can go back, and returns
     * whether it can.
     */
    public boolean hasWebViewBackHistory() {
        boolean canGoBack = server != null && viewHandler.canGoBack(loginView, server);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(canGoBack);
        }
        return canGoBack;
    }

    /**
     * Updates the action bar for what the web view shows.
     */
    public void updateLoginVisibility(WebView webView, boolean isLoginHidden) {
        hasWebViewBackHistory();
        invalidateOptionsMenu();
    }

    public boolean isBiometricLoginEnabled() {
        return biometricLoginEnabled;
    }

    /**
     * Whether the biometric prompt is offered by itself when the login view is bound.
     */
    public void setBiometricLoginEnabled(boolean biometricLoginEnabled) {
        this.biometricLoginEnabled = biometricLoginEnabled;
    }

    public boolean isSkipKeypad() {
        return skipKeypad;
    }

    /**
     * Whether the password entry is shown instead of the passcode keypad.
     */
    public void setSkipKeypad(boolean skipKeypad) {
        this.skipKeypad = skipKeypad;
    }

    public void showAlert(int messageId) {
        showAlertDialog(getString(messageId), null, false);
    }

    /**
     * Hides the page from accessibility services while the onboarding covers it.
     */
    public void setPageAccessible(boolean accessible) {
        loginView.setImportantForAccessibility(accessible ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    /**
     * Whether the page is in use by the user, with its login controls enabled; the onboarding sets
     * it once it is dismissed.
     */
    public void setPageBusy(boolean inUse) {
        viewHandler.setViewsEnabled(loginView, inUse);
    }

    public void setShowMenuItems(boolean showMenuItems) {
        this.showMenuItems = showMenuItems;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(showMenuItems);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && server != null && viewHandler.handleBackNavigation(loginView, server)) {
            hasWebViewBackHistory();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (server != null && viewHandler.handleBackNavigation(loginView, server)) {
            hasWebViewBackHistory();
            return;
        }
        super.onBackPressed();
    }

    //endregion

    //region IWPOnLoginListener

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }

    @Override
    public Fragment getFragment() {
        return null;
    }

    /**
     * A successful login opens the app's main screen; a failed one says why.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(this, BaseApplication.getApplication(this).getMainActivityClass()));
            finish();
        } else {
            AuthenticationService.LoginResult result = AuthenticationService.getLoginResult(data);
            if (result != AuthenticationService.LoginResult.UserCanceled) {
                showAlertDialog(result.getErrorMessage(this), null, false);
            }
        }
    }

    //endregion

    //region TextWatcher of the username field

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The remember-username box is offered once a username is typed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        viewHandler.setRememberVisibility(loginView, s.length() > 0);
    }

    //endregion
}
