/*
 * Tracks one login session so a later logout can end it in a hidden WebView, and saves chosen
 * login cookies per organization in shared preferences. Login code calls cacheSamlCookies or
 * setLogoutDomainAndSkipCache, and each replaces the static _instance. logoutOfSaml then uses a
 * one-shot jump logout URL if one is set, and otherwise the cached logout domain. The chosen path
 * loads a URL in a WebView and watches its navigations until a completion page appears or a
 * 10-second timeout passes. It then calls the listener at most once and destroys the WebView. The
 * jump URL state, the tried-login set and the identity provider name fallback are static, so they
 * outlive instance replacement.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps track of the SAML / OpenID session so it can be logged out, and persists selected
 * SAML login cookies per organization in shared preferences.
 */
public class SamlSessionManager {
    /**
     * Path suffix, compared against the lowercased path, that marks the end of an OpenID logout.
     */
    private static final String OPEN_ID_PAGE = "openid/postlogout";

    /**
     * Appended to _logoutDomain to form the page that starts a SAML logout.
     */
    private static final String HOME_LOGOUT_PATH = "/Home/Logout";
    private static final String ACTION_LOGOUT_VALUE = "logout";
    private static final String HOME_LOGIN_PAGE = "authentication/login";
    private static final String DEFAULT_PAGE = "default.asp";

    /**
     * One-shot logout URL: logoutOfSaml reads it, then clears it together with the external flag
     * before acting on it.
     */
    private static @Nullable String _jumpLogoutUrl = null;
    private static boolean _isJumpLogoutExternal = false;

    /**
     * Cookie header strings as returned by CookieManager.getCookie, keyed by the URL they were
     * read from, and replayed before a SAML logout.
     */
    private final Map<String, String> _domainCookies = new HashMap<>();

    private @Nullable WebView _webViewReference;
    private WeakReference<ISamlLogoutListener> _listener;
    /**
     * Bound to the main looper, so the timeout callback and WebView teardown run on the UI thread.
     */
    private @Nullable final Handler _handler = new Handler(Looper.getMainLooper());
    private final long TIMEOUT_DELAY = 10_000;
    /**
     * Kept in a field so that cleanupSamlTimeout can remove the exact same Runnable that was
     * posted.
     */
    private final Runnable onTimeoutCallback = () -> onSamlLogoutTimeout();
    /**
     * Static, so recorded domains survive when _instance is replaced.
     */
    private static final Set<String> domainTriedLogin = new HashSet<>();

    private String _logoutDomain;
    /**
     * Replaced on each cache call and set to null once a WebView logout reaches its completion
     * page, so the static methods check it for null.
     */
    private static SamlSessionManager _instance = new SamlSessionManager();
    /**
     * Blocks a second concurrent logout on this instance; fireListener resets it.
     */
    private boolean _isCurrentlyLoggingOut = false;
    private static String cachedIdpName;
    private String _idpName;
    private String cachedSamlToken;

    /**
     * When true, cookies are neither collected into the replay map nor replayed, but
     * hasSessionToClear still reports a session whenever a logout domain is set.
     */
    private boolean canSkipCache = false;

    private static final String SAML_SHARED_PREFS = "SAMLSession";
    public static final String SAML_LOGIN_PERSISTED_COOKIES_KEY = "PERSISTEDCOOKIESKEY";

    @FunctionalInterface
    public interface ISSOJumpListener {
        boolean isFullyLoggedOut(Uri currentUrl);
    }

    @FunctionalInterface
    public interface ISamlLogoutListener {
        public void onComplete();
    }

    private SamlSessionManager() {

    }

    /**
     * Ends a logout at most once per listener: the timeout is cancelled and the reference cleared
     * before onComplete runs, so a late timeout or redirect finds no listener. The busy flag and
     * the WebView are then released whether or not the listener was still reachable.
     */
    private void fireListener() {
        cleanupSamlTimeout();

        if (_listener != null) {
            ISamlLogoutListener listener = _listener.get();
            _listener = null;
            if (listener != null) {
                listener.onComplete();
            }
        }

        _isCurrentlyLoggingOut = false;
        releaseWebView();
    }

