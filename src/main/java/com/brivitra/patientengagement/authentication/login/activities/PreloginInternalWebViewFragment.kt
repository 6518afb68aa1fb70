/*
 * Hosts a WebView for pages shown before sign-in, loading either a URL or an HTML string taken
 * from the fragment arguments. For each navigation and download it decides whether to keep the
 * request in the WebView, hand it to a browser or another app, open a nested copy of this screen,
 * or end the screen with a login request. newInstance writes the arguments, onCreate reads them,
 * and onCreateView wires the lazily built view and chrome clients to the WebView. Navigation runs
 * through the private shouldOverrideUrlLoading, while downloads pass from onDownloadStart to
 * CoreWebViewDownloadManager and return in onDownloadComplete.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.annotation.SuppressLint
import com.brivitra.patientengagement.core.session.IPETheme
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.DownloadListener
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.fragment.app.Fragment

import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.compat.getParcelableExtraCompat
import com.brivitra.patientengagement.core.compat.getSerializableCompat
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.extensions.uri.getBlobOriginUri
import com.brivitra.patientengagement.core.extensions.uri.isBlobUri
import com.brivitra.patientengagement.core.file.FileViewActivity
import com.brivitra.patientengagement.core.mychartweb.MyChartChromeClient
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.permissions.WebkitPermissionRequestHandler
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.IntentUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.file.FileChooserType
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.webview.CoreWebViewClient
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager
import com.brivitra.patientengagement.core.webview.WebViewCrasher
import com.brivitra.patientengagement.core.webview.WebViewGlobals

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks

/**
 * Acts as its own file chooser listener and WebView DownloadListener, and is passed twice as
 * `this` when CoreWebViewDownloadManager is built.
 */
open class PreloginInternalWebViewFragment : Fragment(), FileUtil.FileChooserTypeSelectionListener, DownloadListener {
    /**
     * Assigned in onCreateView from the inflated layout; it is shown while a page or download is
     * pending and hidden when a page finishes or a download ends.
     */
    private lateinit var loadingView: View
    /**
     * Built in onCreateView, with a download directory only when the host activity's intent
     * carries one.
     */
    private lateinit var downloadManager: CoreWebViewDownloadManager
    private lateinit var webView: WebView
    /**
     * Kept so onReceivedIcon can put the page icon on the action bar as its logo.
     */
    private var actionBar: ActionBar? = null
    /**
     * When true, http(s) links that are not sent outside open in a new
     * PreloginInternalWebViewActivity through webPageLauncher.
     */
    private var isPreLoginExtensibility: Boolean = false
    private var orgId: String? = null
    private var loginTheme: LoginTheme = LoginTheme()
    private var url: String? = null

    /**
     * Defaults to true when the arguments or the key are missing; it decides whether
     * handleDismissForLogin broadcasts its intent or returns it as the activity result.
     */
    private val isRootWebView: Boolean by lazy {
        arguments?.getBoolean(IS_ROOT_WEB_VIEW, true) ?: true
    }

    /**
     * Stays empty unless the arguments carry the array; every WebUtil host check in this class
     * receives it.
     */
    private var allowedHosts = emptyList<String>()

    /**
     * Loaded only when url is blank; while set, onReceivedTitle shows orgName instead of the page
     * title.
     */
    private var htmlContent: String? = null

    private var orgName: String? = null

    /**
     * Set just before the chooser launches so the result can be matched to the chosen type, then
     * cleared.
     */
    private var uploadFileChooserType: FileChooserType? = null

