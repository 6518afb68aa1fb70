/*
 * Hosts a web app in a web view and drives it from native code. Once the web session queue reports
 * ready, setupWebView installs a JavaScript bridge named "Android". The page is then loaded from a
 * direct URL returned by a web service, or, as a fallback, through a login token. Back, close and
 * exit actions become short page scripts whose answers come back through the bridge's find-element
 * listener, so each answer picks the next step: previous step, cancel workflow, continue later or
 * logout. The page start, progress and finish callbacks share two timers (a 20-second load timeout
 * and a one-second loading indicator) and flags such as pageLoaded, logoutInProgress and
 * redirectPending.
 */
package epic.mychart.android.library.customactivities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.mychartweb.GetMyChartUrlResponse;
import com.brivitra.patientengagement.core.mychartweb.IWebSessionEventListener;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebErrorPages;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.mychartweb.WebSessionWebServiceAPI;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.WebUrlUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.webapp.AndroidJsBridge;
import epic.mychart.android.library.webapp.GetLoginTokenResponse;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebAppHelper;
import epic.mychart.android.library.webapp.WebSessionSync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for activities that show web content.
 */
public class JavaScriptWebViewActivity extends TitledWebViewActivity implements AndroidJsBridge.TitleListener, IRemoteOrganizationSupport, AndroidJsBridge.MenuStateListener {
    /**
     * Found in setupWebView; onOffsetChanged sets its bottom margin as the app bar scrolls, and it
     * stays null until then.
     */
    protected RelativeLayout webViewContainer;
    protected View loadingContainer;
    /**
     * Set by the first finished page. Until then, back and close just finish the activity, because
     * no page scripts can run yet. onCompleteWorkflow resets it.
     */
    protected boolean pageLoaded;
    /**
     * Set when the user asks to leave through back or close, and cleared on each valid finished
     * page.
     */
    protected boolean exitRequested;
    /**
     * True from the moment the download prompt is built until it is dismissed. onWebViewError
     * ignores errors while it is set.
     */
    protected boolean downloadInProgress;
    protected AndroidJsBridge webAppBridge;
    /**
     * Last URL seen with moworkflow=start, recorded by handleWorkflowUrl.
     */
    protected String workflowStartUrl;
    private LinearLayout orgInfoView;
    private ImageView orgIconView;
    private TextView orgNameView;

    /**
     * Listener registered by loadUrlWithSession; each call replaces it with one bound to that
     * call's arguments.
     */
    private IWebSessionEventListener sessionQueueListener;
    /**
     * Listener registered by waitForSession; it runs setupWebView when the session queue
     * completes.
     */
    private IWebSessionEventListener initialSessionListener;

    /**
     * Restarted on every page start, except during logout, and cancelled on page finish and in
     * onDestroy. If it fires, the base class server error is shown.
     */
    private Timer loadTimeoutTimer = null;
    /**
     * Non-null while a load is below 100 percent; it shows the loading indicator if that state
     * lasts one second.
     */
    private Timer progressTimer = null;
    private String baseUrl2;
    /**
     * Arguments saved for the login-token fallback. loadUrlWithSession clears it,
     * loadUrlAfterSession fills it, and performLogin clears it once the token task starts.
     */
    private PendingLoginRequest pendingLogin;
    /**
     * True while the URL returned by the web service loads. A redirect to a login page then means
     * retrying through a login token instead of failing.
     */
    private boolean redirectPending;
    /**
     * True when the organization is internal and direct URLs are supported for the user, even if
     * the load fell back to login. When set, logout skips the page logout script and onDestroy
     * syncs the session instead of clearing cookies.
     */
    private boolean directUrlSession = false;
    /**
     * Records the last value passed to setFinishResult.
     */
    private boolean finishedWithResultOk;
    /**
     * Returned by showsMenuButtons. With buttonType 2, findContinueLaterButton makes it follow
     * whether the page has a continue-later button.
     */
    protected boolean navigationEnabled = true;
    /**
     * Set by a screen that has dealt with a workflow URL itself.
     */
    protected boolean workflowUrlHandled;
    /**
     * Makes performLogin clear the current web session only once; the second call, from the queue
     * listener, requests the token.
     */
    private boolean sessionCleared;

    /**
     * Stops repeated back or close taps from stacking page scripts. It is set before a script
     * chain starts, and cleared when loadUrlInWebView runs or when navigateBack goes back in
     * history.
     */
    protected final AtomicBoolean backInProgress = new AtomicBoolean(false);
    /**
     * Set from isLogoutUrl on each navigation the activity does not handle itself. Once true, the
     * next finished page or the next such navigation finishes the activity.
     */
    protected boolean logoutInProgress = false;
    /**
     * Organization shown in the org header; an external organization makes initOrgInfoViews show
     * its logo and name.
     */
    protected OrganizationInfo organizationInfo = new OrganizationInfo();

    // Scripts for processing Java Script to interact with web App methods
    protected final String previousStepVisibleScript = "(function(){try{var n=0;$('.button.previousstep').filter(':visible').each(function(){if($(this).css('display')!=='none'){n=1;return;}});return n;}catch(err){return 0;}})()";
    /**
     * Clicks the first visible previous-step button; return false stops the jQuery each loop after
     * one click. A script error closes the window through the bridge.
     */
    protected final String clickPreviousStepScript = "try{$('.button.previousstep').filter(':visible').each(function(){if($(this).css('display')==='none'){return;}$(this).click();return false;});}catch(err){Android.closeWindow();}";
    protected final String cancelWorkflowCountScript = "document.getElementsByClassName('button cancelworkflow').length";
    protected final String clickCancelWorkflowScript = "try{document.getElementsByClassName('button cancelworkflow')[0].click();}catch(err){Android.closeWindow();}";

    protected final String continueLaterCountScript = "document.getElementsByClassName('button continuelater').length";
    protected final String clickContinueLaterScript = "try{document.getElementsByClassName('button continuelater')[0].click();}catch(err){Android.closeWindow();}";

    /**
     * Number of elements with the Popup class, read both by MobileBackCheckCallback and through
     * findElement in dismissPopups.
     */
    protected final String popupCountScript = "document.getElementsByClassName('Popup').length";
    /**
     * Counts child-organization and relationship popups; dismissPopups treats exactly "1" as the
     * case closed by a mobile back event.
     */
    protected final String childOrgPopupCountScript = "document.querySelectorAll('.childOrgPopup, .editrelpopup').length";
    /**
     * Clicks every visible lightbox overlay, which closes the popups they cover; any error closes
     * the window.
     */
    protected final String clickLightboxOverlaysScript = "try{$(\".lightbox_overlay:visible\").each(function(index){$(this).click();});}catch(err){Android.closeWindow();}";

    /**
     * Runs the page's logout link. If makeLink is missing, the window is closed through the
     * bridge.
     */
    protected final String logoutWithFallbackScript = "try{makeLink('Home/Logout?skipCommunityLogout=1');}catch(err){Android.closeWindow();}";
    /**
     * logoutAndFinish passes its value to Android.getUriPath, so the path comes back to the uri
     * path listener.
     */
    protected final String logoutScript = "makeLink('Home/Logout?skipCommunityLogout=1')";