    /**
     * The field is cleared at once, so repeated calls destroy the view only once. stopLoading and
     * destroy are posted rather than run inline because this can be reached from inside the
     * WebView's own shouldOverrideUrlLoading.
     */
    private void releaseWebView() {
        final WebView webView = _webViewReference;
        if (webView == null) {
            return;
        }
        _webViewReference = null;
        _handler.post(() -> {
            webView.stopLoading();
            webView.destroy();
        });
    }

    private void cleanupSamlTimeout() {
        _handler.removeCallbacks(onTimeoutCallback);
    }

    private void onSamlLogoutTimeout() {
        fireListener();
    }

    /**
     * Example: with a domain set and the skip flag true, this returns true even with no cookies.
     * With a domain set, the skip flag false and no cached cookies, it returns false, and
     * logoutOfSaml completes at once.
     */
    public static boolean hasSessionToClear() {
        return _instance != null && !StringUtils.isNullOrWhiteSpace(_instance._logoutDomain) &&
                (_instance.canSkipCache || _instance._domainCookies.size() > 0);
    }

    /**
     * Replaces the current instance with a new one that logs out of the given domain without replaying cached cookies.
     * @param samlLogoutDomain The domain whose cookies should be cleared
     */
    public static void setLogoutDomainAndSkipCache(String samlLogoutDomain) {
        _instance = new SamlSessionManager();
        _instance._logoutDomain = samlLogoutDomain;
        _instance.canSkipCache = true;
    }

    /**
     * Starts a fresh instance, records the cookies of each listed domain (also saving the
     * configured ones to preferences), then adds the base domain's cookies and the logout domain.
     * The instance is created first because the storage step writes into _instance.
     */
    public static void cacheSamlCookies(Context context, List<String> domainsWithCookies, String baseDomain, String samlLogoutDomain, IPEOrganization organization) {
        _instance = new SamlSessionManager();
        CookieManager cookieManager = CookieManager.getInstance();
        _instance._domainCookies.clear();

        storeCookiesForDomainsToPersistentStorage(context, domainsWithCookies, organization);

        // The base domain entry is stored only when getCookie returned a value, so replay can split it.
        String baseCookies = cookieManager.getCookie(baseDomain);
        if (baseCookies != null) {
            _instance._domainCookies.put(baseDomain, baseCookies);
        }

        _instance._logoutDomain = samlLogoutDomain;
    }

    /**
     * Ignored while no instance exists, and the token is lost whenever the instance is replaced or
     * set to null.
     */
    public static void setSamlToken(String samlToken) {
        if (_instance == null) {
            return;
        }
        _instance.cachedSamlToken = samlToken;
    }

    public static String getSamlToken() {
        if (_instance == null) {
            return null;
        }
        return _instance.cachedSamlToken;
    }

    /**
     * The static copy is what getIdpNameForSAMLSession returns when there is no instance.
     */
    public static void setIdpNameForSAMLSession(String idpName) {
        cachedIdpName = idpName;
        if (_instance == null) {
            return;
        }
        _instance.setIdpName(idpName);
    }

    /**
     * When an instance exists, its own name is returned even if null, for example on an instance
     * created after the last set call. The static copy is used only when _instance is null.
     */
    public static String getIdpNameForSAMLSession() {
        if(_instance == null) {
            return cachedIdpName;
        }
        return _instance.getIdpName();
    }

    private String getIdpName() {
        return _idpName;
    }

    private void setIdpName(String idpName){
        _idpName = idpName;
    }

    public static boolean isJumpLogoutExternal() {
        return _isJumpLogoutExternal;
    }

    public static String getJumpLogoutUrl() {
        return _jumpLogoutUrl;
    }

    public static void setJumpLogoutUrl(String jumpLogout) {
        _jumpLogoutUrl = jumpLogout;
    }

