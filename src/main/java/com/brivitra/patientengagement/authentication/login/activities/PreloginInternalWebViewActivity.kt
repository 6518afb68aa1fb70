/*
 * Shows a web page or an HTML string inside a web view fragment, in an activity themed from a
 * LoginTheme. The companion builders pack the URL or HTML, allowed hosts, theme, organization
 * details and flags into intent extras. Lazy properties read those extras back on first use.
 * onCreate reuses a restored fragment or creates one from them, then tints the action bar and
 * system bars. The options menu adds a close item that finishes the activity.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.UiUtil

class PreloginInternalWebViewActivity : PreloginActivity() {

    companion object {
        private const val IS_PRELOGIN_EXTENSIBILITY = "IS_PRELOGIN_EXTENSIBILITY_KEY"
        private const val HTML_CONTENT_KEY = "HTML_CONTENT_KEY"
        private const val URL_KEY = "URL_KEY"
        private const val IS_ROOT_WEB_VIEW_KEY = "IS_ROOT_WEB_VIEW_KEY"
        private const val ORG_ID_KEY = "ORG_ID_KEY"
        private const val ORG_NAME_KEY = "ORG_NAME_KEY"
        private const val LOGIN_THEME_KEY = "LOGIN_THEME_KEY"
        private const val ALLOWED_HOSTS_KEY = "ALLOWED_HOSTS_KEY"
        const val DOWNLOAD_MANAGER_URI_KEY = "DOWNLOAD_MANAGER_URI_KEY"

        @JvmStatic
        @JvmOverloads
        fun getWebViewIntent(
            context: Context?,
            url: String?,
            allowedHosts: Array<String?>?,
            isPreloginExtensibility: Boolean,
            orgId: String?,
            loginTheme: LoginTheme,
            downloadManagerUri: Uri? = null,
            isRootWebView: Boolean = true
        ): Intent = Intent(context, PreloginInternalWebViewActivity::class.java)
            .putExtra(URL_KEY, url)
            .putExtra(ORG_ID_KEY, orgId)
            .putExtra(IS_PRELOGIN_EXTENSIBILITY, isPreloginExtensibility)
            .putExtra(
                ALLOWED_HOSTS_KEY,
                allowedHosts?.plus(url) ?: arrayOf(url)
            )
            .putExtra(LOGIN_THEME_KEY, loginTheme)
            .putExtra(DOWNLOAD_MANAGER_URI_KEY, downloadManagerUri)
            .putExtra(IS_ROOT_WEB_VIEW_KEY, isRootWebView)

        /**
         * Builds a default LoginTheme from the context with a null second argument and sets no org
         * ID, so the fragment gets a null orgId. Like getWebViewIntent, it appends url to the
         * allowed hosts.
         */
        @JvmStatic
        fun getApplicationWebViewIntent(context: Context, url: String, allowedHosts: Array<String>?): Intent =
            Intent(context, PreloginInternalWebViewActivity::class.java)
                .putExtra(URL_KEY, url)
                .putExtra(IS_PRELOGIN_EXTENSIBILITY, false)
                .putExtra(LOGIN_THEME_KEY, LoginTheme(context, null))
                .putExtra(
                    ALLOWED_HOSTS_KEY,
                    allowedHosts?.plus(url) ?: arrayOf(url)
                )
                .putExtra(IS_ROOT_WEB_VIEW_KEY, true)

        /**
         * Sends inline HTML instead of a URL, so nothing is appended to the host list, and a null
         * list becomes an empty array. IS_ROOT_WEB_VIEW_KEY is not set, so onCreate falls back to
         * true.
         */
        @JvmStatic
        @JvmOverloads
        fun getWebViewContentIntent(
                context: Context?,
                htmlContent: String,
                allowedHosts: Array<String?>?,
                orgId: String?,
                loginTheme: LoginTheme,
                orgName: String?
        ): Intent = Intent(context, PreloginInternalWebViewActivity::class.java)
            .putExtra(HTML_CONTENT_KEY, htmlContent)
            .putExtra(ORG_ID_KEY, orgId)
            .putExtra(ALLOWED_HOSTS_KEY, allowedHosts ?: arrayOf<String>())
            .putExtra(IS_PRELOGIN_EXTENSIBILITY, false)
            .putExtra(LOGIN_THEME_KEY, loginTheme)
            .putExtra(ORG_NAME_KEY, orgName)
    }

    /**
     * Holds either the fragment found in the container after recreation or the one created in
     * onCreate.
     */
    private var webFragment: PreloginInternalWebViewFragment? = null

    /**
     * These lazy extras are read once, on first access in onCreate, and then cached for the
     * activity's lifetime. An extra missing from the intent gives null.
     */
    private val htmlContent: String? by lazy {
        intent?.getStringExtra(
            HTML_CONTENT_KEY
        )
    }

    private val url: String? by lazy {
        intent?.getStringExtra(
            URL_KEY
        )
    }

    private val orgId: String? by lazy {
        intent?.getStringExtra(
            ORG_ID_KEY
        )
    }

    private val orgName: String? by lazy {
        intent?.getStringExtra(
            ORG_NAME_KEY
        )
    }

    /**
     * If no theme extra is present, a default LoginTheme() is used, so theming calls always have a
     * value.
     */
    private val loginTheme: LoginTheme by lazy {
        intent?.getSerializableExtraCompat(
            LOGIN_THEME_KEY, LoginTheme::class.java
        ) ?: LoginTheme()
    }
    /**
     * A missing host list gives an empty array rather than null when it is passed to the fragment.
     */
    private val allowedHosts: Array<String> by lazy {
        intent?.getStringArrayExtra(
            ALLOWED_HOSTS_KEY
        ) ?: emptyArray()
    }
    private val isPreloginExtensibility: Boolean by lazy {
        intent?.getBooleanExtra(
            IS_PRELOGIN_EXTENSIBILITY, false
        ) ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the lookup below, because findFragmentById searches the
        // container this layout provides.
        setContentView(R.layout.wp_login_prelogin_webview_activity)
        // Create the fragment only if none has been created or restored yet.
        webFragment = supportFragmentManager
            .findFragmentById(R.id.wp_prelogin_webview_container) as? PreloginInternalWebViewFragment
        // After a configuration change the fragment manager restores the previous fragment, so
        // creating another here would stack a second web view over it.
        if (webFragment == null) {
            webFragment = PreloginInternalWebViewFragment.newInstance(
                url, allowedHosts, isPreloginExtensibility,
                intent?.getBooleanExtra(IS_ROOT_WEB_VIEW_KEY, true) ?: true,
                orgId, loginTheme, htmlContent, orgName
            )

            // Add the fragment to the activity.
            supportFragmentManager.beginTransaction()
                .replace(R.id.wp_prelogin_webview_container, webFragment!!)
                .commit()
        }
        // Set bar colors
        setActionBarColor(
            loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR),
            loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR)
        )

        // Remove the title of the activity
        title = ""

        // Configure components inside this activity for edge to edge display
        SystemBarsUtils.configureEdgeToEdge(
            this,
            findViewById(R.id.wp_sudo_status_bar),
            findViewById(R.id.wp_sudo_action_bar),
            findViewById(R.id.wp_root_component_view),
            findViewById(R.id.wp_main_layout_view),
            findViewById(R.id.wp_prelogin_webview_container),
            loginTheme,
            supportActionBar
        )

        // Apply theme to status and navigation bars
        SystemBarsUtils.applyThemeToSystemBars(this, loginTheme)
    }

    /**
     * The lookup stops the close item from being inflated twice when it is already in the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (menu.findItem(R.id.wp_mychartweb_close) == null) {
            menuInflater.inflate(R.menu.wp_mychart_close, menu)
            var closeButton: MenuItem = menu.findItem(R.id.wp_mychartweb_close)
            // Colorify close button brand color
            var brandedColor: Int =
                loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_BUTTON_COLOR)
            // In extensibility mode the close item has no icon and shows the login button text,
            // colored in the brand color over its full length.
            if (isPreloginExtensibility) {
                closeButton.setIcon(null)
                val title = getString(R.string.wp_login_login_button)
                val spannableTitle = SpannableString(title)
                spannableTitle.setSpan(
                    ForegroundColorSpan(brandedColor),
                    0,
                    spannableTitle.length,
                    0
                )
                closeButton.setTitle(spannableTitle)
            } else {
                // Outside extensibility mode, the inflated icon is tinted in place with the brand
                // color and then set back on the item.
                var closeIcon: Drawable? = closeButton.icon
                UiUtil.colorifyDrawable(closeIcon, brandedColor)
                closeButton.setIcon(closeIcon)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The close item ends the activity, and the event still goes to super, so the base class sees
     * every selection.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.wp_mychartweb_close) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