    /**
     * Fires the page's mobile_back event on window through its jQuery instance.
     */
    protected final String triggerMobileBackScript = "$afe.jq(window).trigger(\"mobile_back\");";
    /**
     * Returns "true" when a jQuery handler for mobile_back is bound; otherwise it returns nothing.
     */
    protected final String hasMobileBackHandlerScript = "(function(){" +
        "if($._data(window, \"events\") && $._data(window, \"events\")['mobile_back']) {" +
            "return \"true\"" +
        "}" +
    "})();";

    /**
     * Returns "true" or "false" as a string, depending on whether the page defines an onMobileBack
     * integration method.
     */
    protected final String hasMobileBackMethodScript = "(function() {" +
        "if(window.EpicPx != null && window.EpicPx.MobileIntegration != null && window.EpicPx.MobileIntegration.onMobileBack) {" +
            "return \"true\"" +
        "}" +
        "return \"false\";" +
    "})();";

    protected final String invokeMobileBackScript = "window.EpicPx.MobileIntegration.onMobileBack();";

    /**
     * Marks digital wallet type 2 as supported in the page's list. The top-level return in the
     * catch is valid only because enableDigitalWallet wraps this in a function.
     */
    private final String enableDigitalWalletScript = "try {" +
        "if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {" +
            "$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: true});" +
        "}" +
    "} catch(err) { return String(err); }";

    /**
     * Same as the enable script, but pushes an entry with isSupported false; disableDigitalWallet
     * wraps it in a function for the same reason.
     */
    private final String disableDigitalWalletScript = "try {" +
        "if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {" +
            "$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: false});" +
        "}" +
    "} catch(err) { return String(err); }";

    @Override
    public int getLayoutResource() {
        return R.layout.wp_web_view_with_loader;
    }

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();

