/*
 * Every page change of the web view passes through the client's shouldOverrideUrlLoading, which
 * sorts the URL in a fixed order: unparseable URLs are left to load; a missing organization ends
 * the login; a logout page on a domain that already tried to log in, a mobile login page carrying
 * a token from the launch host, non-web schemes, and error pages are each taken over; anything
 * else is reported as a step on the way and loaded. The organization is read from the intent once
 * and cached, and page permission requests hand their handler to the launcher's callback through a
 * shared field.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.utilities.SamlError
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.permissions.WebkitPermissionRequestHandler
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webview.CoreWebViewClient
import java.util.Locale

/**
 * Runs a single sign-on login (SAML or OpenID Connect) of an organization in a web view. When the
 * server's mobile login page hands back a username and token, they are broadcast as
 * [ACTION_SSO_LOGIN] for the login screen to log in with, and the activity closes. Subclasses hook
 * into each kind of page the login passes through.
 */
open class SSOLoginActivity : PreloginActivity() {

    private lateinit var webView: WebView

    private lateinit var loadingView: View

    /**
     * Holds the handler for the latest page permission request so the launcher's callback can
     * finish it; a newer request replaces an older one.
     */
    private var webkitPermissionInstance: WebkitPermissionRequestHandler? = null

    private lateinit var resultLauncher: ActivityResultLauncher<Array<String>>

    /**
     * Stays null when the intent has no parcelled organization, so the getter looks in the intent
     * again on every read.
     */
    private var cachedOrganization: IPEOrganization? = null

    /**
     * The organization logging in, passed in the intent when it can be parcelled.
     */
    protected val organization: IPEOrganization?
        get() {
            cachedOrganization?.let { return it }
            // The as? cast gives null instead of throwing when the extra holds some other
            // Parcelable.
            @Suppress("DEPRECATION")
            cachedOrganization = intent?.getParcelableExtra<Parcelable>(ORG_KEY) as? IPEOrganization
            return cachedOrganization
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate because a launcher must be registered before the activity starts;
        // the callback only forwards to whichever handler is stored at that moment.
        resultLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            webkitPermissionInstance?.handleResult()
        }

        setContentView(R.layout.wp_sso_login_activity)
        webView = findViewById(R.id.wp_webview)
        loadingView = findViewById(R.id.wp_loading_view)

        // The default color is used both when the intent is null and when it lacks the extra.
        val defaultColor = resources.getColor(R.color.wp_DefaultLoginStatusBarTint, theme)
        setStatusBarColor(intent?.getIntExtra(STATUS_BAR_KEY, defaultColor) ?: defaultColor)

