/*
 * Runs a SAML identity-provider login inside a WebView and watches each navigation for one of four
 * pages: a mobile login page carrying a token, a logout closing page, an error page, or an
 * ordinary page. On create it binds the views and sets up the WebView. Depending on whether the
 * target IdP already has a session, it either resets and restores stored SAML cookies or appends a
 * stored token, then loads the launch URL. A token seen on the launch URL's host makes it cache or
 * persist cookies through SamlSessionManager, broadcast the org id, username and token locally,
 * and finish. Every domain visited is collected in one shared list, whose cookies are cleared and
 * which is emptied when the mobile page or an error page is reached. Static helpers classify
 * login-method URIs by their host (saml, samlexternal, oidcexternal) and by their query
 * parameters.
 */
package com.brivitra.patientengagement.authentication.login.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod;
import com.brivitra.patientengagement.authentication.login.utilities.SamlError;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.permissions.WebkitPermissionRequestHandler;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SAMLLoginActivity extends PreloginActivity {

    //region Keys

    public final static String ACTION_SAML_LOGIN = "com.brivitra.patientengagement.authentication.broadcast.SAMLLoginActivity#ACTION_SAML_LOGIN";
    /**
     * Extras of the ACTION_SAML_LOGIN local broadcast sent by performLogin, holding the org id,
     * the username ("" when absent) and the token.
     */
    public final static String EXTRA_SAML_LOGIN_ORG_ID = "SAMLLoginActivity#EXTRA_SAML_LOGIN_ORG_ID";
    public final static String EXTRA_SAML_LOGIN_USERNAME = "SAMLLoginActivity#EXTRA_SAML_LOGIN_USERNAME";
    public final static String EXTRA_SAML_LOGIN_TOKEN = "SAMLLoginActivity#EXTRA_SAML_LOGIN_TOKEN";

    /**
     * Intent extras written by getSamlIntent; the URL is read again by launchUrl and
     * isSamlLoginHost, and the organization by getSamlServer.
     */
    private static final String SAML_URL_KEY = "SAML_URL_KEY";
    private static final String ORG_KEY = "ORG_KEY";
    private static final String STATUS_BAR_KEY = "STATUS_BAR_KEY";

    //SAML redirect auth token
    private static final String SAML_REDIRECT_AUTH_TOKEN = "samlToken";

    //Query parameter naming the identity provider
    private static final String IDP_KEY = "idp";

    /**
     * Query parameter whose presence on an error redirect from the launch host marks the login as
     * completed; its value becomes the IdP name saved by exitSamlWorkflow and the code shown in
     * the SamlError message.
     */
    private static final String SAML_LOGIN_COMPLETE_KEY = "samlLoggedIn";

    /**
     * Only counts as a logout when its domain was recorded by launchUrl as one that tried to log
     * in.
     */
    private static final String SAML_CLOSING_PAGE = "/bye.asp";

    private static final String SAML_PAGE_KEY = "/authentication/saml/";
    private static final String SHOW_MOBILE_SAML_PAGE_KEY = SAML_PAGE_KEY + "showmobileloginpage";
    private static final String SHOW_MOBILE_SAML_ERROR_PAGE = SAML_PAGE_KEY + "showmobileerrorpage";
    /**
     * The trailing "?" means getKeyForSamlError matches the mobile error page only when a query
     * string follows it.
     */
    private static final String SHOW_MOBILE_SAML_ERROR_PAGE_KEY = SHOW_MOBILE_SAML_ERROR_PAGE + "?";

    //endregion

    private final List<String> _domainsToClearForSaml = new ArrayList<>(1);

    /**
     * Filled lazily by getSamlServer from the ORG_KEY extra; it stays null when the launcher
     * passed an organization that is not Parcelable.
     */
    private IPEOrganization _samlServer;

    private WebView _webView;

    private View _loadingView;


    /**
     * Holds the handler for the latest WebView permission request so that resultLauncher's
     * callback can pass it the user's answer.
     */
    private WebkitPermissionRequestHandler webkitPermissionInstance;

    private ActivityResultLauncher<String[]> resultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate because the Activity Result API requires registration before the
        // activity is started.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                (result) -> {
                    if (webkitPermissionInstance != null) {
                        webkitPermissionInstance.handleResult();
                    }
                });

        setContentView(R.layout.wp_saml_login_activity);

        _webView = (WebView) findViewById(R.id.wp_webview);
        _loadingView = findViewById(R.id.wp_loading_view);

        // Uses the default tint when the intent or the extra is missing; inside the first branch
        // the extra exists, so getIntExtra's fallback value is not used there.
        int statusBarColor = getIntent() != null && getIntent().hasExtra(STATUS_BAR_KEY)
                ? getIntent().getIntExtra(STATUS_BAR_KEY, getResources().getColor(R.color.wp_DefaultLoginStatusBarTint))
                : getResources().getColor(R.color.wp_DefaultLoginStatusBarTint);
        setStatusBarColor(statusBarColor);

        // setUpWebView ends by loading the URL, so the WebView and loading view must be bound
        // first.
        setUpWebView();
    }

    //region Static Methods

    public static Intent getSamlIntent(Context context, String samlUrl, IPEOrganization samlServer, int statusBarColor) {
        // The organization is attached only when it implements Parcelable; otherwise getSamlServer
        // returns null and the first navigation shows the default SAML error and exits.
        Intent intent = new Intent(context, SAMLLoginActivity.class);
        intent.putExtra(SAML_URL_KEY, samlUrl);
        intent.putExtra(STATUS_BAR_KEY, statusBarColor);
        if (samlServer instanceof Parcelable) {
            intent.putExtra(ORG_KEY, (Parcelable) samlServer);
        }
        return intent;
    }

    /**
     * Matches the parameter name ignoring case; if several names match, the last one wins; returns
     * null when there is none.
     */
    @Nullable
    private static String getSamlUrlFromUri(Uri uri) {
        String samlUrl = null;
        for (String queryName : uri.getQueryParameterNames()) {
            if (queryName.equalsIgnoreCase("samlurl")) {
                samlUrl = uri.getQueryParameter(queryName);
            }
        }
        return samlUrl;
    }

    @Nullable
    private static String getOidcUrlFromUri(Uri uri) {
        String oidcUrl = null;
        for (String queryName : uri.getQueryParameterNames()) {
            if (queryName.equalsIgnoreCase("oidcurl")) {
                oidcUrl = uri.getQueryParameter(queryName);
            }
        }
        return oidcUrl;
    }

    /**
     * Hides an internal login entry whose IdP already has a session, and hides a logout entry
     * whose IdP has none. For example, with stored IdP "A", a logout entry whose samlurl carries
     * idp=A stays visible.
     */
    public static boolean shouldHideSamlLoginMethod(LoginMethod loginMethod) {
        if (isUriForInternalSamlLogin(loginMethod.getUri())) {
            String samlLoginUrl = getSamlUrlFromUri(Uri.parse(loginMethod.getUri()));
            if (isSamlLoginUrlAlreadyLoggedIn(samlLoginUrl)) {
                return true;
            }
        }
        if (isUriForSamlLogout(loginMethod.getUri())) {
            String samlLoginUrl = getSamlUrlFromUri(Uri.parse(loginMethod.getUri()));
            return !isSamlLoginUrlAlreadyLoggedIn(samlLoginUrl);
        }
        return false;
    }

    /**
     * True only when a non-blank IdP name is stored and the URL has an idp parameter equal to it,
     * ignoring case.
     */
    private static boolean isSamlLoginUrlAlreadyLoggedIn(String samlLoginUrl) {
        String idpName = SamlSessionManager.getIdpNameForSAMLSession();
        if (StringUtils.isNullOrWhiteSpace(idpName)) {
            return false;
        }
        Uri uri = Uri.parse(samlLoginUrl);
        for (String queryName : uri.getQueryParameterNames()) {
            if (IDP_KEY.equalsIgnoreCase(queryName)) {
                String idpNameInUrl = uri.getQueryParameter(queryName);
                if (idpName.equalsIgnoreCase(idpNameInUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSamlLoginMethod(LoginMethod loginMethod) {
        return isUriForInternalSamlLogin(loginMethod.getUri())
                || isUriForExternalSaml(loginMethod.getUri());
    }

    /**
     * Requires host oidcexternal and an oidcurl parameter whose lowercased value contains
     * "/openid".
     */
    public static boolean isUriForOidcLogin(String loginMethodUri) {
        Uri uri = Uri.parse(loginMethodUri);
        if (!isUriForOidc(uri)) {
            return false;
        }
        String oidcUrl = getOidcUrlFromUri(uri);
        if (StringUtils.isNullOrWhiteSpace(oidcUrl)) {
            return false;
        }
        oidcUrl = oidcUrl.toLowerCase();
        return oidcUrl.contains("/openid");
    }

    /**
     * Requires host saml and a samlurl parameter containing the SAML login path, compared in
     * lowercase.
     */
    private static boolean isUriForInternalSamlLogin(String loginMethodUri) {
        Uri uri = Uri.parse(loginMethodUri);
        if (!isUriForInternalSaml(uri)) {
            return false;
        }

        String samlUrl = getSamlUrlFromUri(uri);
        if (StringUtils.isNullOrWhiteSpace(samlUrl)) {
            return false;
        }

        samlUrl = samlUrl.toLowerCase();
        return samlUrl.contains("/authentication/saml/login");
    }

    /**
     * Any of three logout path markers inside samlurl qualifies, as long as the URI's host is
     * saml.
     */
    public static boolean isUriForSamlLogout(String loginMethodUri) {
        Uri uri = Uri.parse(loginMethodUri);
        if (!isUriForInternalSaml(uri)) {
            return false;
        }

        String samlUrl = getSamlUrlFromUri(uri);
        if (StringUtils.isNullOrWhiteSpace(samlUrl)) {
            return false;
        }

        samlUrl = samlUrl.toLowerCase();
        return samlUrl.contains("/authentication/saml/logout")
                || samlUrl.contains("/home/logout")
                || samlUrl.contains("/logout.ashx");
    }

    /**
     * A blank string returns false before parsing; otherwise only the host is compared, ignoring
     * case.
     */
    public static boolean isUriForExternalSaml(String uri) {
        if (StringUtils.isNullOrWhiteSpace(uri)) {
            return false;
        }

        return StringUtils.isEqualIgnoreCase(Uri.parse(uri).getHost(), "samlexternal");
    }

    public static boolean isUriForInternalSaml(Uri uri) {
        if (uri == null) {
            return false;
        }

        return StringUtils.isEqualIgnoreCase(uri.getHost(), "saml");
    }

    private static boolean isUriForOidc(Uri uri) {
        if (uri == null) {
            return false;
        }

        return StringUtils.isEqualIgnoreCase(uri.getHost(), "oidcexternal");
    }
    //endregion

    @Nullable
    private IPEOrganization getSamlServer() {
        // Returns the cached organization first, so the intent extra is unparcelled at most once
        // after it succeeds.
        if (_samlServer != null) {
            return _samlServer;
        }

        if (getIntent().hasExtra(ORG_KEY)) {
            Parcelable orgParcelable = getIntent().getParcelableExtra(ORG_KEY);
            if (orgParcelable instanceof IPEOrganization) {
                _samlServer = (IPEOrganization) orgParcelable;
                return _samlServer;
            }
        }

        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        // JavaScript and DOM storage are turned on for the IdP pages, and LOAD_NO_CACHE makes each
        // page be fetched from the network rather than from the cache.
        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setDomStorageEnabled(true);

        // Page permission requests go through PermissionUtil; the handler it returns is stored for
        // resultLauncher's callback.
        _webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // to handle any page JS does to get user permissions!
                SAMLLoginActivity.this.webkitPermissionInstance =
                        PermissionUtil.handleWebkitPermissionRequest(SAMLLoginActivity.this, request, resultLauncher);
            }
        });

        _webView.setWebViewClient(_webViewClient);

        launchUrl();
    }

    private void launchUrl() {
        // If the URL's IdP has no session, all cookies are reset and scheme plus host are recorded
        // so the closing page can be recognized later; otherwise a stored token is appended.
        // Example: session IdP "A", URL ending in ?idp=A and stored token T gives the same URL
        // with samlToken=T added.
        String url = getIntent().getStringExtra(SAML_URL_KEY);
        String samlToken = SamlSessionManager.getSamlToken();

        if (!isSamlLoginUrlAlreadyLoggedIn(url)) {
            Uri uri = Uri.parse(url);

            clearAndInjectSamlLoginCookies();
            SamlSessionManager.addDomainTriedLogin(uri.getScheme() + "://" + uri.getHost());
        } else if (!StringUtils.isNullOrWhiteSpace(samlToken)) {
            url = WebUtil.addQueryParamToUrl(url, SAML_REDIRECT_AUTH_TOKEN, samlToken);
        }

        // The overlay stays visible until onPageFinished hides it.
        _loadingView.setVisibility(View.VISIBLE);
        _webView.loadUrl(url);
    }

    private void clearAndInjectSamlLoginCookies() {
        // Removal is flushed before stored cookies are restored; nothing is restored when the
        // stored set is empty or there is no organization.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        Set<String> cookies = SamlSessionManager.getStoredCookiesForSAML(this, getOrgId());
        IPEOrganization loginServer = getSamlServer();
        if (cookies.size() > 0 && loginServer != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Every stored cookie is set under the organization's persisted cookie domain and then
            // flushed.
            String url = loginServer.getSamlLoginDomainToUseForCookiesToPersist();
            for (String cookie : cookies) {
                cookieManager.setCookie(url, cookie);
            }
            cookieManager.flush();
        }
    }

    //region Login Trigger Methods

    private void performLogin(String username, String token) {
        // A null username becomes "" so receivers of the broadcast get a string; finish closes the
        // activity right after the broadcast is sent.
        if (username == null) {
            username = "";
        }

        Intent intent = new Intent(ACTION_SAML_LOGIN);
        intent.putExtra(EXTRA_SAML_LOGIN_ORG_ID, getOrgId());
        intent.putExtra(EXTRA_SAML_LOGIN_USERNAME, username);
        intent.putExtra(EXTRA_SAML_LOGIN_TOKEN, token);
        BroadcastManager.sendLocalBroadcast(this, intent);
        finish();
    }

    /**
     * Returns "" when no organization is available, so the cookie lookup and the broadcast still
     * get a non-null id.
     */
    private String getOrgId() {
        if (getSamlServer() != null) {
            return getSamlServer().getIdentifier();
        }

        return "";
    }

    //endregion

    //region WebView Client

    private final WebViewClient _webViewClient = new CoreWebViewClient() {
        // Hides the overlay that launchUrl shows once a page finishes loading.
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            _loadingView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean ret;

            // The lowercased copy is used only for matching, while values are read from the
            // original url so that the token and username keep their case.
            String urlLower = url.toLowerCase(Locale.US);

            Uri uri = Uri.parse(urlLower);
            if (uri == null) {
                return false;
            }

            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null) {
                return false;//Watch out for invalid URIs.
            }

            IPEOrganization samlServer = getSamlServer();
            if (samlServer == null) {
                showMessageAndExit(getResources().getString(R.string.wp_login_saml_error_default));
                return true;
            }

            String rootUrl = scheme + "://" + host;
            if (SamlSessionManager.domainDidTryLogin(rootUrl) && urlLower.contains(SAML_CLOSING_PAGE)) {
                SamlSessionManager.removeDomainTriedLogin(rootUrl);
                showMessageAndExit(getResources().getString(R.string.wp_saml_logout_popup_message));
                SamlSessionManager.setIdpNameForSAMLSession(null);
                return true;
            }

            if (urlLower.contains(SHOW_MOBILE_SAML_PAGE_KEY)) {
                // Parses the original-case url; unregistered parameters must be allowed because
                // token, username and skipCache are never registered.
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
                sanitizer.setAllowUnregisteredParamaters(true);
                sanitizer.parseUrl(url);

                String token = sanitizer.getValue("token");
                String username = sanitizer.getValue("username");

                ret = false;

                // Only a non-blank token on the launch URL's host triggers login; otherwise ret
                // stays false and the page loads after the cookie cleanup below.
                if (!StringUtils.isNullOrWhiteSpace(token) && isSamlLoginHost(host)) {

                    boolean skipCache = false;
                    String skipCacheString = sanitizer.getValue("skipCache");
                    if (!StringUtils.isNullOrWhiteSpace(skipCacheString)) {
                        // Only the exact value "1" turns skipCache on.
                        skipCache = "1".equals(skipCacheString);
                    }
                    if (skipCache) {
                        String cleanDomainName = urlLower.substring(0, urlLower.indexOf(SHOW_MOBILE_SAML_PAGE_KEY));
                        SamlSessionManager.setLogoutDomainAndSkipCache(cleanDomainName);
                        SamlSessionManager.storeCookiesForDomainsToPersistentStorage(SAMLLoginActivity.this, _domainsToClearForSaml, samlServer);
                    }  else {
                        String cleanDomainName = urlLower.substring(0, urlLower.indexOf(SHOW_MOBILE_SAML_PAGE_KEY));
                        SamlSessionManager.cacheSamlCookies(SAMLLoginActivity.this, _domainsToClearForSaml, rootUrl, cleanDomainName, samlServer);
                    }

                    //Log in with the desired username / token
                    performLogin(username, token);
                    ret = true;
                }

                // Runs whether or not login happened; the bridge is looked up for each domain, and
                // the list is emptied even when no bridge is found.
                for (String domain : _domainsToClearForSaml) {
                    IMyChartRefComponentAPI cookieBridge = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                    if (cookieBridge != null) {
                        cookieBridge.clearCookiesInDomain(domain, true);
                    }
                }
                _domainsToClearForSaml.clear();

                return ret;
            } else if (!urlLower.startsWith("http://") && !urlLower.startsWith("https://")) {
                //This is a link that is NOT a http/https. (tel, mailto, market, ect... )
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets the handling app start in its own task; if no app handles the
                // scheme, startActivity throws and a toast is shown instead.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), com.brivitra.patientengagement.core.R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
                }
                return true; // Denotes that the WebView will not try to load this URL.
            } else {
                String errorMessage = getMessageForSamlError(url, urlLower);

                if (StringUtils.isNullOrWhiteSpace(errorMessage)) {
                    _domainsToClearForSaml.add(rootUrl + uri.getPath());
                    ret = false;//Don't touch it
                } else {
                    Uri loginUri = Uri.parse(url);
                    // samlLoggedIn on the launch host means login finished even though an error
                    // page is shown; with no token the cookies are cached, and with a token the
                    // token is stored and the cookies are persisted.
                    String loggedInPath = loginUri.getQueryParameter(SAML_LOGIN_COMPLETE_KEY);
                    if (!StringUtils.isNullOrWhiteSpace(loggedInPath) && isSamlLoginHost(host)) {
                        String token = loginUri.getQueryParameter(SAML_REDIRECT_AUTH_TOKEN);

                        String cleanDomainName;
                        if (urlLower.contains(SHOW_MOBILE_SAML_ERROR_PAGE)) {
                            cleanDomainName = urlLower.substring(0, urlLower.indexOf(SHOW_MOBILE_SAML_ERROR_PAGE));
                        } else {
                            cleanDomainName = rootUrl;
                        }
                        //We are done.  Clean up the WebView
                        if (StringUtils.isNullOrWhiteSpace(token)) {
                            SamlSessionManager.cacheSamlCookies(SAMLLoginActivity.this, _domainsToClearForSaml, rootUrl, cleanDomainName, samlServer);
                        } else {
                            SamlSessionManager.setLogoutDomainAndSkipCache(cleanDomainName);
                            SamlSessionManager.setSamlToken(token);
                            SamlSessionManager.storeCookiesForDomainsToPersistentStorage(SAMLLoginActivity.this, _domainsToClearForSaml, samlServer);
                        }
                    }
                    //This page is an error page.  De-serialize the error and then clean up
                    exitSamlWorkflow(webView, isSamlLoginHost(host) ? loggedInPath : null);
                    // The exitSamlWorkflow call above saves the IdP name only for the launch host;
                    // the alert then finishes the activity when OK is tapped.
                    showMessageAndExit(errorMessage);
                    ret = true;
                }
            }

            return ret;
        }
    };

    //endregion

    private boolean isSamlLoginHost(String host) {
        // False when the host or the launch URL is missing; otherwise the hosts are compared
        // ignoring case.
        String samlUrl = getIntent().getStringExtra(SAML_URL_KEY);
        if (host == null || StringUtils.isNullOrWhiteSpace(samlUrl)) {
            return false;
        }
        String samlHost = Uri.parse(samlUrl).getHost();
        return samlHost != null && samlHost.equalsIgnoreCase(host);
    }

    /**
     * Clears cookies for each recorded domain, steps the WebView back to its first history entry,
     * and saves a non-blank IdP name as the session's IdP.
     */
    private void exitSamlWorkflow(WebView webView, String idpName) {

        //Clear ALL cookies in ALL domains the saml flow touched.
        for (String domain : _domainsToClearForSaml) {
            IMyChartRefComponentAPI cookieBridge = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (cookieBridge != null) {
                cookieBridge.clearCookiesInDomain(domain, true);
            }
        }
        _domainsToClearForSaml.clear();

        //Clear the history stack because we are done with this.
        int currentIndex = webView.copyBackForwardList().getCurrentIndex();
        // Example: current index 3 gives a step of -3, which lands on entry 0.
        webView.goBackOrForward(-currentIndex);

        //Save the IDP name for the SAML session.
        if (!StringUtils.isNullOrWhiteSpace(idpName)) {
            SamlSessionManager.setIdpNameForSAMLSession(idpName);
        }
    }

    private void showMessageAndExit(String message) {
        // The WebView is hidden behind the alert; the activity stays open until OK is tapped.
        _webView.setVisibility(View.GONE);
        final AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(getBaseContext(), (IPETheme) null, (CharSequence) null, (CharSequence) message, Boolean.FALSE);
        alert.addOKButton(this, (dialogInterface, which) -> finish());
        alert.show(getSupportFragmentManager(), null);
    }

    private String getMessageForSamlError(String url, String urlLower) {
        // A page with no error key yields "", which the caller treats as an ordinary page.
        String messageKey = getKeyForSamlError(urlLower);
        String msg = "";
        if (!StringUtils.isNullOrWhiteSpace(messageKey)) {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            sanitizer.setAllowUnregisteredParamaters(true);
            UrlQuerySanitizer.ValueSanitizer valueSanitizer = UrlQuerySanitizer.getSpaceLegal();
            // The message parameter is registered with the space-legal sanitizer so that spaces in
            // the text are kept.
            sanitizer.registerParameter(messageKey, valueSanitizer);
            sanitizer.parseUrl(url);
            String statusTypeString = sanitizer.getValue("status");
            if (StringUtils.isNullOrWhiteSpace(statusTypeString)) {
                msg = sanitizer.getValue(messageKey);
            } else {

                SamlError en;
                try {
                    // valueOf needs the exact enum name, so any other status, for example "abc",
                    // becomes UNKNOWN_ERROR; the samlLoggedIn value is shown as the code.
                    en = SamlError.valueOf(statusTypeString);
                } catch (Exception ex) {
                    en = SamlError.UNKNOWN_ERROR;
                }

                Uri uri = Uri.parse(url);
                msg = en.getErrorMessageWithCode(this, uri.getQueryParameter(SAML_LOGIN_COMPLETE_KEY));
            }
        }
        return msg;
    }

    private String getKeyForSamlError(String urlLower) {
        // The "/default.asp" pages carry their text in "msg" and the mobile error page carries it
        // in "message"; any other URL is not an error page.
        if (urlLower.contains("/default.asp")) {
            return "msg";
        }
        if (urlLower.contains(SHOW_MOBILE_SAML_ERROR_PAGE_KEY)) {
            return "message";
        }
        return null;
    }

}
