package com.brivitra.patientengagement.authentication.login.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Parcelable
import android.webkit.CookieManager
import android.webkit.WebView
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.getQueryParameterIgnoreCase
import java.util.Locale

class SamlLoginActivity : SSOLoginActivity() {

    /**
     * Filled by mid-path redirects and emptied after credentials arrive or the workflow exits, so
     * it only holds domains of the login in progress.
     */
    private val domainsToClearForSaml : MutableList<String> = ArrayList<String>(1)

    override fun getLaunchUrl(): String? {

        val launchUrl = intent.getStringExtra("LAUNCH_URL_KEY") ?: return null
        val samlToken = SamlSessionManager.getSamlToken()

        //If the SAML login has already been logged into on this app's process using the same idp,
        //don't try to log in again.
        if(isSamlLoginUrlAlreadyLoggedIn(launchUrl)) {
            // A blank or missing token leaves the launch URL unchanged; no cookies are cleared on
            // this path, so the existing session is reused.
            return samlToken?.takeIf { it.isNotBlank() }?.let { token ->
                WebUtil.addQueryParamToUrl(launchUrl, "samlToken", token)
            } ?: launchUrl
        }

        //Have the WebView clear out the existing cookies so the new ones can be injected.
        val uri = Uri.parse(launchUrl)
        // Clearing must come before injection; otherwise stale cookies from another session would
        // sit beside the cached SAML ones.
        clearAndInjectSamlLoginCookies()
        SamlSessionManager.addDomainTriedLogin(uri.scheme + "://" + uri.host)

        return launchUrl
    }