    /**
     * Set when a download's URL equals the page currently loaded, so the screen closes once that
     * download ends.
     */
    private var shouldFinishOnDownloadComplete = false

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment is created.
     */
    private val fileSelectionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        webChromeClient.onFileUploadActivityFinished(it, uploadFileChooserType)
        uploadFileChooserType = null
    }

    private var webkitPermissionInstance: WebkitPermissionRequestHandler? = null

    /**
     * Registered in onCreate; when the permission dialog returns, the handler saved by
     * onPermissionRequest finishes the webkit request.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<Array<String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resultLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            webkitPermissionInstance?.handleResult()
        }
        // Without arguments every field keeps its default and no back callback is added.
        arguments?.let {
            url = it.getString(URL_KEY)
            orgId = it.getString(ORG_ID_KEY)
            orgName = it.getString(ORG_NAME_KEY)
            // Falls back to a default LoginTheme when the theme is absent.
            loginTheme = it.getSerializableCompat(LOGIN_THEME_KEY, LoginTheme::class.java) ?: LoginTheme()
            isPreLoginExtensibility = it.getBoolean(IS_PRELOGIN_EXTENSIBILITY, false)


            val safeAccessHosts = it.getStringArray(ALLOWED_HOSTS_KEY)
            safeAccessHosts?.let { hosts ->
                allowedHosts = hosts.toList().filterNotNull()
            }

            htmlContent = it.getString(HTML_CONTENT_KEY)
            // The callback starts disabled; onPageFinished enables it only when the WebView has
            // history, so Back steps through pages before it leaves the screen.
            requireActivity().onBackPressedDispatcher.addCallback(backPressedCallback)

        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a context nothing can be inflated, so the activity is finished and no view is
        // returned.
        val context = context ?: run {
            activity?.finish()
            return null
        }
        val rootView = inflater.inflate(R.layout.wp_login_prelogin_webview_fragment, container, false)

        webView = rootView.findViewById(R.id.wp_webview)
        loadingView = rootView.findViewById(R.id.wp_loading_view)

        (activity as AppCompatActivity).supportActionBar?.let { supportActionBar ->
            actionBar = supportActionBar

            webView.settings.apply {
                javaScriptEnabled = true
                builtInZoomControls = true
                displayZoomControls = false
                // Compatibility mode lets the WebView load some insecure content inside secure
                // pages.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                domStorageEnabled = true
                // LOAD_NO_CACHE fetches each page from the network and not from the cache.
                cacheMode = WebSettings.LOAD_NO_CACHE
                mediaPlaybackRequiresUserGesture = false
            }

            webView.webViewClient = webViewClient
            webView.webChromeClient = webChromeClient
            val downloadDirectoryUri = activity?.intent?.getParcelableExtraCompat("DOWNLOAD_MANAGER_URI_KEY", Uri::class.java)
            downloadManager = downloadDirectoryUri?.let {
                CoreWebViewDownloadManager(webView, context, this, this, ::onDownloadComplete, it)
            } ?: CoreWebViewDownloadManager(webView, context, this, this, ::onDownloadComplete)
            webView.setDownloadListener(this)

            loadingView.visibility = View.VISIBLE
            // A non-blank URL takes precedence over HTML content.
            if (!url.isNullOrBlank()) {
                val webview = webView
                InstrumentationCallbacks.loadUrlCalled(webview)
                webview.loadUrl(url!!)
            } else if (!htmlContent.isNullOrBlank()) {
                // The HTML gets alignment CSS and is loaded with a null base URL, so it has no web
                // origin of its own.
                val wrappedHtmlContent =
                    StringUtils.wrapHtmlContentInAlignmentCss(context, htmlContent)

                val webview = webView
                InstrumentationCallbacks.loadUrlCalled(webview)
                webview.loadDataWithBaseURL(
                    null,
                    wrappedHtmlContent,
                    "text/html",
                    "UTF-8",
                    null
                )
            } else {
                // With neither a URL nor HTML there is nothing to show, so the screen closes.
                activity?.finish()
                return null
            }
        }

        return rootView
    }

    private fun makeWebChromeClient(): MyChartChromeClient<PreloginInternalWebViewFragment> =
        object : MyChartChromeClient<PreloginInternalWebViewFragment>(this) {
            // A page that closes its window through script also ends the hosting activity.
            override fun onCloseWindow(window: WebView) {
                super.onCloseWindow(window)
                activity?.finish()
            }

            // The returned handler is kept so the resultLauncher callback can complete this
            // request once permissions are answered.
            override fun onPermissionRequest(request: PermissionRequest) {
                webkitPermissionInstance = PermissionUtil.handleWebkitPermissionRequest(
                    requireActivity() as AppCompatActivity, request, resultLauncher
                )
            }

            override fun onReceivedIcon(view: WebView, icon: Bitmap) {
                // Skipped when the fragment is detached, because building the drawable needs
                // resources.
                context ?: return
                super.onReceivedIcon(view, icon)
                actionBar?.setLogo(BitmapDrawable(resources, icon))
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // For HTML content the title is orgName, or blank if none was given; for URL pages
                // it is the page's own title.
                if (htmlContent.isNullOrBlank().not()) {
                    if (orgName.isNullOrBlank().not()) {
                        activity?.title = orgName
                    } else {
                        activity?.title = ""
                    }
                } else {
                    activity?.title = title
                }
            }
        }

    private fun makeWebViewClient(): WebViewClient =
        object : CoreWebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Routing is left to the fragment's shouldOverrideUrlLoading; when that method
                // takes the URL, the load in progress is stopped and the WebView is told not to
                // continue.
                if (shouldOverrideUrlLoading(request.url.toString())) {
                    view.stopLoading()
                    return true
                }
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                InstrumentationCallbacks.onPageFinishedCalled(this, view, url)
                super.onPageFinished(view, url)
                loadingView.visibility = View.GONE
                // Re-evaluated after every page so that Back is only intercepted while there is a
                // page to return to.
                backPressedCallback.isEnabled = webView.canGoBack()
            }

            override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent) {
                // An Enter key the page did not consume hides the soft keyboard and moves focus
                // within the WebView.
                if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager?
                    imm?.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
                    webView.requestFocus(View.FOCUS_DOWN)
                }
                super.onUnhandledKeyEvent(view, event)
            }

            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                // A render crash from some other WebView is reported as handled, so the app
                // process is not killed.
                if (view != webView) {
                    return true
                }
                // For this WebView the user sees a crash toast and the activity closes; when
                // detached, the base client decides the outcome.
                return activity?.let {
                    WebViewGlobals.showWebViewCrashedToast(it)
                    it.finish()
                    true
                } ?: super.onRenderProcessGone(view, detail)
            }
        }

    /**
     * A `.txt` URL, or any URL for which WebUtil.applicationShouldHandleUrlWithAllowedHosts
     * returns true, is offered to the browser.
     */
    private fun shouldLaunchExternalPage(url: String): Boolean {
        return when {
            url.endsWith(".txt", ignoreCase = true) -> true
            WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts) -> true
            else -> false
        }
    }

    /**
     * The request code doubles as a FileChooserType value; an empty result or any denied
     * permission stops here, and only when all are granted does the chooser launch for that type.
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (grantResults.isEmpty()) return

        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return
            }
        }

        FileChooserType.fromValue(requestCode)?.let { onUserChoseType(it) }
    }

    override fun onDestroy() {
        // The WebView is destroyed before the fragment finishes so its native resources are
        // released.
        webView.destroy()
        super.onDestroy()
    }

    /**
     * When the chrome client has no intent for the chosen type, nothing launches and the type is
     * not stored.
     */
    override fun onUserChoseType(type: FileChooserType) {
        webChromeClient.getUploadIntent(type)?.let {
            uploadFileChooserType = type
            fileSelectionLauncher.launch(it)
        }
    }

    override fun onUserCanceledTypeSelection() {
        webChromeClient.cancelUpload()
    }

    /**
     * Routing example: a blob whose origin fails the allowed-host check is downloaded, while a
     * blob with no origin or a passing origin fails; a plain URL failing the check is downloaded,
     * and one passing it goes to the browser prompt.
     */
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        val uri = url?.toUri() ?: return
        // A download of the page itself leaves nothing to display, so the screen is marked to
        // close afterwards.
        if (url == webView.url) {
            shouldFinishOnDownloadComplete = true
        }
        loadingView.visibility = View.VISIBLE

        var shouldDownload = false

        // A blob is only downloaded when the page that created it is one shown inside the app
        if (uri.isBlobUri()) {
            val originUri = uri.getBlobOriginUri()
            shouldDownload =
                originUri?.let { !WebUtil.applicationShouldHandleUrlWithAllowedHosts(it.toString(), allowedHosts) }
                    ?: false
        } else {
            if (!WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts)) {
                shouldDownload = true
            }
        }

        if (shouldDownload) {
            downloadManager.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
        } else {
            // A disallowed blob takes the failure path, which hides the loading view and shows the
            // failure toast.
            if (!shouldDownload && uri.isBlobUri()) {
                onDownloadComplete(
                    Result.failure(
                        IllegalArgumentException("Blob uri not allowed")
                    )
                )
                return
            }

            // No download will report back for this URL, so the loading view is hidden here.
            launchOutsideUrl(url)
            loadingView.visibility = View.GONE
        }
    }

    /**
     * Asks before leaving the app: "No" does nothing, while "Yes" opens the URL in a browser as a
     * new task, which is needed when started outside an activity task.
     */
    private fun launchOutsideUrl(url: String) {
        val borderlessAlert = AlertUtil.makeAlertFragment(
            requireContext(),
            null as IPETheme?,
            null,
            resources.getString(R.string.wp_login_web_gotobrowser, url),
            false
        )
        borderlessAlert.addNegativeButton(resources.getString(R.string.wp_login_web_no)) { _, _ -> }
        borderlessAlert.addPositiveButton(resources.getString(R.string.wp_login_web_yes)) { _, _ ->
            val urlIntent = IntentUtil.getBrowserIntent(url)
            urlIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(urlIntent)
        }
        borderlessAlert.show(childFragmentManager, null)
    }

    override fun onPause() {
        InstrumentationCallbacks.onPauseCalled(this)
        super.onPause()
    }

    override fun onResume() {
        InstrumentationCallbacks.onResumeCalled(this)
        super.onResume()
    }

    override fun onStart() {
        InstrumentationCallbacks.onStartCalled(this)
        super.onStart()
    }

    override fun onStop() {
        InstrumentationCallbacks.onStopCalled(this)
        super.onStop()
    }

    /**
     * Order matters: the crash hook is checked first, then the login hosts, then routing by
     * scheme; a true result means the WebView must not load the URL.
     */
    private fun shouldOverrideUrlLoading(url: String): Boolean {
        var launch = false

        if (WebViewCrasher.shouldCrashWebView(url)) {
            WebViewCrasher.crashWebView(webView)
            return true
        }

        if (handleDismissForLogin(url)) {
            return true
        }

        val uri = url.toUri()
        // The scheme is lowercased so matching ignores case, and a URL with no scheme is left to
        // the WebView.
        when (uri.scheme?.lowercase()) {
            null -> {}

            "http", "https" -> {
                // An http(s) URL that is neither sent outside nor opened in a nested screen
                // returns false and loads in place.
                when {
                    shouldLaunchExternalPage(url) -> {
                        launch = true
                        launchOutsideUrl(url)
                    }
                    isPreLoginExtensibility -> {
                        launch = true
                        // The hosts are converted to the nullable-element array that
                        // getWebViewIntent takes.
                        val allowedHosts = allowedHosts.toTypedArray<String?>()
                        webPageLauncher.launch(
                            PreloginInternalWebViewActivity.getWebViewIntent(
                                context,
                                url,
                                allowedHosts,
                                false,
                                orgId,
                                loginTheme,
                                downloadManager.downloadDirectory.toUri(),
                                false
                            )
                        )
                    }
                }
            }

            "blob" -> {
                // A blob is blocked and reported as a failed download when its origin is unknown
                // or passes the allowed-host check; otherwise the WebView handles it.
                val originUri = uri.getBlobOriginUri()
                return if (originUri == null || originUri.toString().let {
                        WebUtil.applicationShouldHandleUrlWithAllowedHosts(it, allowedHosts)
                    }) {
                    onDownloadComplete(
                        Result.failure(
                            IllegalArgumentException("Blob uri not allowed")
                        )
                    )
                    true
                } else false
            }

            "epicmychart", "epichttp", getLaunchScheme() -> {
                // The org-select host goes to the general deep-link handler; any other host is
                // treated as a MyChart deep link for orgId, or for an empty id when none is set.
                when (uri.host?.lowercase()) {
                    DeepLinkFeatureIdentifier.ORG_SELECT.featureString -> {
                        PreloginDeeplinkManager.handleDeeplink(context, null, url)
                    }
                    else -> {
                        PreloginDeeplinkManager.handlePreloginMyChartDeepLink(context, orgId ?: "", uri)
                    }
                }
                // After a deep link is handed off, this screen closes.
                activity?.finish()
                return true
            }
            else -> {
                // Any other scheme is passed to whatever app handles ACTION_VIEW for it; true is
                // returned so the WebView never tries to load it.
                val externalAppIntent = Intent(Intent.ACTION_VIEW)
                externalAppIntent.data = uri
                try {
                    startActivity(externalAppIntent)
                } catch (e: Exception) {
                    // On failure, a non-blank package on the intent leads to the store prompt;
                    // otherwise a missing-application toast is shown.
                    externalAppIntent.`package`?.takeIf { it.isNotBlank() }?.let {
                        launchUnknownPlayStore(it)
                    } ?: ToastUtil.makeText(
                        context, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG
                    ).show()
                }
                return true
            }
        }
        return launch
    }

    private fun getLaunchScheme(): String? {
        // Lowercased to match the lowercased scheme it is compared with; null when applicationApi
        // or the app's launch scheme is unavailable.
        return applicationApi?.getAppLaunchScheme(context)?.lowercase()
    }

    /**
     * Offers to open the store page for packageId; declining simply closes the dialog.
     */
    private fun launchUnknownPlayStore(packageId: String) {
        val dialog = AlertUtil.makeAlertFragment(
            requireContext(), null as IPETheme?,
            resources.getString(R.string.wp_login_generic_missingapplicationtitle_noname),
            resources.getString(R.string.wp_login_generic_missingapplication_noname), false
        )

        dialog.addNegativeButton(
            resources.getString(R.string.wp_login_generic_missingapplication_no),
            null
        )
        dialog.addPositiveButton(
            resources.getString(R.string.wp_login_generic_missingapplication_yes)
        ) { _, _ ->
            val intent =
                Intent(Intent.ACTION_VIEW, "market://details?id=$packageId".toUri())
            // The store opens as a new task, resetting that task if it is already present.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            startActivity(intent)
        }
        dialog.show(childFragmentManager, null)
    }

    /**
     * Lazy, so each client is built on first access in onCreateView or the file callbacks and not
     * during construction.
     */
    private val webViewClient by lazy { makeWebViewClient() }
    private val webChromeClient by lazy { makeWebChromeClient() }

    /**
     * A nested screen ends through handleDismissForLogin with setResult. Only a RESULT_OK result
     * carrying the login action is rebroadcast locally here, and this screen then closes too, so
     * the whole chain unwinds.
     */
    private val webPageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val context = context
            if (context != null && it.resultCode == Activity.RESULT_OK) {
                it.data?.let { data ->
                    val actionForPreloginExtensibility =
                        "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_PRELOGIN_EXTENSIBILITY_LOGIN"
                    if (data.action != actionForPreloginExtensibility) return@let

                    BroadcastManager.sendLocalBroadcast(context, data)
                    activity?.finish()
                }
            }
        }

    /**
     * Created disabled; onPageFinished turns it on only while the WebView can go back.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            webView.goBack()
        }
    }

    /**
     * Maps a login host in the URL to an extra on the login intent, then ends the screen. For
     * example, a `biologin` host adds EXTRA_LAUNCH_BIOMETRIC=true, `openlogin` adds only the org
     * id, and a URL with none of these hosts returns false.
     */
    private fun handleDismissForLogin(url: String): Boolean {
        val activity = activity ?: return false

        // Lazy, so the intent is built only after one of the hosts matches.
        val intent by lazy {
            Intent("com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_PRELOGIN_EXTENSIBILITY_LOGIN").apply {
                putExtra("OrganizationCardFragment#EXTRA_ORG_ID", orgId)
            }
        }

        when {
            WebUtil.doesURLStringContainHost(url, "openlogin") -> {}
            WebUtil.doesURLStringContainHost(url, "biologin") -> {
                intent.putExtra("OrganizationCardFragment#EXTRA_LAUNCH_BIOMETRIC", true)
            }
            WebUtil.doesURLStringContainHost(url, "passcode") -> {
                intent.putExtra("OrganizationCardFragment#EXTRA_LAUNCH_PASSCODE", true)
            }
            WebUtil.doesURLStringContainHost(url, "customloginmethod") -> {
                intent.putExtra("OrganizationCardFragment#EXTRA_LAUNCH_CUSTOM_LOGIN", true)
                // The first query parameter named methoduri, matched without regard to case,
                // becomes the custom login URI; when none exists, the extra is omitted.
                WebUtil.queryParametersAsDictionary(url)
                    .firstNotNullOfOrNull { if (it.key.equals("methoduri", true)) it.value else null }
                    ?.let {
                        intent.putExtra("OrganizationCardFragment#EXTRA_CUSTOM_LOGIN_URI", it)
                    }
            }
            WebUtil.doesURLStringContainHost(url, "userpasslogin") -> {
                intent.putExtra("OrganizationCardFragment#EXTRA_LAUNCH_USERNAME_PASSWORD", true)
            }
            else -> return false
        }

        // A root screen broadcasts the request directly; a nested one returns it to its parent's
        // webPageLauncher.
        if (isRootWebView) {
            BroadcastManager.sendLocalBroadcast(activity, intent)
        } else {
            activity.setResult(Activity.RESULT_OK, intent)
        }
        activity.finish()
        return true
    }


    /**
     * Success opens the downloaded file in FileViewActivity, and failure shows a toast. The
     * loading view is hidden either way, and the screen closes if the download was of the page
     * itself.
     */
    internal fun onDownloadComplete(result: Result<CoreWebViewDownloadManager.DownloadResult>) {
        if (result.isSuccess) {
            result.getOrNull()?.let { downloadResult ->
                val context = context ?: return
                // The download result is destructured into the file's URI and its display name.
                val (uri, name) = downloadResult
                startActivity(FileViewActivity.makeIntent(context, uri, name, false))
            }
        }
        if (result.exceptionOrNull() != null) {
            context?.let { Toast.makeText(it, R.string.wp_generic_download_failed_message, Toast.LENGTH_LONG).show() }
        }
        loadingView.visibility = View.GONE

        if (shouldFinishOnDownloadComplete) {
            activity?.finish()
        }
    }

    companion object {
        private const val URL_KEY = "URL_KEY"
        @JvmField
        var ORG_ID_KEY = "ORG_ID_KEY"
        @JvmField
        var LOGIN_THEME_KEY = "LOGIN_THEME_KEY"
        @JvmField
        var ORG_NAME_KEY = "ORG_NAME_KEY"
        private const val IS_PRELOGIN_EXTENSIBILITY = "IS_PRELOGIN_EXTENSIBILITY_KEY"
        private const val IS_ROOT_WEB_VIEW = "IS_ROOT_WEB_VIEW"
        private const val ALLOWED_HOSTS_KEY = "ALLOWED_HOSTS_KEY"
        private const val HTML_CONTENT_KEY = "HTML_CONTENT_KEY"

        /**
         * A null allowedHosts array is stored as null, which onCreate reads back as an empty host
         * list.
         */
        @JvmStatic
        fun newInstance(
            url: String?,
            allowedHosts: Array<String>?,
            isPreloginExtensibility: Boolean,
            isRootWebView: Boolean,
            orgId: String?,
            loginTheme: LoginTheme,
            htmlContent: String? = null,
            orgName: String? = null
        ): PreloginInternalWebViewFragment =
            PreloginInternalWebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(URL_KEY, url)
                    putStringArray(ALLOWED_HOSTS_KEY, allowedHosts)
                    putBoolean(IS_PRELOGIN_EXTENSIBILITY, isPreloginExtensibility)
                    putBoolean(IS_ROOT_WEB_VIEW, isRootWebView)
                    putString(ORG_ID_KEY, orgId)
                    putString(ORG_NAME_KEY, orgName)
                    putSerializable(LOGIN_THEME_KEY, loginTheme)
                    putString(HTML_CONTENT_KEY, htmlContent)
                }
            }
    }
}