        ActivityEdgeToEdgeKt.configureEdgeToEdge(
                this,
                findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_web_view_container)
        );
    }

    @Override
    public void initialize() {
        // Loading_Container must be found here, before any page loads, because onWebProgress reads
        // it without a null check.
        loadingContainer = findViewById(R.id.Loading_Container);
        // super.initialize is not called here; setupWebView calls it once the session queue
        // completes.
        waitForSession();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void closeActivity() {
        // Before a page has loaded there is nothing in the page to save or log out of, so the
        // activity just finishes.
        if (!pageLoaded) {
            finish();
            return;
        }

        // Prevent this from running extra times.
        if (!backInProgress.getAndSet(true)) {
            exitRequested = true;
            // Clicks the page's continue-later button if there is one; otherwise it logs out and
            // finishes.
            continueLater();
        }
    }

    @Override
    public void onCloseClicked() {
        // Unlike closeActivity, close does not use the backInProgress guard and goes straight to
        // logout, without offering continue later.
        if (!pageLoaded) {
            finish();
            return;
        }

        exitRequested = true;
        logoutAndFinish();
    }

    @Override
    public void onPageFinished2(final WebView webView, final String url) {
        // Cancels the load timeout because the page has arrived, even if it turns out to be an
        // error page.
        if (loadTimeoutTimer != null)
            loadTimeoutTimer.cancel();

        // An empty URL gets the base class error, not this class's override, so no logout script
        // is run against a page that does not exist.
        if (StringUtils.isNullOrWhiteSpace(url)) {
            super.showServerError();
            return;
        }

        // While logging out, the web view is hidden so the logout page never shows. An error page
        // adds a toast, and the activity finishes either way.
        if (logoutInProgress) {
            this.webView.setVisibility(View.GONE);
            if (!isValidPage(url)) {
                this.showServerError2();
            }
            finish();
            return;
        }

        if (!pageLoaded) {
            pageLoaded = true;
        }

        // didLoadOnce belongs to the base class and is set for every finished page that gets this
        // far.
        didLoadOnce = true;

        // An error page goes through this class's showServerError, which shows a toast and then
        // runs the logout flow.
        if (!isValidPage(url)) {
            showServerError();
            return;
        }

        exitRequested = false;

        // Find a Continue Later button for the page
        findContinueLaterButton();

        // Grab the base URL for later
        if (TextUtil.isEmpty(baseUrl2)) {
            // Only the first valid page sets it, so later pages on other hosts do not change which
            // cookies onDestroy clears.
            Uri parsedUrl = Uri.parse(url);
            baseUrl2 = parsedUrl.getScheme() + "://" + parsedUrl.getHost();
        }
    }

    @Override
    public void showServerError() {
        // Shows a toast, then logs out of the web session, which ends in finish. Base class
        // callers use super.showServerError when no logout is wanted.
        showServerError2();
        logoutAndFinish();
    }

    /**
     * Determine whether on not to show navigation buttons.
     *
     * @return True should show navigation buttons, false should not.
     */
    @Override
    public boolean showsMenuButtons() {
        // The menu asks for this value; invalidateMenu rebuilds the menu when
        // findContinueLaterButton changes it.
        return navigationEnabled;
    }

    /**
     * Determine if we should handle the url in this class and do something then, or else handle it using another method.
     *
     * @param url The url to check for possibilities of being intercepted.
     * @return Whether or not the url has been intercepted by this method.
     */
    public boolean shouldHandleLoginRedirect(String url) {
        Uri parsedUrl = Uri.parse(url);
        if (parsedUrl != null) {
            String scheme = parsedUrl.getScheme();
            if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                if (isLoginRedirect(parsedUrl)) {
                    // A login page reached while the direct URL is loading means that URL was not
                    // accepted, so a login-token attempt follows. Otherwise the user is already on
                    // a login page, which counts as an error.
                    if (redirectPending) {
                        // Our initial page redirected to a login page.
                        redirectPending = false;
                        performLogin(); // Retry using the login page that we have
                    } else {
                        // We really are on a login page already.
                        Toast.makeText(this, getResources().getString(R.string.wp_generic_servererror), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks run in this order: login redirect, then the base class handling, then logout
     * detection and workflow parameters. Only the last step sees URLs that stay in this web view.
     */
    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        boolean handled = shouldHandleLoginRedirect(url);
        if (!handled) {
            handled = super.shouldOverrideUrl(view, url);
        }
        if (!handled) {
            // A second navigation that reaches here after a logout URL ends the activity.
            if (logoutInProgress) {
                finish();
                return handled;
            }
            logoutInProgress = isLogoutUrl(url);
            handleWorkflowUrl(url);
        }
        return handled;
    }

    /**
     * Whether the url may load in this web view; the others are offered to the browser.
     */
    public boolean isUrlAllowed(String url) {
        // Inverts the base class check, and shouldHandleUrl inverts this method, so a subclass
        // that overrides this also changes which URLs are passed on.
        return !super.shouldHandleUrl(url);
    }

    @Override
    public boolean shouldHandleUrl(String url) {
        return !isUrlAllowed(url);
    }

    public void setWorkflowUrlHandled(boolean handled) {
        workflowUrlHandled = handled;
    }

    public boolean isValidPage(String url) {
        // A URL counts as valid when it is not one of the known web error pages.
        return !MyChartWebErrorPages.isMyChartWebErrorPage(url);
    }

    /**
     * Sets up listener to notify this activity activity when WebSessionManager is ready
     */
    public final void waitForSession() {
        // Each call registers a new listener, so when loadRedirectUrl calls this again,
        // setupWebView and super.initialize run again too.
        initialSessionListener = enableActivity -> onSessionReady(enableActivity);
        WebSessionManager.addWebSessionQueueCompleteListener(initialSessionListener);
    }

    /**
     * Called once the WebSessionManager queue is complete.
     */
    private void onSessionReady(boolean enableActivity) {
        // The flag from the queue is not used; setup happens whatever it reports.
        setupWebView();
    }

    /**
     * Runs after the session queue completes. It relies on webView and baseUrl having been set by
     * the base class initialize and by earlier loads.
     */
    public void setupWebView() {
        super.initialize();
        initOrgInfoViews();
        webViewContainer = findViewById(R.id.wp_web_view_container);

        // The list of valid, allowed hosts that we'll load pages for in our Web View; default
        // is just the provided host
        if (allowedHosts == null) {
            Uri parsedUrl = Uri.parse(baseUrl);
            if (parsedUrl != null) {
                String host = parsedUrl.getHost();
                if (!TextUtil.isEmpty(host)) {
                    allowedHosts = new ArrayList<>();
                    allowedHosts.add(host);
                }
            }
        }

        // Set up java script bridge
        webAppBridge = new AndroidJsBridge(this);
        // Subclasses that return false from usesDownloadListener keep the web view's default
        // download behaviour and the bridge's download support stays off.
        if (usesDownloadListener()) {
            webView.setDownloadListener(createDownloadListener());
            webAppBridge.setDownloadEnabled(true);
        }
        // The page reports through the bridge whether a digital wallet is available, and this
        // writes that answer back into the page's wallet list.
        webAppBridge.setGooglePayListener((isEnabled) -> updateDigitalWalletSupport(isEnabled));
        webAppBridge.setTitleListener((AndroidJsBridge.TitleListener) this);
        webAppBridge.setMenuStateListener((AndroidJsBridge.MenuStateListener) this);
        // The name "Android" is the object that every script in this class calls, such as
        // Android.findElement, Android.getUriPath and Android.closeWindow.
        webView.addJavascriptInterface(webAppBridge, "Android");
    }

    /**
     * Sends every download started by the page to onFileDownload, which checks the host and asks
     * the user first.
     */
    public DownloadListener createDownloadListener() {
        return (url, userAgent, contentDisposition, mimetype, contentLength) ->
                onFileDownload(url, userAgent, contentDisposition, mimetype, contentLength);
    }

    /**
     * Subclasses override this to keep the web view's own download handling.
     */
    public boolean usesDownloadListener() {
        return true;
    }

    private void updateDigitalWalletSupport(boolean isEnabled) {
        if (isEnabled) {
            enableDigitalWallet();
        } else {
            disableDigitalWallet();
        }
    }

    /**
     * History navigation resets backInProgress at once. Without history, the previous-step chain
     * runs instead, which can end in cancel workflow and logout.
     */
    public void navigateBack() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            backInProgress.set(false);
        } else {
            this.goToPreviousStep();
        }
    }

    @Override
    public boolean shouldInterceptBackPress() {
        // Returns true in every case, so the base class never handles back itself. Before a page
        // loads, back finishes; after that, it starts the popup check chain, at most once until a
        // script or URL load resets the guard.
        if (!pageLoaded) {
            finish();
        } else {
            // Prevent this from running extra times.
            if (!backInProgress.getAndSet(true)) {
                exitRequested = true;
                checkPopupCountOnUiThread();
            }
        }
        return true;
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        return true;
    }

    /**
     * Strips HTML from the title before setting it.
     *
     * @param title
     */
    @Override
    public void setTitle(CharSequence title) {
        // Page titles can arrive with markup from the page, so tags are removed before the title
        // reaches the action bar.
        super.setTitle(StringUtils.removeHtml(title.toString()));
    }

    /**
     * Loads the given script or URL in the web view on the UI thread.
     */
    public void runJavascript(final String script) {
        // Takes either a javascript: URL or a page URL, because both go through loadUrl. Running
        // on the UI thread lets the bridge callbacks call this from any thread.
        runOnUiThread(() -> loadUrlInWebView(script));
    }

    //called when content in body is loaded
    public void setContentDimmed(boolean dimmed) {
        // Makes the web view visible if it is not already, so the first load can reveal it.
        if (webView.getVisibility() != View.VISIBLE)
            webView.setVisibility(View.VISIBLE);
        webView.setAlpha(dimmed ? 1.0f : 0.5f);
    }

    public boolean isLogoutUrl(String url) {
        Uri parsedUrl = Uri.parse(url);
        String lastSegment = parsedUrl.getLastPathSegment();
        if (TextUtil.isEmpty(lastSegment)) {
            return false;
        }

        if (lastSegment.equalsIgnoreCase("bye.asp")) {
            return true;
        }
        return TextUtil.toLowerCaseUs(url).contains("action=logout");
    }

    /**
     * Activities derived from this activity can override this method to specify what to do when the workflow is fully complete.
     */
    public void onCompleteWorkflow(Uri parsedUrl) {
        // The default only clears pageLoaded, so later back or close taps finish the activity
        // without running page scripts.
        pageLoaded = false;
    }

    /**
     * Activities derived from this activity can override this method to specify what to do when the workflow is complete but
     * requests that the activity be closed.
     */
    public void onCompleteAndCloseWorkflow(Uri parsedUrl) {
        // By default, a completed-and-close workflow logs out of the web session and then
        // finishes.
        logoutAndFinish();
    }

    /**
     * Handle an intercepted url
     *
     * @param targetUrl The intercepted url.
     */
    public void handleWorkflowUrl(String targetUrl) {
        // Check the workflow state requested by the page.
        final Uri parsedUrl = Uri.parse(targetUrl);
        // The moworkflow value is compared ignoring case; for example, moworkflow=CompleteAndClose
        // calls onCompleteAndCloseWorkflow. Unknown values and a parameter with no value are
        // ignored.
        if (parsedUrl.getQueryParameterNames().contains("moworkflow")) {
            String workflowAction = parsedUrl.getQueryParameter("moworkflow");
            if (workflowAction != null) {
                if (workflowAction.equalsIgnoreCase("complete")) {
                    onCompleteWorkflow(parsedUrl);
                } else if (workflowAction.equalsIgnoreCase("completeandclose")) {
                    onCompleteAndCloseWorkflow(parsedUrl);
                } else if (workflowAction.equalsIgnoreCase("start")) {
                    workflowStartUrl = parsedUrl.toString();
                }
            }
        }
    }

    /**
     * A login or default page counts only on the host of baseUrl. A status=ErrorDuringLogin
     * parameter counts on any host.
     */
    private boolean isLoginRedirect(Uri uri) {
        if (baseUrl != null) {
            Uri baseUri = Uri.parse(baseUrl);
            if (baseUri != null && baseUri.getHost() != null && baseUri.getHost().equalsIgnoreCase(uri.getHost())) {
                if (isLoginPage(uri)) {
                    return true;
                } else if (isDefaultPage(uri)) {
                    return true;
                }
            }
        }

        if (hasLoginErrorStatus(uri)) {
            return true;
        }

        return false;
    }

    /**
     * Matches a last segment of "login" without a token and with an action other than logout. For
     * example, .../Login?action=logout and .../Login?token=abc do not match.
     */
    private boolean isLoginPage(Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        if (TextUtil.isEmpty(lastPathSegment)) {
            return false;
        }

        String token = uri.getQueryParameter("token");
        String action = uri.getQueryParameter("action");

        return lastPathSegment.equalsIgnoreCase("login") && !"logout".equalsIgnoreCase(action) && StringUtils.isNullOrWhiteSpace(token);
    }

    /**
     * Same rule as isLoginPage, for a last segment of default.asp.
     */
    private boolean isDefaultPage(Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        if (TextUtil.isEmpty(lastPathSegment)) {
            return false;
        }

        String token = uri.getQueryParameter("token");
        String action = uri.getQueryParameter("action");

        return lastPathSegment.equalsIgnoreCase("default.asp") && !"logout".equalsIgnoreCase(action) && StringUtils.isNullOrWhiteSpace(token);
    }

    /**
     * Every status value is checked, so ?status=x&status=errorduringlogin matches, because the
     * comparison ignores case. Blank values are skipped.
     */
    private boolean hasLoginErrorStatus(Uri uri) {
        final String status = "status";
        final String errorDuringLogin = "ErrorDuringLogin";

        List<String> queryParams = uri.getQueryParameters(status);
        if (queryParams == null) {
            return false;
        }

        for (String queryParam : queryParams) {
            if (StringUtils.isNullOrWhiteSpace(queryParam)) {
                continue;
            }

            if (errorDuringLogin.equalsIgnoreCase(queryParam)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears cookies for the scheme and host taken from the first valid page, not for baseUrl.
     */
    private void clearCookiesForBaseUrl() {
        WebUrlUtil.clearCookies(baseUrl2, true);
    }

    /**
     * Only buttonType 2 screens tie their navigation buttons to the page. The menu is rebuilt only
     * when navigationEnabled actually changes.
     */
    public void findContinueLaterButton() {
        if (buttonType == 2) {
            webAppBridge.setFindElementListener(new AndroidJsBridge.FindElementListener() {
                @Override
                public void onFound() {
                    if (!navigationEnabled) {
                        navigationEnabled = true;
                        invalidateMenu();
                    }
                }

                @Override
                public void onNotFound() {
                    if (navigationEnabled) {
                        navigationEnabled = false;
                        invalidateMenu();
                    }
                }
            });
            // Android.findElement gets the count from the script and answers through the listener
            // set just above, so the listener has to be in place before the script runs.
            runJavascript("javascript:(function(){Android.findElement(" + getContinueLaterScript() + ");})()");
        }
    }

    /**
     * Subclasses override this to look for a different button. continueLater uses the field
     * directly, so an override changes only the menu check.
     */
    public String getContinueLaterScript() {
        return continueLaterCountScript;
    }

    /**
     * Check if a popup exists, and either click on it, or invoke a mobile back event
     */
    private void checkPopupCountOnUiThread() {
        // evaluateJavascript has to run on the UI thread. Back then goes: popups present leads to
        // dismissPopups; otherwise mobile_back is fired. dismissPopups may lead to a lightbox
        // click or goToPreviousStep, then to cancelWorkflow, and finally to logoutAndFinish.
        runOnUiThread(() -> checkPopupCount());
    }

    private void checkPopupCount() {
        // MobileBackCheckCallback receives the popup count as a string and chooses between
        // dismissing popups and firing mobile_back.
        this.webView.evaluateJavascript(popupCountScript, new MobileBackCheckCallback(this));
    }

    /**
     * Unlike the other steps, this reads its count straight from evaluateJavascript instead of
     * going through the bridge.
     */
    public void dismissPopups() {
        this.webView.evaluateJavascript(childOrgPopupCountScript, new ValueCallback() {
            public void handlePopupCount(String value) {
                // Only a count of exactly "1" is taken as a single child-organization or
                // relationship popup. "0", "2" or an empty value go to the lightbox check.
                if (TextUtil.isEmpty(value) || !value.equals("1")) {
                    // Close lightboxes if a popup is found, otherwise go to the previous step
                    webAppBridge.setFindElementListener(new AndroidJsBridge.FindElementListener() {
                        @Override
                        public void onFound() {
                            runJavascript("javascript:(function(){" + clickLightboxOverlaysScript + "})()");
                        }

                        @Override
                        public void onNotFound() {
                            goToPreviousStep();
                        }
                    });
                    // When a Popup element exists, its lightbox overlays are clicked; otherwise
                    // the user goes back a step.
                    runJavascript("javascript:(function(){Android.findElement(" + popupCountScript + ");})()");
                } else {
                    // Child org popups and relationship popups are closed with a mobile back invocation.
                    runJavascript("javascript:(function(){" + triggerMobileBackScript + "})()");
                }
            }

            @Override
            public void onReceiveValue(Object rawValue) {
                String value = (String) rawValue;
                handlePopupCount(value);
            }
        });
    }

    /**
     * If the page has a cancel-workflow button, it is clicked; otherwise onMobileBack runs, which
     * by default logs out and finishes.
     */
    public void cancelWorkflow() {
        webAppBridge.setFindElementListener(new AndroidJsBridge.FindElementListener() {
            @Override
            public void onFound() {
                // getCancelWorkflowScript lets subclasses click a different element.
                runJavascript("javascript:(function(){" + getCancelWorkflowScript() + "})()");
            }

            @Override
            public void onNotFound() {
                // runOnUiThread keeps onMobileBack on the UI thread, whichever thread the bridge
                // answers on.
                runOnUiThread(() -> onMobileBack());
            }
        });
        // The count comes from getCancelWorkflowCountScript, so a subclass can change the button
        // and the count check together.
        runJavascript("javascript:(function(){Android.findElement(" + getCancelWorkflowCountScript() + ");})()");
    }

    /**
     * Used by closeActivity. A continue-later button keeps the user's progress; without one, the
     * activity logs out and finishes.
     */
    public void continueLater() {
        webAppBridge.setFindElementListener(new AndroidJsBridge.FindElementListener() {
            @Override
            public void onFound() {
                runJavascript("javascript:(function(){" + clickContinueLaterScript + "})()");
            }

            @Override
            public void onNotFound() {
                // With no continue-later button, the activity logs out on the UI thread, because
                // logoutAndFinish starts page scripts and may finish the activity.
                runOnUiThread(() -> logoutAndFinish());
            }
        });
        runJavascript("javascript:(function(){Android.findElement(" + continueLaterCountScript + ");})()");
    }

    /**
     * If a previous-step button is visible, it is clicked; otherwise the flow falls through to
     * cancelWorkflow.
     */
    public void goToPreviousStep() {
        webAppBridge.setFindElementListener(new AndroidJsBridge.FindElementListener() {
            @Override
            public void onFound() {
                runJavascript("javascript:(function(){" + clickPreviousStepScript + "})()");
            }

            @Override
            public void onNotFound() {
                // cancelWorkflow sets its own listener, replacing this one before its script runs.
                cancelWorkflow();
            }
        });
        runJavascript("javascript:(function(){Android.findElement(" + previousStepVisibleScript + ");})()");
    }

    @Override
    public void onTitle(String newTitle) {
        // Titles come from the page through the bridge and are applied on the UI thread.
        runOnUiThread(() -> setPageTitle(newTitle));
    }

    private void setPageTitle(String title) {
        setTitle(title);
    }

    public String getCancelWorkflowScript() {
        return clickCancelWorkflowScript;
    }

    public String getCancelWorkflowCountScript() {
        return cancelWorkflowCountScript;
    }

    /**
     * This is the last step of the back chain; subclasses override it to leave in another way.
     */
    public void onMobileBack() {
        logoutAndFinish();
    }

    /**
     * In a web session, this runs the page logout. The path it returns is loaded against baseUrl's
     * scheme and host, and logout detection then closes the activity. For direct URL or headless
     * sessions, it finishes at once.
     */
    public void logoutAndFinish() {
        if (webAppBridge != null) {
            // The listener must be set before the script below calls Android.getUriPath, or the
            // answer would have no receiver.
            webAppBridge.setUriPathListener(new AndroidJsBridge.JsBridgeCallback() {
                @Override
                public void onPath(String value) {
                    // Combine the returned path with the scheme and host of the base URL.
                    Uri parsedBaseUrl = Uri.parse(baseUrl);
                    runJavascript(parsedBaseUrl.getScheme() + "://" + parsedBaseUrl.getHost() + value);
                }

                @Override
                public void onEmptyPath() {
                    finish();
                }
            });
        }
        // A missing authentication component counts as not headless.
        boolean isHeadlessAuth = Optional.ofNullable(ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class))
                .map(IAuthenticationComponentAPI::isCurrentSessionHeadlessAuth)
                .orElse(false);

        // Direct URL sessions are kept and synced in onDestroy rather than logged out here.
        if (!directUrlSession && !isHeadlessAuth) {
            runJavascript("javascript:(function(){" + logoutWithFallbackScript + "Android.getUriPath(" + logoutScript + ");})()");
        } else {
            finish();
        }
    }

    /**
     * For a page that could not be requested: shows the generic server error and closes, without
     * a web logout, since no page was loaded.
     */
    public void showLoadError() {
        // Calls the base class error directly, so the logout script in this class's override does
        // not run.
        super.showServerError();
    }

    /**
     * Sets the icon of the title bar's up button; -1 keeps the theme's icon.
     */
    public void setHomeAsUpIcon(int iconId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A value of 0 tells the action bar to use the theme's indicator, so -1 is mapped to
            // 0.
            actionBar.setHomeAsUpIndicator(iconId == -1 ? 0 : iconId);
        }
    }

    private void showServerError2() {
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }

    private void loadUrlInWebView(final String url) {
        if (webView != null) {
            // Informs the monitoring agent of the load before it starts.
            InstrumentationCallbacks.loadUrlCalled(webView);
            webView.loadUrl(url);
        }
        // Reset even when webView is null, so the back guard cannot stay set.
        backInProgress.set(false);
    }

    @Override
    public void onPageStarted2(WebView view, String newUrl, Bitmap icon) {
        if (!logoutInProgress) {
            if (loadTimeoutTimer != null)
                loadTimeoutTimer.cancel();
            // Each page start replaces the earlier timeout, so only the newest page's 20000 ms
            // limit counts.
            loadTimeoutTimer = new Timer();
            // TimerTask runs on a timer thread, so the error is posted back to the UI thread.
            loadTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> onLoadTimeout());
                }

                private void onLoadTimeout() {
                    // Uses the base class error, so a page that never loads does not also get the
                    // logout script.
                    JavaScriptWebViewActivity.super.showServerError();
                }
            }, 20000);
        }
    }

    /**
     * For example, progress 30 starts the one-second timer, and progress 60 finds the timer
     * already running. If progress 100 arrives after 0.4 s, the timer is cancelled and the
     * indicator never shows; after 1.5 s, the indicator is hidden again.
     */
    @Override
    public void onWebProgress(WebView webView, int progress) {
        if (progress == 100) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            // The indicator is hidden only if the timer had shown it, and the content is then set
            // back.
            if (loadingContainer.getVisibility() == View.VISIBLE) {
                loadingContainer.setVisibility(View.GONE);
                setContentDimmed(true);
            }
            // Taps are blocked from the first progress below 100 until the load completes.
            webView.setClickable(true);
        } else if (progressTimer == null) {
            // Only show the loading indicator if loading takes longer than a second.
            webView.setClickable(false);
            // A new timer is made only when none is running, so repeated progress updates in one
            // load do not stack timers.
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> showLoadingIndicator2());
                }

                private void showLoadingIndicator2() {
                    setContentDimmed(false);
                    loadingContainer.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }
    }

    /**
     * A download can report a load error for its URL, so errors are ignored while the download
     * prompt is open.
     */
    @Override
    public void onWebViewError(WebView view, int errorCode, String description, String failingUrl) {
        if (downloadInProgress) {
            // Errors reported while downloading are ignored.
            Log.d("JavaScriptWebView", "ReceivedError called while downloading:" + description);
            return;
        }

        // A failed host lookup is handled as a network error; any other error shows the server
        // error and logs out.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            handleNetworkError(true, new ServiceResponse(), false);
        } else {
            showServerError();
        }
    }

    @Override
    public void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Any HTTP error response reported for the page shows the server error and logs out.
        showServerError();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Timers are cancelled so their tasks do not post to a destroyed activity.
        if (loadTimeoutTimer != null)
            loadTimeoutTimer.cancel();

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        // A login-token session is ended by clearing its cookies, while a direct URL session is
        // kept and synced for the active organization index.
        if (!directUrlSession) {
            clearCookiesForBaseUrl();
        } else {
            WebSessionSync.updateSession(getApplicationContext(), getOrganizationContext());
        }

        // Tells the home page, when that component exists, that its feed may be stale after this
        // web activity.
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homePageComponentAPI != null) {
            homePageComponentAPI.notifyFeedInvalidated(this);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        // Example: with an app bar height of 168 and an offset of -168, the bottom margin is 0;
        // with an offset of 0, it is 168. This keeps the container's bottom in view while the bar
        // slides.
        if (webViewContainer != null && appBarLayout != null) {
            //Add margin so webViewContainer is drawn when appbarLayout slides up
            ((ViewGroup.MarginLayoutParams) webViewContainer.getLayoutParams()).setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);

            //Keep the cache web view within webViewContainer bounds
            ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).setMargins(0, 0, 0, 0);
            // Margin changes only take effect after a layout pass.
            webViewContainer.requestLayout();
        }
    }

    @Override
    public void onResume() {
        // Coming back to this activity means any custom tab opened from it has closed, so the
        // shared flag is cleared.
        if (DeviceUtil.getCustomTabsOpened())
            DeviceUtil.setCustomtabsOpened(false);  //reset state
        super.onResume();
    }

    /**
     * The script is wrapped in a function so that its return statement is valid.
     */
    public void enableDigitalWallet() {
        runJavascript("javascript:(function()" +
                "{" + enableDigitalWalletScript +
                "})()");
    }

    public void disableDigitalWallet() {
        runJavascript("javascript:(function()" +
                "{" + disableDigitalWalletScript +
                "})()");
    }

    /**
     * Makes the menu ask showsMenuButtons again.
     */
    public void invalidateMenu() {
        invalidateOptionsMenu();
    }

    private void onFileDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (url != null) {
            final Uri fileUri = Uri.parse(url);
            if (fileUri != null) {
                // Download url shouldn't be custom service
                if (DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.getFeatureString().equalsIgnoreCase(fileUri.getQueryParameter("mode"))) {
                    // Links in customer-service mode are not downloaded here.
                    return;
                }

                // Do not download from external sources
                final String newHost = fileUri.getHost();
                if (!TextUtil.isEmpty(newHost)) {
                    if (!newHost.equalsIgnoreCase(Uri.parse(baseUrl).getHost())) {
                        return;
                    }
                } else {
                    return;
                }

                // Set before the prompt so that errors the web view reports for this download are
                // ignored until the dialog is dismissed.
                downloadInProgress = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                FileDownloadArgs fileDownloadArgs = new FileDownloadArgs(fileUri, userAgent, contentDisposition, mimetype, contentLength);
                // The organization context is captured now, so the download uses the session that
                // was current when the prompt appeared.
                OrganizationContext orgContext = ContextProvider.get().getContext();

                // Ask the user before downloading the file
                builder.setMessage(getString(R.string.wp_webview_download_prompt))
                        .setPositiveButton(getString(R.string.wp_generic_yes),
                                new DownloadClickListener(this, fileDownloadArgs, orgContext))
                        .setNegativeButton(getString(R.string.wp_generic_no), new ClickListener(this))
                        .setOnDismissListener(new DismissListener(this));
                // Yes enqueues the download; both buttons dismiss the dialog, and the dismiss
                // listener then clears downloadInProgress.
                builder.show();
            }
        }
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        // Only the first h2g_org_id parameter is used. It becomes an external organization with an
        // empty name, which loadUrlForContext treats as external.
        if (intent.hasExtra("queryparameters")) {
            List<Parameter> queryParameters = intent.getParcelableArrayListExtra("queryparameters");
            if (queryParameters != null && !queryParameters.isEmpty()) {
                // Use the first organization ID passed in the query parameters
                for (Parameter parameter : queryParameters) {
                    if ("h2g_org_id".equalsIgnoreCase(parameter.getName())) {
                        organizationInfo = new OrganizationInfo(parameter.getValue(), "", true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sets the result with no data intent.
     */
    public void setFinishResult(boolean resultOK) {
        setFinishResult(resultOK, null);
    }

    /**
     * finishedWithResultOk keeps the result that was passed to setResult.
     */
    public void setFinishResult(boolean resultOK, Intent data) {
        finishedWithResultOk = resultOK;
        if (data == null) {
            setResult(resultOK ? RESULT_OK : RESULT_CANCELED);
        } else {
            setResult(resultOK ? RESULT_OK : RESULT_CANCELED, data);
        }
    }

    /**
     * The active proxy index serves as the organization context and as the patient index used for
     * the web session cookie.
     */
    public int getOrganizationContext() {
        return ProxyUser.getActiveIndex();
    }

    /**
     * Without an application component, printing is reported as unsupported.
     */
    public boolean isPrintingSupported() {
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI == null) {
            return false;
        }
        return applicationAPI.isPrintingSupported();
    }

    /**
     * Every condition must hold: the organization is internal, direct URLs are supported for the
     * user, a session is set up, and the synced patient index equals the active index. For
     * example, a synced index of 1 with an active index of 0 gives false.
     */
    private boolean canUseDirectUrl(boolean isExternalOrg) {
        // Direct URLs are not used for external organizations.
        if (isExternalOrg) {
            return false;
        }

        if (!WebSessionManager.isDirectUrlSupported(ProxyUser.getUserContext())) {
            return false;
        }
        if (!WebSessionManager.hasSessionSetUp()) {
            return false;
        }

        return WebSessionSync.getCurrentPatientIndex() == getOrganizationContext();
    }

    /**
     * @param url                       URL to load
     * @param allowedHosts              Allowed hosts for this URL
     * @param isSsoPost                 True if it's a SSO Post
     * @param uriEncodedSsoPostData     If this links to a sso post, the url encoded post data for the page.
     * @param organizationInfo          The org that this url redirects to
     */
    public void loadRedirectUrl(String url, List allowedHosts, boolean isSsoPost, String uriEncodedSsoPostData, OrganizationInfo organizationInfo) {
        // A null argument keeps the current organizationInfo.
        if (organizationInfo != null) {
            this.organizationInfo = organizationInfo;
        }

        // Add allowed hosts
        if (allowedHosts != null) {
            // The hosts from the response are added before the redirect URL's own host.
            for (String allowedHost: (List<String>) allowedHosts) {
                addAllowedHost(allowedHost);
            }
        }
        // baseUrl becomes the redirect, so later login checks, logout paths and download host
        // checks use this host.
        baseUrl = url;
        Uri parsedUrl = Uri.parse(baseUrl);
        addAllowedHost(parsedUrl.getHost());

        // SSO post data is stored only for SSO posts; otherwise postData keeps any earlier value.
        if (isSsoPost) {
            postData = uriEncodedSsoPostData;
        }

        // Set default mobile cookie for Web pages
        WebUtil.setMobileOptimizedCookie(parsedUrl);

        // A valid URL starts setup again through the session queue; an invalid one shows the
        // server error and logs out.
        if (URLUtil.isValidUrl(baseUrl)) {
            // Do Setup
            waitForSession();
        } else{
            showServerError();
        }
    }

    /**
     * Load this given URL for the default organization context after the session queue contains no more instances of log out
     *
     * @param redirectUrl          URL to load
     * @param allowedHosts         Allowed hosts for this URL
     * @param isSsoPost            True if it's a SSO Post
     */
    public void loadUrl(String redirectUrl, List allowedHosts, boolean isSsoPost) {
        // Uses the active proxy index as the patient index.
        loadUrlForContext(redirectUrl, allowedHosts, isSsoPost, getOrganizationContext());
    }

    /**
     * Load this given URL for the given organization context after the session queue contains no more instances of log out
     *
     * @param redirectUrl          URL to load
     * @param allowedHosts         Allowed hosts for this URL
     * @param isSsoPost            True if it's a SSO Post
     * @param cookieValue          Index of the patient to load the URL for
     */
    public void loadUrlForContext(final String redirectUrl, final List allowedHosts, final boolean isSsoPost, final int cookieValue) {
        // A known organization ID marks the load as external, which turns off direct URLs in
        // loadUrlAfterSession.
        if (organizationInfo != null && !TextUtil.isEmpty(organizationInfo.getOrganizationID())) {
            loadUrlWithSession(redirectUrl, allowedHosts, isSsoPost, cookieValue, true, organizationInfo.getOrganizationID());
        } else {
            loadUrlWithSession(redirectUrl, allowedHosts, isSsoPost, cookieValue, false, "");
        }
    }

    /**
     * Load this given URL for the default organization context after the session queue contains no more instances of log out
     *
     * @param redirectUrl          URL to load
     * @param allowedHosts         Allowed hosts for this URL
     * @param isSsoPost            True if it's a SSO Post
     * @param isExternalOrg        this is true if it's an external org
     * @param organizationID       The organization ID for this org. Can be empty string
     */
    public void loadSsoUrl(final String redirectUrl, final List allowedHosts, final boolean isSsoPost, final boolean isExternalOrg, final String organizationID) {
        // The caller decides whether the organization is external.
        loadUrlWithSession(redirectUrl, allowedHosts, isSsoPost, getOrganizationContext(), isExternalOrg, organizationID);
    }

    /**
     * Load this given URL after the session queue contains no more instances of log out
     *
     * @param redirectUrl          URL to load
     * @param allowedHosts         Allowed hosts for this URL
     * @param isSsoPost            True if it's a SSO Post
     * @param cookieValue          Index of the patient to load the URL for
     * @param isExternalOrg        if this is an external org
     * @param organizationID       The organization ID for this org. Can be empty string
     */
    public void loadUrlWithSession(final String redirectUrl, final List allowedHosts, final boolean isSsoPost, final int cookieValue, final boolean isExternalOrg, final String organizationID) {
        // Any earlier pending login is dropped so an older request cannot be replayed while this
        // one waits for the queue.
        pendingLogin = null;
        // The arguments are captured so they are still available when the queue completes.
        sessionQueueListener = sessionIsGood -> loadUrlAfterSession(redirectUrl, allowedHosts, isSsoPost, cookieValue, isExternalOrg, organizationID, sessionIsGood);
        WebSessionManager.addWebSessionQueueCompleteListener(sessionQueueListener);
    }

    private void loadUrlAfterSession(String redirectUrl, List allowedHosts, boolean isSsoPost, int cookieValue, boolean isExternalOrg, String organizationID, boolean sessionIsGood) {
        pendingLogin = new PendingLoginRequest(redirectUrl, allowedHosts, isSsoPost, cookieValue, isExternalOrg, organizationID);
        // Set before the fallback check, so a login-token load of an internal organization can
        // still count as a direct URL session.
        directUrlSession = !isExternalOrg && WebSessionManager.isDirectUrlSupported(ProxyUser.getUserContext());

        // Any failed check falls back to the login-token path, using the pendingLogin saved above.
        if (!sessionIsGood || !canUseDirectUrl(isExternalOrg) || !directUrlSession) {
            // We can't use a direct URL. Fall back to using the login page.
            performLogin();
            return;
        }

        // Both contexts come from the current server and user; the patient context is chosen by
        // cookieValue.
        UserContext userContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull());
        PatientContext patientContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), ProxyUser.getCurrentUserOrDefault().getPatientAt(cookieValue));

        ArrayList<com.brivitra.patientengagement.core.mychartweb.Parameter> webParameters = null;

        if (allowedHosts != null) {
            webParameters = new ArrayList<>();
            Iterator iterator = allowedHosts.iterator();

            while(iterator.hasNext()) {
                Parameter parameter = (Parameter)iterator.next();
                webParameters.add(new com.brivitra.patientengagement.core.mychartweb.Parameter(parameter.getName(), parameter.getValue()));
            }
        }

        // The web service is called only when a user context exists; otherwise login takes over.
        IWebService<GetMyChartUrlResponse> api = null;
        if (userContext != null) {
            api = WebSessionWebServiceAPI.requestMyChartUrl(new MyChartWebArgs(userContext, patientContext, redirectUrl, webParameters));
        }

        // A successful response loads the returned URL, and any failure falls back to login.
        if (api != null) {
            api.setCompleteListener(response -> onMyChartUrlResponse(response))
                    .setErrorListener(e -> onUrlRequestFailed(e))
                    .run();
        } else {
            performLogin();
        }
    }

    private void onMyChartUrlResponse(GetMyChartUrlResponse response) {
        if (isPrintingSupported()) {
            setPrintEnabled(true);
        }

        // An empty redirect from the web service falls back to the login-token path.
        if (StringUtils.isNullOrWhiteSpace(response.getRedirectURL())) {
            performLogin();  //  No URL was returned, so perform a login
        } else {
            // Set before loading, so a redirect to a login page retries through a login token once
            // instead of closing.
            redirectPending = true;
            loadRedirectUrl(response.getRedirectURL(), response.getAllowedHosts(), false, "", null);
        }
    }

    /**
     * The failure details are not used; the login path retries with the saved request.
     */
    private void onUrlRequestFailed(WebServiceFailedException e) {
        performLogin();
    }

    public boolean addAllowedHost(String host) {
        if (StringUtils.isNullOrWhiteSpace(host)) {
            return false;
        }

        if (allowedHosts == null) {
            allowedHosts = new ArrayList<>();
        }

        // Hosts are stored lowercase with no duplicate check, so a host can appear more than once.
        allowedHosts.add(host.toLowerCase(Locale.US));
        return true;
    }

    // Request a login token for the pending request and load the resulting URL.
    private void performLogin() {
        // Asynchronous callbacks may arrive after the activity has begun finishing, so nothing is
        // started then.
        if (isFinishing()) {
            return;
        }

        // Without saved arguments there is nothing to log in with, so an error toast is shown and
        // the activity finishes.
        if (pendingLogin == null || getBaseContext() == null) {
            Toast.makeText(this, getResources().getString(R.string.wp_generic_servererror), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Cleared so that a login page reached after this attempt counts as an error instead of
        // another retry.
        redirectPending = false;
        try {
            // The first call clears the current web session and returns; resumeLoginFlow calls
            // back here once the queue completes.
            if (!sessionCleared) {
                sessionCleared = true;
                WebSessionManager.clearCurrentSession(getBaseContext());
                // The true argument passed along with this listener changes how the queue listener
                // is registered.
                WebSessionManager.addWebSessionQueueCompleteListener(true, enableActivity -> resumeLoginFlow(enableActivity));
                return;
            }
            // The token request uses the saved URL, hosts, SSO flag, patient index, external flag
            // and organization ID; the last two are passed after the listener.
            WebAppHelper.startLoginTokenTask(null, pendingLogin.getUrl(), pendingLogin.getAllowedHosts(), pendingLogin.isSsoPost(), pendingLogin.getOrgContext(), new WebAppHelper.LoginTokenListener() {
                @Override
                public void onSuccess(String responseBody, boolean viaOauth) {
                    // The response body is parsed from its GetMyChartLoginTokenResponse element.
                    GetLoginTokenResponse loginTokenResponse = (GetLoginTokenResponse) XmlUtils.parseElement(responseBody, "GetMyChartLoginTokenResponse", GetLoginTokenResponse.class);
                    boolean printEnabled = isPrintingSupported();
                    // The organization from the token response replaces the current one and
                    // updates the org header.
                    if (loginTokenResponse.getOrganizationInfo() != null) {
                        organizationInfo = loginTokenResponse.getOrganizationInfo();
                        initOrgInfoViews();
                        // Printing stays off for an external organization that does not support
                        // mobile printing, whatever the application supports.
                        if (organizationInfo != null && organizationInfo.isExternal() && !loginTokenResponse.isSupportMobilePrinting()) {
                            // Disable printing if the external org does not support printing.
                            printEnabled = false;
                        }
                    }
                    setPrintEnabled(printEnabled);
                    // The jump-token URL is recorded as cacheable before it loads.
                    WebViewDeepCache.addCacheableSiteForJumpTokenUrl(loginTokenResponse.getRedirectUrl());
                    // Loading the token's redirect runs setup again through waitForSession;
                    // redirectPending is false at this point.
                    loadRedirectUrl(loginTokenResponse.getRedirectUrl(), loginTokenResponse.getAllowedHosts(), loginTokenResponse.isSsoPost(), loginTokenResponse.getUriEncodedSsoPostData(), loginTokenResponse.getOrganizationInfo());
                }

                @Override
                public void onError(ServiceResponse serviceResponse) {
                    // The true argument passed with the service response shapes how showError
                    // reports the failure.
                    showError(serviceResponse, true);
                }
            }, pendingLogin.isExternalOrg(), pendingLogin.getOrganizationId());
            // Cleared once the task has started, so a later failed redirect finds no pending
            // request and finishes with an error.
            pendingLogin = null;
        } catch (IOException e) {
            ServiceResponse errorResponse = new ServiceResponse();
            errorResponse.setException(e);
            showError(errorResponse, true);
        }
    }

    /**
     * Called from the session queue after the session was cleared; with sessionCleared now true,
     * performLogin requests the token.
     */
    private void resumeLoginFlow(boolean enableActivity) {
        performLogin();
    }

    /**
     * Holds the arguments of one loadUrlAfterSession call so performLogin can replay them through
     * the login-token path.
     */
    public class PendingLoginRequest {
        private final String url;
        private final List allowedHosts;
        private final boolean isSsoPost;
        private final int orgContext;
        private final boolean isExternalOrg;
        private final String organizationId;

        /**
         * orgContext holds the cookieValue, meaning the patient index, of the original load.
         */
        public PendingLoginRequest(String url, List allowedHosts, boolean isSsoPost, int orgContext, boolean isExternalOrg, String organizationId) {
            this.url = url;
            this.allowedHosts = allowedHosts;
            this.isSsoPost = isSsoPost;
            this.orgContext = orgContext;
            this.isExternalOrg = isExternalOrg;
            this.organizationId = organizationId;
        }

        public boolean isSsoPost() {
            return isSsoPost;
        }

        public String getUrl() {
            return url;
        }

        public String getOrganizationId() {
            return organizationId;
        }

        public List getAllowedHosts() {
            return allowedHosts;
        }

        public int getOrgContext() {
            return orgContext;
        }

        public boolean isExternalOrg() {
            return isExternalOrg;
        }
    }

    private void initOrgInfoViews() {
        orgInfoView = (LinearLayout) findViewById(R.id.webview_orgInfoView);
        orgIconView = (ImageView) findViewById(R.id.webview_orgIconView);
        orgNameView = (TextView) findViewById(R.id.webview_orgNameView);
        // The header is only ever shown here, never hidden, so it stays visible once an external
        // organization has set it.
        if (organizationInfo.isExternal()) {
            orgInfoView.setVisibility(View.VISIBLE);
            CommunityUtil.loadOrganizationLogo(this, organizationInfo, orgIconView);
            orgNameView.setText(organizationInfo.getOrganizationName());
        }
    }

    /**
     * Starts the download the user agreed to, through the system download manager, with the
     * session of the organization that was current when the prompt was shown.
     */
    static final class DownloadClickListener implements DialogInterface.OnClickListener {
        private final JavaScriptWebViewActivity activity;
        private final FileDownloadArgs fileDownloadArgs;
        private final OrganizationContext orgContext;

        DownloadClickListener(JavaScriptWebViewActivity activity, FileDownloadArgs fileDownloadArgs, OrganizationContext orgContext) {
            this.activity = activity;
            this.fileDownloadArgs = fileDownloadArgs;
            this.orgContext = orgContext;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // When the captured context is not a user context, the current proxy user's context is
            // used instead.
            UserContext userContext = orgContext instanceof UserContext ? (UserContext) orgContext : ProxyUser.getUserContext();
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // If there is no user context or no download manager, nothing is enqueued and no toast
            // is shown, but the dialog is still dismissed.
            if (userContext != null && downloadManager != null) {
                downloadManager.enqueue(fileDownloadArgs.getDownloadRequest(activity, userContext));
                Toast.makeText(activity, R.string.wp_core_mychartweb_download_toast, Toast.LENGTH_SHORT).show();
            }
            // Dismissing triggers DismissListener, which clears downloadInProgress.
            dialog.dismiss();
        }
    }

    /**
     * Declines the download.
     */
    static final class ClickListener implements DialogInterface.OnClickListener {
        private final JavaScriptWebViewActivity activity;

        ClickListener(JavaScriptWebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dismissing triggers DismissListener in the same way as the Yes button does.
            dialog.dismiss();
        }
    }

    /**
     * The download prompt is gone, so web view errors are shown again.
     */
    static final class DismissListener implements DialogInterface.OnDismissListener {
        private final JavaScriptWebViewActivity activity;

        DismissListener(JavaScriptWebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // From here on, onWebViewError reports errors again.
            activity.downloadInProgress = false;
        }
    }

    /**
     * Receives the number of popups on the page: open popups are dismissed, otherwise the page
     * gets a mobile back event.
     */
    static final class MobileBackCheckCallback implements ValueCallback<String> {
        private final JavaScriptWebViewActivity activity;

        MobileBackCheckCallback(JavaScriptWebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceiveValue(String value) {
            // evaluateJavascript gives "null" for a missing result, so "null", "0" and an empty
            // string all mean there are no popups. For example, "2" dismisses popups, while "0"
            // fires mobile_back.
            if (!TextUtil.isEmpty(value) && !"0".equals(value) && !"null".equals(value)) {
                activity.dismissPopups();
            } else {
                activity.runJavascript("javascript:(function(){" + activity.triggerMobileBackScript + "})()");
            }
        }
    }
}