        // Runs after the views are found, since it shows the loading view and may start loading
        // right away.
        setUpWebView()
    }

    fun getWebView(): WebView = webView

    /**
     * @return the URL the login starts at, or null to start nowhere.
     */
    protected open fun getLaunchUrl(): String? = intent?.getStringExtra(LAUNCH_URL_KEY)

    /**
     * Called when the server's logout page is reached for a domain a login was tried on.
     */
    protected open fun onHandleMyChartBye(domain: String) {
        showMessageAndExit(resources.getString(R.string.wp_saml_logout_popup_message))
    }

    /**
     * Called for each page the login passes through on its way.
     */
    protected open fun onHandleMidPath(path: String) {
    }

    /**
     * Called when the server's mobile login page hands back the credentials to log in with.
     */
    protected open fun onHandleReceivedCreds(url: String, domain: String, sanitizer: UrlQuerySanitizer) {
        // The token may be null here; the username and organization ID fall back to empty strings.
        val token = sanitizer.getValue("token")
        val username = sanitizer.getValue("username") ?: ""
        val intent = Intent(ACTION_SSO_LOGIN)
        intent.putExtra(EXTRA_SSO_LOGIN_ORG_ID, organization?.identifier ?: "")
        intent.putExtra(EXTRA_SSO_LOGIN_USERNAME, username)
        intent.putExtra(EXTRA_SSO_LOGIN_TOKEN, token)
        BroadcastManager.sendLocalBroadcast(this, intent)
        // Closes only after the broadcast is sent, so the login screen receives the credentials.
        finish()
    }

    /**
     * Called when the login ends on an error page; shows its message and closes.
     */
    protected open fun onHandleSsoError(url: String, domain: String) {
        // The lowercased copy is used only for matching; parameter values are read from the
        // original URL so their case is kept.
        showMessageAndExit(getMessageForSsoError(url, url.lowercase(Locale.US)))
    }

    protected fun showMessageAndExit(message: String) {
        // The web view is hidden behind the alert, and its OK button closes the activity.
        webView.visibility = View.GONE
        val alert = AlertUtil.makeAlertFragment(baseContext, null as IPETheme?, null, message, false)
        alert.addOKButton(this) { _, _ -> finish() }
        alert.show(supportFragmentManager, null)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setUpWebView() {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // Each page is fetched from the network rather than the cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings.domStorageEnabled = true

        webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                webkitPermissionInstance = PermissionUtil.handleWebkitPermissionRequest(this@SSOLoginActivity, request, resultLauncher)
            }
        }
        // The client is a property initialized at construction, so it already exists when onCreate
        // gets here.
        webView.webViewClient = webViewClient

        // With no launch URL nothing loads and the loading view stays hidden.
        val launchUrl = getLaunchUrl() ?: return
        loadingView.visibility = View.VISIBLE
        webView.loadUrl(launchUrl)
    }

    private val webViewClient = object : CoreWebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            loadingView.visibility = View.GONE
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Matching uses a lowercased URL, so the scheme, host and path checks ignore case.
            val urlLower = url.lowercase(Locale.US)
            val uri = Uri.parse(urlLower)
            // Watch out for invalid URIs.
            val scheme = uri.scheme ?: return false
            val host = uri.host ?: return false

            // This runs before the other checks, so without an organization every URL with a
            // scheme and host, even a logout page, ends in the default error.
            if (organization == null) {
                showMessageAndExit(resources.getString(R.string.wp_login_saml_error_default))
                return true
            }

            val rootUrl = "$scheme://$host"
            if (SamlSessionManager.domainDidTryLogin(rootUrl) && urlLower.contains(CLOSING_PAGE)) {
                onHandleMyChartBye(rootUrl)
                return true
            }

            // A login page without a token, or one from another host, returns false so the web
            // view loads it like any other page.
            if (urlLower.contains(SHOW_MOBILE_LOGIN_PAGE_KEY)) {
                val sanitizer = UrlQuerySanitizer()
                sanitizer.allowUnregisteredParamaters = true
                sanitizer.parseUrl(url)
                // Credentials count only when they come from the host the login was started on.
                if (!StringUtils.isNullOrWhiteSpace(sanitizer.getValue("token")) && isLoginHost(host)) {
                    onHandleReceivedCreds(url, rootUrl, sanitizer)
                    return true
                }
                return false
            }

            // Non-web schemes are handed to other apps through the system, and a toast reports
            // when none can open the URL.
            if (!urlLower.startsWith("http://") && !urlLower.startsWith("https://")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(baseContext, com.brivitra.patientengagement.core.R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show()
                }
                // Denotes that the WebView will not try to load this URL.
                return true
            }

            // An empty message means the URL is not an error page, so it counts as a step on the
            // way, reported without its query; an error page whose message comes out empty is
            // treated the same way.
            if (StringUtils.isNullOrWhiteSpace(getMessageForSsoError(url, urlLower))) {
                onHandleMidPath(rootUrl + uri.path)
                return false
            }
            onHandleSsoError(url, rootUrl)
            return true
        }
    }

    /**
     * Reads the launch URL from the intent directly, not through getLaunchUrl(), so an override of
     * that method does not change which host counts; with no launch URL no host counts.
     */
    protected fun isLoginHost(host: String): Boolean {
        val launchUrl = intent?.getStringExtra(LAUNCH_URL_KEY)
        if (StringUtils.isNullOrWhiteSpace(launchUrl)) {
            return false
        }
        return Uri.parse(launchUrl).host?.equals(host, true) ?: false
    }

    /**
     * @return the message of an error page, or an empty string when the URL is not one.
     */
    private fun getMessageForSsoError(url: String, urlLower: String): String {
        // The two kinds of error page keep their text under different parameter names, and the
        // second kind matches only when the page path is followed by a query.
        val messageKey = when {
            urlLower.contains("/default.asp") -> "msg"
            urlLower.contains("$SHOW_MOBILE_ERROR_PAGE?") -> "message"
            else -> return ""
        }
        val sanitizer = UrlQuerySanitizer()
        sanitizer.allowUnregisteredParamaters = true
        // Registering the message key with the space-legal sanitizer lets spaces in the message
        // survive parsing.
        sanitizer.registerParameter(messageKey, UrlQuerySanitizer.getSpaceLegal())
        sanitizer.parseUrl(url)
        val statusTypeString = sanitizer.getValue("status")
        // Without a status the page's own message is shown as it stands.
        if (StringUtils.isNullOrWhiteSpace(statusTypeString)) {
            return sanitizer.getValue(messageKey) ?: ""
        }
        // valueOf matches enum names exactly, so any status that is not a SamlError name, case
        // included, becomes UNKNOWN_ERROR.
        val error = try {
            SamlError.valueOf(statusTypeString)
        } catch (e: Exception) {
            SamlError.UNKNOWN_ERROR
        }
        return error.getErrorMessageWithCode(this, Uri.parse(url).getQueryParameter(LOGIN_COMPLETE_KEY)) ?: ""
    }

    companion object {
        /**
         * The login screen listens for this action and logs in with the three extras below.
         */
        const val ACTION_SSO_LOGIN = "com.brivitra.patientengagement.authentication.broadcast.SSOLoginActivity#ACTION_SSO_LOGIN"
        const val EXTRA_SSO_LOGIN_ORG_ID = "SSOLoginActivity#EXTRA_SSO_LOGIN_ORG_ID"
        const val EXTRA_SSO_LOGIN_USERNAME = "SSOLoginActivity#EXTRA_SSO_LOGIN_USERNAME"
        const val EXTRA_SSO_LOGIN_TOKEN = "SSOLoginActivity#EXTRA_SSO_LOGIN_TOKEN"

        private const val LAUNCH_URL_KEY = "LAUNCH_URL_KEY"
        private const val ORG_KEY = "ORG_KEY"
        private const val STATUS_BAR_KEY = "STATUS_BAR_KEY"

        private const val LOGIN_COMPLETE_KEY = "samlLoggedIn"
        private const val CLOSING_PAGE = "/bye.asp"
        private const val SHOW_MOBILE_LOGIN_PAGE_KEY = "/authentication/saml/showmobileloginpage"
        private const val SHOW_MOBILE_ERROR_PAGE = "/authentication/saml/showmobileerrorpage"

        /**
         * @return the intent for launching the login web view at the given URL
         */
        @JvmStatic
        fun getIntent(context: Context?, launchUrl: String?, organization: IPEOrganization?, statusBarColor: Int): Intent {
            return Intent(context, SSOLoginActivity::class.java).apply {
                putExtra(LAUNCH_URL_KEY, launchUrl)
                putExtra(STATUS_BAR_KEY, statusBarColor)
                // An organization that is not Parcelable is left out, and then the activity's
                // first navigation ends in the default error.
                if (organization is Parcelable) {
                    putExtra(ORG_KEY, organization as Parcelable)
                }
            }
        }

        /**
         * @return true if the URI starts an OpenID Connect login inside the app
         */
        @JvmStatic
        fun isUriForInternalOidcLogin(uriString: String?): Boolean {
            // True only when the host is "oidcinternal" and the "oidcurl" parameter contains
            // "/openid"; the host and the parameter name are matched ignoring case, and the value
            // is lowercased before the check.
            if (StringUtils.isNullOrWhiteSpace(uriString)) {
                return false
            }
            val uri = Uri.parse(uriString)
            if (!uri.host.equals("oidcinternal", true)) {
                return false
            }
            // The parameter name is looked up among the names the URI has, so "oidcUrl" and
            // "OIDCURL" both match.
            val oidcUrl = uri.queryParameterNames.firstOrNull { it.equals("oidcurl", true) }?.let { uri.getQueryParameter(it) }
            return oidcUrl?.lowercase(Locale.ROOT)?.contains("/openid") ?: false
        }
    }
}