    public static void clearJumpLogoutUrl() {
        _jumpLogoutUrl = null;
        _isJumpLogoutExternal = false;
    }

    public static void cacheExternalLogoutUrl(String browserUrl) {
        String browserUrlLowered = browserUrl.toLowerCase();
        int index = browserUrlLowered.indexOf("/authentication/saml/login");
        String baseUrl = browserUrlLowered.substring(0, index);
        String openIdUrl = baseUrl + "/Authentication/Saml/Logout";
        _jumpLogoutUrl = openIdUrl;
        _isJumpLogoutExternal = true;
    }

    public static void markJumpLogoutExternal(boolean isJumpLogoutExternal) {
        _isJumpLogoutExternal = isJumpLogoutExternal;
    }

    public static void addDomainTriedLogin(String domain){
        domainTriedLogin.add(domain);
    }

    public static void removeDomainTriedLogin(String domain){
        domainTriedLogin.remove(domain);
    }

    public static boolean domainDidTryLogin(String domain){
        return domainTriedLogin.contains(domain);
    }

    /**
     * The listener must be non-null, because several branches call it directly. The jump URL and
     * its flag are read and then cleared, so each jump URL serves a single call.
     */
    public static void logoutOfSaml(final Context context,
                                    final boolean triggeredBySelfLogout,
                                    final ISamlLogoutListener listener) {
        String jumpLogoutUrl = getJumpLogoutUrl();
        boolean isJumpLogoutUrlEmpty = StringUtils.isNullOrWhiteSpace(jumpLogoutUrl);
        boolean isJumpLogoutExternal = isJumpLogoutExternal();
        clearJumpLogoutUrl();
        if (!isJumpLogoutUrlEmpty) {
            // A self-triggered logout with a jump URL completes at once without loading that URL.
            if (triggeredBySelfLogout) {
                listener.onComplete();
            } else {
                if (isJumpLogoutExternal) {
                    // The context must be an Activity here, and the listener is called right after
                    // the browser launches, without waiting for the page.
                    WebUtil.launchBrowser((Activity) context, jumpLogoutUrl);
                    listener.onComplete();
                } else {
                    logoutOfOpenIdSession(context, jumpLogoutUrl, listener);
                }
            }
        } else if (hasSessionToClear()) {
            logoutOfSamlSession(context, listener);
        } else{
            listener.onComplete();
        }
    }