    private fun clearAndInjectSamlLoginCookies() {
        // Passing null skips the completion callback; flush then writes the cleared store before
        // new cookies are set.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()

        //Then inject any cookies cached from the persistent data calls.
        val organizationId = organization?.identifier
        val cookiesToInject = SamlSessionManager.getStoredCookiesForSAML(this, organizationId)
        val organization = organization
        // With no organization there is no cookie domain, so cached cookies are dropped even when
        // some were stored.
        if(cookiesToInject.isNotEmpty() && organization != null) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            val cookieDomain = organization.samlLoginDomainToUseForCookiesToPersist
            cookiesToInject.forEach { decodedCookie -> cookieManager.setCookie(cookieDomain, decodedCookie) }
            cookieManager.flush()
        }
    }

    /**
     * Logout forgets the idp and token too, so the next getLaunchUrl does a full login instead of
     * reusing the session.
     */
    override fun onHandleMyChartBye(domain: String) {
        super.onHandleMyChartBye(domain)
        SamlSessionManager.removeDomainTriedLogin(domain)
        SamlSessionManager.setIdpNameForSAMLSession(null)
        SamlSessionManager.setSamlToken(null)
    }

    override fun onHandleMidPath(path: String) {
        super.onHandleMidPath(path)

        //these get cleared later, since login continues during mid path redirects.
        domainsToClearForSaml.add(path)
    }

    override fun onHandleReceivedCreds(
        url: String,
        domain: String,
        sanitizer: UrlQuerySanitizer,
    ) {
        super.onHandleReceivedCreds(url, domain, sanitizer)

        // Only "1", in any case, counts as set; a missing value means the cookies are cached
        // instead of persisted.
        val skipCache = sanitizer.getValue("skipCache")?.equals("1", true) ?: false
        if(skipCache) {
            // The prefix before the first "/authentication/saml/showmobileloginpage" becomes the
            // logout domain; matching is on the lowercased URL, so the stored domain is lowercase
            // too. If the marker is absent, indexOf gives -1 and substring throws.
            val logoutDomain = url.lowercase().substring(0, url.lowercase().indexOf("/authentication/saml/showmobileloginpage"))
            SamlSessionManager.setLogoutDomainAndSkipCache(logoutDomain)
            SamlSessionManager.storeCookiesForDomainsToPersistentStorage(this, this.domainsToClearForSaml, organization)
        } else {
            val logoutDomain = url.lowercase().substring(0, url.lowercase().indexOf("/authentication/saml/showmobileloginpage"))
            SamlSessionManager.cacheSamlCookies(this, this.domainsToClearForSaml, domain, logoutDomain, organization)
        }

        // Runs after the cookies are stored, since storing reads the same domain list this call
        // empties.
        clearCookiesInDomainsToClearForSaml()
    }

    override fun onHandleSsoError(url: String, domain: String) {
        super.onHandleSsoError(url, domain)
        val urlLwr = url.lowercase()

        //Check for a samlLoggedIn query parameter.  If this is available, that stores the idp key that was selected.
        val selectedOrganization = organization
        // Without an organization the cookies cannot be stored, so the user sees the default error
        // and the screen closes.
        if(selectedOrganization == null) {
            val errorMsg = resources.getString(R.string.wp_login_saml_error_default)
            showMessageAndExit(errorMsg)
            return
        }
        val uri = Uri.parse(url)
        val samlLoggedInQueryParam = uri.getQueryParameter("samlLoggedIn")?.takeIf { isLoginHost(uri.host ?: "") }
        // No samlLoggedIn value from the login host means the login did not finish; nothing is stored, but the
        // workflow still exits.
        if(!StringUtils.isNullOrWhiteSpace(samlLoggedInQueryParam)) {
            //A samlToken means the cookies are persisted; otherwise they are only cached.
            val tokenVal = uri.getQueryParameter("samlToken")
            // Falls back to the SSO domain when the error-page marker is absent, so the substring
            // cannot be given -1 here.
            val logoutDomain = if(urlLwr.contains("/authentication/saml/showmobileerrorpage")) urlLwr.substring(0, urlLwr.indexOf("/authentication/saml/showmobileerrorpage")) else domain
            if (!StringUtils.isNullOrWhiteSpace(tokenVal)) {
                SamlSessionManager.setLogoutDomainAndSkipCache(logoutDomain)
                SamlSessionManager.setSamlToken(tokenVal)
                SamlSessionManager.storeCookiesForDomainsToPersistentStorage(this, domainsToClearForSaml, selectedOrganization)
            } else {
                SamlSessionManager.cacheSamlCookies(this, domainsToClearForSaml, domain, logoutDomain, selectedOrganization)
            }
        }
        exitSamlWorkflow(getWebView(), samlLoggedInQueryParam)
    }

    private fun clearCookiesInDomainsToClearForSaml() {
        for (existingDomainToClear in domainsToClearForSaml) {
            refApi?.clearCookiesInDomain(existingDomainToClear, true)
        }
        domainsToClearForSaml.clear()
    }

    private fun exitSamlWorkflow(webView: WebView, idpName: String?) {
        clearCookiesInDomainsToClearForSaml()

        val wbf = webView.copyBackForwardList()
        // Steps back by the current index, which lands on the first history entry; an index of 0
        // leaves the page in place.
        webView.goBackOrForward(-wbf.currentIndex)

        //if a samlLoggedIn query parameter exists, the SAML workflow was successful.  Add that token flag.
        //If getLaunchUrl is called again, there is a check to see if a session is already in place using this idp key.
        if(!StringUtils.isNullOrWhiteSpace(idpName)) {
            // A blank idp name keeps any idp already recorded rather than clearing it.
            SamlSessionManager.setIdpNameForSAMLSession(idpName)
        }
    }

    companion object {
        private fun isUriForInternalSamlLogin(launchUri: String): Boolean {
            val uri = Uri.parse(launchUri).takeIf { isUriForInternalSaml(it) } ?: return false
            val samlLoginUrl = getSamlUrlFromUri(uri)?.lowercase(Locale.ROOT)?.takeIf { it.isNotBlank() } ?: return false
            return samlLoginUrl.contains("/authentication/saml/login")
        }

        @JvmStatic
        fun isUriForInternalSaml(uri: Uri?): Boolean {
            // A null uri gives a null host, and equals then returns false.
            return uri?.host.equals("saml", true)
        }

        @JvmStatic
        fun isUriForExternalSaml(url: String?): Boolean {
            return url?.takeIf { it.isNotBlank() }?.let { Uri.parse(it)?.host.equals("samlexternal", true) } ?: false
        }

        /**
         * @return True if the provided Uri is a SAML logout initialization Uri
         */
        @JvmStatic
        fun isUriForSamlLogout(url: String?): Boolean {
            val uri = url?.let { Uri.parse(it) }?.takeIf { isUriForInternalSaml(it) } ?: return false
            val samlUrlParam = getSamlUrlFromUri(uri)?.lowercase(Locale.ROOT)?.takeIf { it.isNotBlank() } ?: return false
            return samlUrlParam.contains("/authentication/saml/logout") || samlUrlParam.contains("/home/logout") || samlUrlParam.contains("/logout.ashx")
        }

        private fun isSamlLoginUrlAlreadyLoggedIn(url: String?): Boolean {
            //the idp should be a separate param by this point
            val idpLoginUsedInCurrentSession = SamlSessionManager.getIdpNameForSAMLSession()?.takeIf { !it.isBlank() } ?: return false
            val uri = url?.let { Uri.parse(it) } ?: return false
            val currentIdpKey = uri.getQueryParameterIgnoreCase(IdpKey)
            return currentIdpKey?.equals(idpLoginUsedInCurrentSession, true) ?: false
        }

        private fun getSamlUrlFromUri(uri: Uri): String? {
            return uri.getQueryParameterIgnoreCase("samlurl")
        }

        /**
         * @return the intent for launching the login web view with the given SAML launch URL
         */
        @JvmStatic
        fun getSamlIntent(context: Context?,
                                  launchUrl: String?,
                                  organization: IPEOrganization?,
                                  statusBarColor: Int): Intent {

            // The intent targets this subclass.
            return Intent(context, SamlLoginActivity::class.java).apply {
                putExtra("LAUNCH_URL_KEY", launchUrl)
                putExtra("STATUS_BAR_KEY", statusBarColor)
                // The organization is only attached when it can be parcelled; otherwise the extra
                // is left out.
                if (organization is Parcelable) {
                    putExtra("ORG_KEY", (organization as Parcelable?))
                }
            }

        }

        /**
         * @return true if this is a saml login and a session with its idp exists,
         * or a saml logout and no such session exists
         */
        @JvmStatic
        fun shouldHideSamlLoginMethod(loginMethod: LoginMethod): Boolean {
            // The SAML login URL is carried in the "samlurl" parameter, so the idp check reads
            // that inner URL rather than the outer one.
            if (isUriForInternalSamlLogin(loginMethod.uri) && isSamlLoginUrlAlreadyLoggedIn(getSamlUrlFromUri(Uri.parse(loginMethod.uri)))) {
                return true
            }

            // A logout entry is hidden when no session exists for the idp in its inner URL, so
            // logout is offered only while that idp is logged in.
            if (isUriForSamlLogout(loginMethod.uri) && !isSamlLoginUrlAlreadyLoggedIn(getSamlUrlFromUri(Uri.parse(loginMethod.uri)))) {
                return true
            }

            return false
        }

        //Query parameter that names the identity provider of a SAML login URL.
        private const val IdpKey = "idp"

    }
}