    /**
     * With no instance, or with a logout already running, the listener completes immediately
     * instead of a second WebView being started.
     */
    private static void logoutOfSamlSession(final Context context, final ISamlLogoutListener listener) {
        if (_instance != null && !_instance._isCurrentlyLoggingOut) {
            _instance._isCurrentlyLoggingOut = true;
            _instance.logoutOfSamlSessionInstance(context, listener);
        } else {
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    /**
     * Same guard as logoutOfSamlSession, applied to the OpenID jump URL.
     */
    private static void logoutOfOpenIdSession(final Context context, final String jumpLogoutUrl, final ISamlLogoutListener listener) {
        if (_instance != null && !_instance._isCurrentlyLoggingOut) {
            _instance._isCurrentlyLoggingOut = true;
            _instance.logoutOfOpenIdSessionInstance(context, jumpLogoutUrl, listener);
        } else {
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    private void logoutOfOpenIdSessionInstance(final Context context, final String jumpLogoutUrl, final ISamlLogoutListener listener) {
        logoutOfSSOInstance(context, jumpLogoutUrl, currentUrl -> isOpenIdLogout(currentUrl), listener);
    }

    /**
     * Example: /App/OpenId/PostLogout lowercases to a path ending in openid/postlogout, so this
     * returns true.
     */
    private static boolean isOpenIdLogout(Uri currentUrl) {
        String path = currentUrl.getPath();
        if (path == null) {
            return false;
        }

        return path.toLowerCase().endsWith(OPEN_ID_PAGE);
    }

    /**
     * Example: .../default.asp?action=LOGOUT has last segment default.asp and action LOGOUT, and
     * both match ignoring case, so this returns true. A missing action parameter yields null and
     * false.
     */
    private static boolean isDefaultLogout(Uri currentUrl) {
        String lastPathSegment = currentUrl.getLastPathSegment();
        if (StringUtils.isNullOrWhiteSpace(lastPathSegment)) {
            return false;
        }
        String action = currentUrl.getQueryParameter("action");

        return lastPathSegment.equalsIgnoreCase(DEFAULT_PAGE)
                && ACTION_LOGOUT_VALUE.equalsIgnoreCase(action);
    }

    private static boolean isAuthenticationLogin(Uri currentUrl) {
        String path = currentUrl.getPath();
        if (path == null) {
            return false;
        }

        return path.toLowerCase().endsWith(HOME_LOGIN_PAGE);
    }

    /**
     * Either the default.asp logout page or a path ending in authentication/login ends a SAML
     * logout.
     */
    private static boolean isFullyLoggedOut(Uri currentUrl) {
        return isDefaultLogout(currentUrl) || isAuthenticationLogin(currentUrl);
    }

    private void logoutOfSamlSessionInstance(final Context context, final ISamlLogoutListener listener) {
        // A blank domain completes the listener at once, with no timeout and no WebView.
        if (StringUtils.isNullOrWhiteSpace(_logoutDomain)) {
            listener.onComplete();
            return;
        }

        /*Replay the cached cookies unless the cache is being skipped.*/
        if (!canSkipCache) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Each stored header such as "a=1; b=2" splits on semicolons into "a=1" and " b=2",
            // and each pair is set for its URL so that the logout request carries the session
            // cookies.
            for (String baseURLString : _domainCookies.keySet()) {
                String cookiesForBaseURL = _domainCookies.get(baseURLString);
                String[] splitCookies = cookiesForBaseURL.split(";");
                for (String cookie : splitCookies) {
                    cookieManager.setCookie(baseURLString, cookie);
                }
            }
        }

        logoutOfSSOInstance(context, _logoutDomain + HOME_LOGOUT_PATH, SamlSessionManager::isFullyLoggedOut, listener);
    }

    /**
     * Passing null makes the token and name getters fall back, and makes later SAML and OpenID
     * logouts complete immediately until a cache call creates an instance again.
     */
    public static void setInstance(SamlSessionManager instance) {
        _instance = instance;
    }

    private void logoutOfSSOInstance(final Context context, final @Nullable String SSORedirect,
                                     final ISSOJumpListener isFullyLoggedOutCallback, final ISamlLogoutListener listener) {
        // The timeout starts only when a listener is given. A blank redirect then fires the
        // listener at once.
        if (listener != null) {
            _listener = new WeakReference<>(listener);
            _handler.postDelayed(onTimeoutCallback, TIMEOUT_DELAY);
        }

        if (StringUtils.isNullOrWhiteSpace(SSORedirect)) {
            fireListener();
            return;
        }

        _webViewReference = new WebView(context);
        WebSettings webSettings = _webViewReference.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // No cache is used, so each logout page is fetched from the server.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webViewReference.setWebChromeClient(new WebChromeClient());
        _webViewReference.setWebViewClient(new CoreWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each navigation is tested with the callback chosen by the caller. On a match,
                // this WebView's own manager fires its listener even if _instance was replaced,
                // and only then is the static instance cleared; the navigation itself still goes
                // through the superclass.
                if (isFullyLoggedOutCallback.isFullyLoggedOut(request.getUrl())) {
                    notifyLogoutComplete(SamlSessionManager.this);
                    setInstance(null);
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        WebView webView =_webViewReference;
        // Notifies the instrumentation callbacks of the load before loadUrl runs.
        InstrumentationCallbacks.loadUrlCalled(webView);
        webView.loadUrl(SSORedirect);
    }

    public static void notifyLogoutComplete(SamlSessionManager self) {
        self.fireListener();
    }

    /**
     * Returns null when the organization has no login domain, when the URL's host differs from
     * that domain ignoring case, or when no cookie names are configured. Otherwise it returns the
     * matching pairs, which may be none. Example: cookies "A=1; B=2" with configured name B give
     * ["B=2"].
     */
    public static ArrayList<String> getCookiesToPersist(IPEOrganization org, String url, String cookies) {
        // Only cookies from the configured SAML login domain are persisted.
        String samlLoginDomain = org.getSamlLoginDomainToUseForCookiesToPersist();
        if (StringUtils.isNullOrWhiteSpace(samlLoginDomain)) {
            return null;
        }

        // URI.create throws IllegalArgumentException for a string that is not a valid URI.
        String host = URI.create(url).getHost();
        if (!StringUtils.isEqualIgnoreCase(host, samlLoginDomain)) {
            return null;
        }

        List<String> cookiesToPersistFromConfig = org.getSamlLoginCookiesToPersist();
        if (cookiesToPersistFromConfig == null || cookiesToPersistFromConfig.isEmpty()) {
            return null;
        }

        ArrayList<String> result = new ArrayList<>();
        String[] cookiePairArray = cookies.split(";");

        for (String cookie : cookiePairArray) {
            // The name is the text before the first '=', trimmed, so " B=2" yields B.
            String cookieName = cookie.split("=")[0].trim();
            if (cookiesToPersistFromConfig.contains(cookieName)) {
                result.add(cookie.trim()); // storing them trimmed so they are ready to use later.
            }
        }

        return result;
    }

    /**
     * The organization's stored set is removed and committed first, so a login with no persistable
     * cookies leaves nothing behind. Domains without cookies are skipped, and _instance must be
     * non-null here.
     */
    public static void storeCookiesForDomainsToPersistentStorage(Context context, List<String> domainsWithCookies, IPEOrganization organization) {
        CookieManager cookieManager = CookieManager.getInstance();

        SharedPreferences sharedPreferences = context.getSharedPreferences(SAML_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(organization.getIdentifier() + SAML_LOGIN_PERSISTED_COOKIES_KEY);
        editor.commit();

        for (String domain : domainsWithCookies) {
            String cookies = cookieManager.getCookie(domain);
            if (cookies == null) {
                continue;
            }

            // Cookies enter the in-memory replay map only when the cache is not skipped.
            if (!_instance.canSkipCache) {
                _instance._domainCookies.put(domain, cookies);
            }

            IAuthenticationComponentHostingApplication.getInstance();
            storeCookiesForDomainToPersistentStorage(context, organization, domain, cookies);
        }
    }

    /**
     * Each write replaces the whole set under the organization's key, so when several domains
     * yield cookies, the last one processed is what remains.
     */
    private static void storeCookiesForDomainToPersistentStorage(Context context, IPEOrganization organization, String domain, String cookies) {
        ArrayList<String> cookiesToPersist = getCookiesToPersist(organization, domain, cookies);
        if (cookiesToPersist == null || cookiesToPersist.size() <= 0) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SAML_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(organization.getIdentifier() + SAML_LOGIN_PERSISTED_COOKIES_KEY, new HashSet<>(cookiesToPersist));
        editor.commit();
    }

    /**
     * Returns a new set for the organization, empty when nothing is stored. Copying keeps callers
     * from changing the set that SharedPreferences holds.
     */
    public static Set<String> getStoredCookiesForSAML(Context context, String organizationIdentifier) {
        SharedPreferences prefs = context.getSharedPreferences(
                SAML_SHARED_PREFS,
                Context.MODE_PRIVATE);

        String key = organizationIdentifier + SAML_LOGIN_PERSISTED_COOKIES_KEY;
        Set<String> samlCookiesToReplay = prefs.getStringSet(key, new HashSet<>());

        if (samlCookiesToReplay instanceof HashSet) {
            return new HashSet<>(samlCookiesToReplay);
        }

        return new HashSet<>();
    }
}
