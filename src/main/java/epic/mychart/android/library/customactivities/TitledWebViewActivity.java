package epic.mychart.android.library.customactivities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartJavascriptInterface;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.location.UserLocationManager;
import epic.mychart.android.library.location.interfaces.LocationCallback2;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.IntentFactory;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.WebUrlUtil;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

/**
 * An Activity that displays a webpage, with a title bar.
 */
public class TitledWebViewActivity extends TitledMyChartActivity implements FileUtil.FileChooserTypeSelectionListener, LocationCallback2, MyChartJavascriptInterface.Listener
{
    // region Fields

    private static final String BASEURL_KEY = TitledWebViewActivity.class.getCanonicalName() + "#baseurl"; //$NON-NLS-1$
    /**
     * Each saved-state key is the canonical class name plus a suffix, so these entries stay apart
     * from other keys written to the same bundle by saveState and its callers.
     */
    private static final String OUTURL_KEY = TitledWebViewActivity.class.getCanonicalName() + "#outurl"; //$NON-NLS-1$
    private static final String DIDLOADONCE_KEY = TitledWebViewActivity.class.getCanonicalName() + "#didloadonce"; //$NON-NLS-1$
    private static final String POSTDATA_KEY = TitledWebViewActivity.class.getCanonicalName() + "#postdata"; //$NON-NLS-1$
    private static final String ALLOWED_HOSTS_KEY = TitledWebViewActivity.class.getCanonicalName() + "#allowedhosts"; //$NON-NLS-1$

    /**
     * Callback the WebView handed to onShowFileChooser. openFileChooser stores it, and
     * handleChosenFileResult or resetFileChooser answers it and sets it back to null; a new
     * chooser request replaces any stored one.
     */
    private ValueCallback filePathCallback;
    /**
     * Hosts passed to WebUtil when deciding whether a URL goes to the browser dialog. It stays
     * null when the intent carries no list or an empty one, and it is saved and restored as a
     * Serializable.
     */
    protected ArrayList<String> allowedHosts;
    /**
     * GET connection whose input stream is currently given to the WebView for an intercepted HTML
     * attachment. onPageFinished closes its stream and disconnects it, and interceptRequest
     * disconnects it before opening a replacement.
     */
    private HttpURLConnection activeConnection;
    /**
     * Temporary file URI made before a camera capture starts. Image and video capture results are
     * read from this URI, not from the result intent.
     */
    @Nullable
    private Uri cameraFileUri;
    /**
     * MIME types from the page's file input, kept from openFileChooser until the chooser intent is
     * built so image and video choosers can be filtered by them; cleared after each result or
     * reset.
     */
    @Nullable
    private String[] acceptedMimeTypes;

    /**
     * Starts as no-cache. The stored value lets setCacheMode be called before the WebView exists,
     * and initialize applies it once the WebView is found.
     */
    private int cacheMode = WebSettings.LOAD_NO_CACHE;

    /**
     * Null until initialize finds the view in the layout. It also stays null when the start URL is
     * sent to the browser dialog instead of being loaded, so later code checks it before use.
     */
    protected WebView webView = null;
    /**
     * baseUrl is the normalized start URL, used both for the first load and as the reference host
     * for same-host checks and base-URL error filtering. outUrl holds the URL waiting on the
     * go-to-browser confirmation and is reset to an empty string by each dialog callback.
     */
    protected String baseUrl, outUrl;
    /**
     * Becomes true when a page finishes loading or when shouldOverrideUrl lets a URL load in
     * place. The dialog callbacks finish the activity while it is still false, so declining the
     * browser dialog for the start URL closes the screen.
     */
    protected boolean didLoadOnce = false;
    /**
     * When non-empty, the first load is a POST of these bytes to baseUrl instead of a GET with the
     * extra header fields.
     */
    protected String postData = null;
    /**
     * Title from the intent. When set, it is applied in initialize and page titles from
     * onReceivedTitle no longer replace it.
     */
    protected String title = null;

    /**
     * Origin and callback of a geolocation request, stored only after location permission is
     * granted. onLocationUnavailable later answers them with allow, and onFinished answers them
     * with deny.
     */
    protected String geolocationOrigin = null;
    protected GeolocationPermissions.Callback geolocationCallback = null;

    /**
     * When true, onCreateOptionsMenu adds the print item; setPrintEnabled changes it and rebuilds
     * the menu.
     */
    protected boolean printEnabled = false;

    /**
     * Selects the extra menu item: 1 close, 2 finish later, 3 help, 4 back; any other value adds
     * none. makeIntent sets 1, and a missing extra reads as 0.
     */
    protected int buttonType;

    /**
     * When set, the next navigation that shouldOverrideUrl handles returns true without calling
     * stopLoading, and the flag is cleared.
     */
    protected boolean skipNextNavigation = false;
    protected boolean loadFlag = false;
    /**
     * Guard reset at the start of each webkit permission request, so the grant call runs once even
     * if several result callbacks fire for that request.
     */
    private boolean permissionGranted = false;
    /**
     * Set from the "is WebRTC" extra. It pauses the idle timer, turns off the idle timeout, allows
     * logo branding and enables the video-call checks on exit.
     */
    private boolean isWebRtc = false;
    /**
     * Only matters together with isWebRtc: when both are set, back, close and other menu items
     * first ask the page whether a video call is connected.
     */
    private boolean showWebRtcWarning = false;
    /**
     * When set, user-gesture navigations open the external-link dialog and beforeunload prompts
     * are confirmed automatically.
     */
    private boolean openLinksExternally = false;

    // endregion Fields

    //region Activity launchers

    private final ActivityResultLauncher intentSenderLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                result -> handleWebRtcResult(result));

    /**
     * Result of the location-settings resolution launched by onResolutionRequired. It only acts
     * when a current proxy user exists and is restricted: RESULT_OK grants the pending geolocation
     * request through onLocationUnavailable, and any other result denies it through onFinished.
     * For other users the stored geolocation callback is not answered here.
     */
    private void handleWebRtcResult(ActivityResult result) {
        if (ProxyUser.getCurrentUserOrNull() == null || !ProxyUser.getCurrentUserOrNull().isRestricted()) {
            return;
        }
        if (result.getResultCode() == Activity.RESULT_OK) {
            onLocationUnavailable();
        } else {
            onFinished();
        }
    }

    /**
     * Launches the PDF viewer from shouldInterceptRequest. When the viewer returns, finishOnResult
     * closes this activity only for a restricted current user; other users come back to the web
     * page.
     */
    private final ActivityResultLauncher finishLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> finishOnResult(result)
    );

    private void finishOnResult(ActivityResult result) {
        if (ProxyUser.getCurrentUserOrNull() != null && ProxyUser.getCurrentUserOrNull().isRestricted()) {
            finish();
        }
    }

    /**
     * The file launchers are registered in field initializers, which run during construction and
     * so before the activity starts, as the result API requires. Each one differs only in the
     * FileChooserType it passes on, and handleChosenFileResult uses that type to decide where to
     * read the chosen URI.
     */
    private final ActivityResultLauncher imageTakerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleImageTakerResult(result));

    private void handleImageTakerResult(ActivityResult result) {
        handleChosenFileResult(FileChooserType.ImageTaker, result);
    }

    private final ActivityResultLauncher imageChooserLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleImageChooserResult(result));

    private void handleImageChooserResult(ActivityResult result) {
        handleChosenFileResult(FileChooserType.ImageChooser, result);
    }

    private final ActivityResultLauncher videoTakerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleVideoTakerResult(result));

    private void handleVideoTakerResult(ActivityResult result) {
        handleChosenFileResult(FileChooserType.VideoTaker, result);
    }

    private final ActivityResultLauncher videoChooserLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleVideoChooserResult(result));

    private void handleVideoChooserResult(ActivityResult result) {
        handleChosenFileResult(FileChooserType.VideoChooser, result);
    }

    private final ActivityResultLauncher fileChooserLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleFileChooserResult(result));

    private void handleFileChooserResult(ActivityResult result) {
        handleChosenFileResult(FileChooserType.FileChooser, result);
    }


    // endregion Activity launchers

    // region MyChart Intent Extras

    public static Intent makeIntent(Context context, String url, ArrayList allowedHosts)
    {
        // Returns null instead of an intent when there is no context or the URL is empty, so
        // callers must check the result.
        if (context == null || TextUtil.isEmpty(url))
        {
            return null;
        }
        Intent intent = new Intent(context, TitledWebViewActivity.class);
        intent.putExtra("titled web url", url);
        // Button type 1 makes onCreateOptionsMenu add the close item.
        intent.putExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#button", 1);
        if (allowedHosts != null)
        {
            // Stored only when a list is given; readIntentExtras reads this extra back as a string
            // list.
            intent.putExtra("titled web allowed hosts", allowedHosts);
        }
        return intent;
    }

    /**
     * Called from onCreate with the launching intent. The URL is normalized through WebUrlUtil, a
     * missing title stays null, and a missing button extra gives 0, which adds no button item to
     * the menu.
     */
    public void readIntentExtras(Intent intent) {
        baseUrl = WebUrlUtil.normalizeUrl(intent.getStringExtra("titled web url"));
        title = intent.getStringExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#title");
        buttonType = intent.getIntExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#button", 0);
        showWebRtcWarning = intent.getBooleanExtra("show popup warning for embedded WebRTC",false);
        ArrayList<String> hosts = intent.getStringArrayListExtra("titled web allowed hosts");
        if (hosts != null && !hosts.isEmpty())
        {
            // Hosts are copied into a new list only when the extra is non-empty; otherwise
            // allowedHosts keeps its current value, null by default.
            allowedHosts = new ArrayList<>(hosts.size());
            allowedHosts.addAll(hosts);
        }
        postData = intent.getStringExtra("titled web post data");

        // For WebRTC pages the idle timer is stopped here and restarted in onDestroy. When no
        // application component API is registered, neither call happens.
        boolean isWebRtc = intent.getBooleanExtra("is WebRTC", false);
        if (isWebRtc) {
            this.isWebRtc = true;

            IApplicationComponentAPI applicationComponentAPI =
                    ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null) {
                applicationComponentAPI.stopIdleTimer();
            }
        }

        if (intent.getBooleanExtra("open links externally", false)) {
            openLinksExternally = true;
        }
    }

    // endregion MyChart Intent Extras

    // region Process Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Intent extras are read after super.onCreate returns; with no launching intent every
        // field keeps its default.
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if (i != null)
        {
            readIntentExtras(i);
        }
    }

    @Override
    public void loadState(Bundle bundle)
    {
        // Restores what saveState wrote. A bundle without the POST entry gives null, which
        // initialize treats as a plain GET. Title, button type and the WebRTC and external-link
        // flags are not in the bundle; only readIntentExtras sets them.
        baseUrl = bundle.getString(BASEURL_KEY);
        outUrl = bundle.getString(OUTURL_KEY);
        didLoadOnce = bundle.getBoolean(DIDLOADONCE_KEY);
        postData = bundle.getString(POSTDATA_KEY);
        allowedHosts = (ArrayList<String>) bundle.getSerializable(ALLOWED_HOSTS_KEY);
    }

    @Override
    public void saveState(Bundle bundle)
    {
        bundle.putString(BASEURL_KEY, baseUrl);
        bundle.putString(OUTURL_KEY, outUrl);
        bundle.putBoolean(DIDLOADONCE_KEY, didLoadOnce);
        // The POST body is written only when present, so a restored null still means no POST.
        if (postData != null)
        {
            bundle.putString(POSTDATA_KEY, postData);
        }
        bundle.putSerializable(ALLOWED_HOSTS_KEY, allowedHosts);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Each item is inflated only if the menu does not already contain it, so repeated calls,
        // for example after invalidateOptionsMenu, do not add duplicates.
        if (printEnabled && menu.findItem(R.id.wp_mychartweb_print) == null)
        {
            getMenuInflater().inflate(R.menu.wp_mychart_print, menu);
        }

        if (showsMenuButtons())
        {
            // buttonType picks at most one of the four button menus, and only when
            // showsMenuButtons allows it. The print item above is added independently of this
            // switch.
            switch (buttonType)
            {
                case 1:
                    if (menu.findItem(R.id.wp_webview_close) == null)
                    {
                        getMenuInflater().inflate(R.menu.wp_web_view_close, menu);
                    }
                    break;
                case 2:
                    if (menu.findItem(R.id.wp_webview_finishlater) == null) {
                        getMenuInflater().inflate(R.menu.wp_web_view_finish_later, menu);
                    }
                    break;
                case 3:
                    if (menu.findItem(R.id.wp_webview_help) == null)
                    {
                        getMenuInflater().inflate(R.menu.wp_web_view_help, menu);
                    }
                    break;
                case 4:
                    if (menu.findItem(R.id.wp_webview_back) == null)
                    {
                        getMenuInflater().inflate(R.menu.wp_web_view_back, menu);
                    }
                    break;
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        // Restarts the idle timer that readIntentExtras paused for WebRTC, then stops and destroys
        // the WebView if one was created.
        super.onDestroy();
        if (isWebRtc) {
            IApplicationComponentAPI applicationComponentAPI =ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null) {
                applicationComponentAPI.startIdleTimer();
            }
        }
        if (webView != null)
        {
            webView.stopLoading();
            webView.destroy();
        }
    }

    // endregion Process Lifecycle

    // region Activity Lifecycle

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        // Passes the status bar, action bar, root, main layout and web view container views from
        // this layout to the edge-to-edge setup.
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
    public int getLayoutResource()
    {
        return R.layout.wp_web_view_with_toolbar;
    }

    /**
     * In patient-header mode the title bar names the signed-in user rather than the active patient.
     */
    @Override
    public boolean isPatientHeaderMode()
    {
        return false;
    }

    @Override
    public boolean isIdleTimeoutEnabled()
    {
        // Matches the idle timer being stopped for WebRTC pages, so a long video call does not
        // time out.
        return !isWebRtc;
    }

    /**
     * This activity never waits for separate content: it always reports content as available and
     * loaded, and the related content callbacks do nothing.
     */
    @Override
    public boolean isContentAvailable()
    {
        return true;
    }

    @Override
    public boolean isContentLoaded()
    {
        return true;
    }

    @Override
    public void onContentUnavailable()
    {
    }

    @Override
    public void onContentReady()
    {
    }

    @Override
    public boolean handleRetainedObject(Object retainedObject)
    {
        return false;
    }

    @Override
    public Object getRetainedState()
    {
        return null;
    }

    /**
     * These overrides do nothing here. Of the page-driven callbacks in this group, only
     * onJavascriptRequestsClose (which finishes) and resetIdleTimer take any action.
     */
    @Override
    public void disableCloseButton()
    {
    }

    @Override
    public void reenableCloseButton()
    {
    }

    @Override
    public void setSearchBarInputValue(String searchBarInputValue)
    {
    }

    @Override
    public void focusSearchBarInput()
    {
    }

    @Override
    public void setWebViewStateChanged(String url)
    {
    }

    @Override
    public void setWebViewTitle(String pageTitle)
    {
    }

    @Override
    public void launchShareSheet(String content)
    {
    }

    @Override
    public void onJavascriptRequestsClose()
    {
        finish();
    }

    @Override
    public void onEpicPxMobileIntegrationReady()
    {
    }

    @Override
    public void resetIdleTimer()
    {
        // Forwards the page's activity signal to the application idle timer when that component is
        // registered; otherwise it does nothing.
        IApplicationComponentAPI applicationComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null)
        {
            applicationComponentAPI.resetIdleTimer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // File permission results are forwarded to FileUtil only when there is a user context for
        // the current server and proxy user; otherwise only super sees them.
        UserContext context = ContextProvider.get()
                .getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull());
        if (context != null)
        {
            FileUtil.onRequestPermissionsResultForActivity(requestCode,
                    permissions,
                    grantResults,
                    this,
                    context);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int verticalOffset)
    {
        super.onOffsetChanged(layout, verticalOffset);
        // verticalOffset is 0 with the app bar fully expanded and negative while it collapses. For
        // a 56 px bar, offset 0 gives a 56 px bottom margin and offset -56 gives 0, so the page
        // grows as the bar scrolls away.
        if (webView != null && layout != null)
        {
            // Keep the bottom of the web view above the bottom edge while the app bar moves.
            ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).setMargins(0, 0, 0, layout.getMeasuredHeight() + verticalOffset);
            webView.requestLayout();
        }
    }

    /**
     * Hook called from the chrome client's onProgressChanged with values from 0 to 100; it does
     * nothing here.
     */
    public void onWebProgress(WebView webView, int progress)
    {
    }

    @Override
    public void onFinished()
    {
        // Denies the stored geolocation request (allow false, retain false), if permission was
        // granted earlier and a request is pending.
        if (geolocationCallback != null && geolocationOrigin != null)
        {
            geolocationCallback.invoke(geolocationOrigin, false, false);
        }
    }

    /**
     * Back first walks the WebView history. With no history, control goes to super unless this is
     * a WebRTC page with the warning enabled; in that case the page is asked about the call and
     * true keeps the activity open until the answer arrives.
     */
    @Override
    public boolean shouldInterceptBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (!isWebRtc || webView == null || !showWebRtcWarning) {
            return super.shouldInterceptBackPress();
        }
        checkVideoCallAndLeave(null);
        return true;
    }

    // endregion Lifecycle

    //region Filesys Intent Switching

    /**
     * Initialize the WebView.
     */
    @Override
    public void initialize()
    {
        if (TextUtil.isEmpty(baseUrl))
        {
            finish();
        }
        // When the start URL itself is one that WebUtil says the application should handle, it is
        // not loaded here. Instead it is offered through the go-to-browser dialog, and the WebView
        // is never set up.
        if (WebUtil.applicationShouldHandleUrlWithAllowedHosts(baseUrl, allowedHosts))
        {
            outUrl = baseUrl;
            showConfirmationDialog(R.string.wp_web_gotobrowser, 0, R.string.wp_web_yes, R.string.wp_web_no, outUrl, getString(R.string.app_name));
        }
        else
        {
            if (!TextUtil.isEmpty(title))
            {
                setTitle(title);
            }

            webView = findViewById(R.id.WebView_WebView);
            WebSettings settings = webView.getSettings();
            // JavaScript and zoom come from overridable hooks. Pinch zoom works without the
            // on-screen zoom buttons, mixed content uses compatibility mode, DOM storage is on,
            // and media may start without a user gesture.
            settings.setJavaScriptEnabled(isJavaScriptEnabled());
            settings.setBuiltInZoomControls(isZoomControlsEnabled());
            settings.setDisplayZoomControls(false);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            settings.setDomStorageEnabled(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            // Applies the cache mode stored in the field, including a value set before the WebView
            // existed.
            setCacheMode(cacheMode);

            // The interface is exposed to page script as "Android" with this activity as its
            // listener, so page calls reach the listener overrides above. It is added before the
            // load below because the WebView exposes added objects only to pages loaded after the
            // call.
            MyChartJavascriptInterface mcji = new MyChartJavascriptInterface(this, webView, this);
            webView.addJavascriptInterface(mcji, "Android");
            // Creates the web chrome client.
            WebChromeClient wcc = createChromeClient();
            // A subclass may return null from either factory to keep the WebView's default client.
            if (wcc != null)
            {
                webView.setWebChromeClient(wcc);
            }
            // Creates the web view client.
            WebViewClient wvc = createWebViewClient();
            if (wvc != null)
            {
                webView.setWebViewClient(wvc);
            }
            // With no POST body, a GET is sent with the extra header fields from WebAppHelper;
            // otherwise the body string is sent as bytes in the platform default charset, without
            // those headers.
            if (TextUtil.isEmpty(postData))
            {
                webView.loadUrl(baseUrl, WebAppHelper.getHttpHeaderFields());
            } else
            {
                webView.postUrl(baseUrl, postData.getBytes());
            }

            // Collapse the app bar once the page has been scrolled.
            webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The layout listener removes itself on its first call, so the scroll listener
                    // below is added only once.
                    webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    webView.getViewTreeObserver().addOnScrollChangedListener(() -> {
                        // The first scroll away from the top collapses the app bar. Setting
                        // customFlag stops this listener from collapsing it again, and pages that
                        // show the logo never collapse it.
                        if (appBarLayout != null && toolbar != null && webView.getScrollY() > 0 && !customFlag && !shouldShowEpicLogo()) {
                            customFlag = true;
                            appBarLayout.setExpanded(false, true);
                        }
                    });
                }
            });

            // With logo branding on a WebRTC page, the toolbar and title container are hidden.
            if (shouldShowEpicLogo()) {
                toolbar.setVisibility(View.GONE);
                actionBarTitleContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Can be called before initialize: the mode is stored and applied to the WebView settings now
     * if the WebView exists, or later in initialize.
     */
    public void setCacheMode(int mode)
    {
        cacheMode = mode;
        if (webView != null)
        {
            webView.getSettings().setCacheMode(mode);
        }
    }

    public boolean isJavaScriptEnabled()
    {
        return true;
    }

    /**
     * True only for WebRTC pages whose branding boolean resource is set.
     */
    public boolean shouldShowEpicLogo()
    {
        return isWebRtc && getApplicationContext().getResources().getBoolean(R.bool.Branding_ShowEpicLogo);
    }

    /**
     * Shows a short toast and closes the activity; called for error-like page titles and for
     * landing on the home or inside page.
     */
    public void showServerError()
    {
        Toast.makeText(this,
                R.string.wp_generic_servererror,
                Toast.LENGTH_SHORT).show();
        finish();
    }

    private boolean isHtmlMimeType(String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("text/html");
    }

    /**
     * Creates the WebChrome client
     * @return a WebChrome client
     */
    public WebChromeClient createChromeClient()
    {
        // Chrome client that links page events such as closing the window, permissions, titles,
        // icons and file inputs to this activity.
        return new WebChromeClient()
        {
            @Override
            public void onCloseWindow(WebView window)
            {
                // A page that closes its own window closes this activity.
                super.onCloseWindow(window);
                finish();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
            {
                // Passes the request into the location permission flow; the callback is answered
                // there or later by the location callbacks.
                requestLocationPermission(TitledWebViewActivity.this, origin, callback);
            }

            // Confirm unload prompts automatically when links are opened externally.
            @Override
            public boolean onJsBeforeUnload (WebView view, String url, String message, JsResult result) {
                if(openLinksExternally) {
                    result.confirm(); // accept to default action
                    return true;
                }
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request)
            {
                // The guard is reset for each new request. Every outcome below, including cancel
                // and dismiss, makes the same core grant call, so the request is always answered
                // and the guard keeps that call to once per request.
                permissionGranted = false;

                PermissionUtil.requestWebkitPermissions(TitledWebViewActivity.this, request.getResources(), new PermissionUtil.PermissionResultCallback()
                {
                    @Override
                    public void onProceed()
                    {
                        if (!permissionGranted)
                        {
                            com.brivitra.patientengagement.core.permissions.PermissionUtil.webkitPermissionRequestGrantAllowedPermissions(TitledWebViewActivity.this, request);
                        }
                        permissionGranted = true;
                    }

                    @Override
                    public void onCancel()
                    {
                        if (!permissionGranted)
                        {
                            com.brivitra.patientengagement.core.permissions.PermissionUtil.webkitPermissionRequestGrantAllowedPermissions(TitledWebViewActivity.this, request);
                        }
                        permissionGranted = true;
                    }

                    @Override
                    public void onDismissed()
                    {
                        if (!permissionGranted)
                        {
                            com.brivitra.patientengagement.core.permissions.PermissionUtil.webkitPermissionRequestGrantAllowedPermissions(TitledWebViewActivity.this, request);
                        }
                        permissionGranted = true;
                    }

                    @Override
                    public void onPermissionsGranted() {
                        if (!permissionGranted) {
                            com.brivitra.patientengagement.core.permissions.PermissionUtil.webkitPermissionRequestGrantAllowedPermissions(TitledWebViewActivity.this, request);
                        }
                        permissionGranted = true;
                    }
                });
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Forwards progress to the onWebProgress hook.
                onWebProgress(view, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon)
            {
                super.onReceivedIcon(view, icon);
                if (actionBar != null)
                {
                    // Place favicon into the action bar.
                    actionBar.setLogo(new BitmapDrawable(getResources(), icon));
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                // Treats a title containing a three-digit number starting with 4 or 5, not
                // directly next to another digit, as a server error. "404 Not Found" and "Error
                // 503" match, while "4567" and "1404" do not. "Service Unavailable" in any case
                // also matches.
                if (title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") || title.equalsIgnoreCase("Service Unavailable")) //$NON-NLS-1$ | //$NON-NLS-2$
                {
                    showServerError();
                }
                else
                {
                    // A title given in the intent takes precedence; the page title is used only
                    // when none was given.
                    if (TextUtil.isEmpty(TitledWebViewActivity.this.title))
                    {
                        setTitle(title);
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback callback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returns openFileChooser's answer. false means the WebView applies its default
                // handling and no callback is stored; true means this activity now has to answer
                // the callback.
                return TitledWebViewActivity.this.openFileChooser(callback, fileChooserParams.getAcceptTypes());
            }
        };
    }

    /**
     * Creates the WebView client
     * @return a WebView client
     */
    public WebViewClient createWebViewClient()
    {
        // View client that handles errors, page start and finish, key events, request interception
        // and navigation overrides for this activity.
        return new CoreWebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Legacy error callback; it carries main-frame errors and forwards them to the
                // onWebViewError hook.
                onWebViewError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Super passes main-frame errors to the legacy override above. Other resource
                // errors are reported only for the base URL, so a failing sub-resource does not
                // trigger the error hook.
                if(!request.isForMainFrame() && baseUrl != null && request.getUrl() != null && request.getUrl().toString().equalsIgnoreCase(baseUrl)) {
                    onWebViewError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            // True for a same-host URL whose last path segment is "home" (unless moworkflow is
            // completeandclose), or "inside.asp" with none of the mode, action or moworkflow query
            // parameters. For example, /x/Home gives true, /x/Home?moworkflow=completeandclose
            // gives false, and /x/inside.asp?mode=1 gives false.
            private boolean isHomeOrInsidePage(Uri uri) {

                if(!isSameHost(uri))
                    return false;

                String urlString = uri.getLastPathSegment();
                String urlMode = null, urlAction = null, urlWorkflow = null;

                // Query parameters are read only from hierarchical URIs; for other URIs they stay
                // null.
                if(uri.isHierarchical()) {
                    urlMode = uri.getQueryParameter("mode");
                    urlAction = uri.getQueryParameter("action");
                    urlWorkflow = uri.getQueryParameter("moworkflow");
                }

                if(StringUtils.isNullOrWhiteSpace(urlString)) {
                    return false;
                }

                boolean isInside = urlString.equalsIgnoreCase("inside.asp");
                boolean isInsideCollectExtraInput = isInside && urlMode == null && urlAction == null && urlWorkflow == null;
                boolean isHome = urlString.equalsIgnoreCase("home") && !(urlWorkflow != null && urlWorkflow.equalsIgnoreCase("completeandclose"));

                return isInsideCollectExtraInput || isHome;
            }

            // Compares the host case-insensitively with the host of baseUrl; a null URI or a URI
            // without a host never matches.
            private boolean isSameHost(Uri uri) {
                if(uri == null) {
                    return false;
                }

                if(uri.getHost() == null) {
                    return false;
                }

                return uri.getHost().equalsIgnoreCase(Uri.parse(baseUrl).getHost());
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // The hook runs first, so didLoadOnce is set before any later checks. Then the
                // stream of an intercepted HTML connection is closed and the connection
                // disconnected. An IOException on close is only printed, and the disconnect still
                // happens.
                super.onPageFinished(view, url);
                onPageFinished2(view, url);
                if (activeConnection != null) {
                    try {
                        InstrumentationCallbacks.getInputStream(activeConnection).close();
                    } catch (IOException e) {
                        // Print error
                        e.printStackTrace();
                    }
                    activeConnection.disconnect();
                }

                // Landing on the home or inside page after a load is shown as a server error,
                // which closes the activity.
                Uri uri = Uri.parse(url);
                // Show server error if we've redirected to the inside page or home page
                if(isHomeOrInsidePage(uri))
                {
                    showServerError();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                onPageStarted2(view, url, favicon);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP errors reach the onHttpError hook only for the base URL itself, so failing
                // sub-resources are ignored.
                if(baseUrl != null && request.getUrl() != null && request.getUrl().toString().equalsIgnoreCase(baseUrl)) {
                    onHttpError(view, request, errorResponse);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                onSslError(view, handler, error);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event)
            {
                // If the user hit "Go" or the enter key on the keyboard, try to hide the keyboard,
                // and then move focus to the web view.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null)
                    {
                        imm.hideSoftInputFromWindow(TitledWebViewActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                    }
                    webView.requestFocus(View.FOCUS_DOWN);
                }
                super.onUnhandledKeyEvent(view, event);
            }

            // The WebView calls this off the UI thread, so the HEAD and GET requests made here do
            // not block the UI, while WebView calls such as stopLoading are posted to the main
            // looper.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Check for PDF requests on the same host and open them in the PDF viewer.

                if(isSameHostRequest(request))
                {
                    // Returns null unless the URL looks like an attachment or a PDF and the HEAD
                    // probe returns a PDF or HTML type.
                    WebResourceResponse responsePdfRequest = interceptRequest(request);
                    Uri uriStringURL = request.getUrl();

                    if (responsePdfRequest != null) {

                        // An HTML response carries the streamed GET body and is rendered normally.
                        // The PDF response from interceptRequest has a null MIME type, so it goes
                        // to the else branch.
                        if (isHtmlMimeType(responsePdfRequest.getMimeType())) {
                            // Non-PDF content type: render it in the WebView normally.
                            return responsePdfRequest;
                        } else {
                            // PDF content type: we'll stop the webview & open a PDF viewer.
                            new Handler(getMainLooper()).post(() -> {
                                view.stopLoading();
                            });

                            // The PDF viewer opens in its own activity through finishLauncher, so
                            // its return can close this activity for restricted users.
                            PdfFragment fragment = PdfFragment.newInstance(uriStringURL, null, true);
                            finishLauncher.launch(ComponentActivity.makeIntent(TitledWebViewActivity.this, fragment));

                            // The empty response keeps the WebView from downloading or showing the
                            // PDF bytes itself.
                            return responsePdfRequest;
                        }
                    }
                    else if (DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.getFeatureString().equalsIgnoreCase(uriStringURL.getQueryParameter("mode")))
                    {
                        String deepLink = "epichttp://" + DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.getFeatureString() + "?" + uriStringURL.getQuery();
                        WPAPIDeepLinkExecuteResult result = DeepLinkManager.executeUrl(TitledWebViewActivity.this, deepLink);

                        if (result == WPAPIDeepLinkExecuteResult.ExecuteSuccess)
                        {
                            new Handler(getMainLooper()).post(() -> {
                                view.stopLoading();
                            });

                            // Answers the stopped request with an empty body once the deep link
                            // has taken over.
                            return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
                        }
                    }

                }

                // Every request not answered above, including requests to other hosts, is checked
                // against the deep cache before the default handling.
                WebResourceResponse possibleCachedResponse = WebViewDeepCache.getResourceFromDeepCache(request, true);
                if (possibleCachedResponse != null) {
                    return possibleCachedResponse;
                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                // Link taps get the external-link dialog when openLinksExternally is set.
                // Redirects and script navigations have no gesture and go through
                // shouldOverrideUrl.
                String url = request.getUrl().toString();

                if(request.hasGesture() && openLinksExternally) {
                    showExternalLinkDialog(url, (FragmentActivity) view.getContext(), "",
                            view.getContext().getString(R.string.wp_web_gotobrowser, url,
                                    MyChartManager.getApplicationName(view.getContext())));
                    return true;
                }

                // When shouldOverrideUrl handles the URL, returning true keeps the WebView from
                // loading it. stopLoading is skipped once if skipNextNavigation was set.
                if (TitledWebViewActivity.this.shouldOverrideUrl(view, url))
                {
                    if (skipNextNavigation) {
                        skipNextNavigation = false;
                    } else {
                        view.stopLoading();
                    }
                    return true;
                }

                // false lets the WebView load the URL in place.
                return false;
            }
        };
    }

    /**
     * Hooks for subclasses: main-frame and base-URL load errors, base-URL HTTP errors, SSL errors
     * and page start all arrive here and do nothing in this class.
     */
    public void onWebViewError(WebView view, int errorCode, String description, String failingUrl)
    {
        // This method is intentionally left blank.
    }

    public void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        // This method is intentionally left blank.
    }

    public void onSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        // This method is intentionally left blank.
    }

    public void onPageStarted2(WebView view, String url, Bitmap favicon)
    {
        // This method is intentionally left blank.
    }

    /**
     * Marks the first completed load. A subclass that overrides this without calling super leaves
     * didLoadOnce to be set only by shouldOverrideUrl, which changes when the dialog callbacks
     * close the activity.
     */
    public void onPageFinished2(WebView view, String url)
    {
        didLoadOnce = true;
    }

    /**
     * Verifies that the target url should be handled.
     * @param url the target url
     * @return true if the url should be handled
     */
    public boolean shouldHandleUrl(String url)
    {
        return WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts) || url.toLowerCase().endsWith(".txt");
    }

    public boolean openPdfIfNeeded(Uri uri)
    {
        String url = uri.toString();
        boolean didOpenPdfInNewFragment = false;

        if (url.toLowerCase().endsWith(".pdf"))
        {
            PdfFragment fragment = PdfFragment.newInstance(uri, null, true);
            startActivity(ComponentActivity.makeIntent(getBaseContext(), fragment));
            didOpenPdfInNewFragment = true;
        }

        return didOpenPdfInNewFragment;
    }

    /**
     * Called when the user attempts to navigate in the WebView. Urls of the allowed hosts are
     * offered to be opened in the browser.
     * @param view Target web view.
     * @param url Target url.
     * @return true if the navigation was handled here and the current WebView should not load
     * the url, false otherwise.
     */
    public boolean shouldOverrideUrl(WebView view, String url)
    {
        // Order of checks: http and https URLs that shouldHandleUrl accepts go to the browser
        // dialog, then PDF suffixes go to the viewer, and any other http or https URL loads in
        // place. Schemes starting with epichttp go to the deep-link component. Any other scheme,
        // or none, goes to a view intent.
        final Uri uriStringURL = Uri.parse(url);
        if(uriStringURL != null) {
            String uriScheme = uriStringURL.getScheme();
            if(uriScheme != null && (uriScheme.equals("http") || uriScheme.equals("https"))) {
                if(shouldHandleUrl(url)) {
                    outUrl = url;
                    showConfirmationDialog(R.string.wp_web_gotobrowser, 0, R.string.wp_web_yes, R.string.wp_web_no, outUrl, getString(R.string.app_name));
                    return true;
                } else if (openPdfIfNeeded(uriStringURL)) {
                    return true;
                }
            } else {
                // true is returned even when no deep-link component is registered, so the WebView
                // never tries to load these schemes itself.
                if(uriScheme != null && uriScheme.startsWith("epichttp")) {
                    IDeepLinkComponentAPI deepLinkManager = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
                    if (deepLinkManager != null) {
                        deepLinkManager.execute(view.getContext(), url);
                    }
                    return true;
                }
                // Hand any other scheme over to a view intent.
                TextViewUtil.launchIntent(this, IntentFactory.createViewIntent(url, null), "UNKNOWN", false, 0, CustomFeature.WPFeatureType.UNKNOWN);
                // true is returned after handing the URL to the view intent, so the WebView does
                // not try to load the URL itself.
                return true;
            }
        }

        // A URL loading in place counts as loaded, so later dialog outcomes no longer close the
        // activity.
        didLoadOnce = true;
        return false;
    }

    // endregion Filesys Intent Switching

    // region ----- PDF Viewer

    private boolean isSameHostRequest(WebResourceRequest request) {
        // Same comparison as the view client's isSameHost, applied to a request; a missing
        // request, URL or host never matches.
        if (request == null) {
            return false;
        }
        if (request.getUrl() == null) {
            return false;
        }
        if (request.getUrl().getHost() == null) {
            return false;
        }
        return request.getUrl().getHost().equalsIgnoreCase(Uri.parse(baseUrl).getHost());
    }

    /**
     * Interceptor Request - Check for PDF Requests
     * @param request WebResourceRequest
     * @return WebResourceResponse object or null if it is not to be intercepted
     */
    private WebResourceResponse interceptRequest(WebResourceRequest request) {

        // Flow: only URLs containing "webblobfile.asp?" or ".pdf" are probed with HEAD.
        // application/pdf gives an empty response. text/html gives a fresh GET whose stream
        // becomes the response body. Anything else, a non-200 status or an IOException gives null
        // and a normal load.
        String uriStringURL = request.getUrl().toString();
        String uriStringLowerCase = uriStringURL.toLowerCase();

        // Only requests that look like attachments or PDFs are checked.
        if(uriStringLowerCase.contains("webblobfile.asp?") || uriStringLowerCase.contains(".pdf")) {
            // The match is exact after ignoring case, so a header such as text/html; charset=utf-8
            // matches neither branch, and the request loads normally.
            String contentType = getRemoteContentType(request.getUrl());
            if (contentType == null) {
                return null;
            }
            if (isPdfMimeType(contentType)) {
                // Empty response; the PDF is opened separately.
                return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
            } else if (isHtmlMimeType(contentType)) {
                // Render the content in the WebView
                if (activeConnection != null) {
                    // Only one intercepted connection is tracked at a time, so the previous one is
                    // disconnected before the field is replaced.
                    activeConnection.disconnect();
                }
                try {
                    // A second request, a GET to the same URL, fetches the body after the HEAD
                    // probe. On 200 its stream is returned with the probed content type and no
                    // encoding; other statuses return null.
                    activeConnection = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection();
                    activeConnection.setRequestMethod("GET");
                    activeConnection.connect();
                    int responseCode = activeConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        return new WebResourceResponse(contentType, null, InstrumentationCallbacks.getInputStream(activeConnection));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
        return null;
    }

    @Nullable
    private String getRemoteContentType(Uri uri) {
        // HEAD request that reads only the headers. The finally block disconnects on every path,
        // and the Content-Type is returned only for a 200 response; any other status or an
        // IOException gives null.
        HttpURLConnection httpUrlConnection = null;
        try {
            httpUrlConnection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            httpUrlConnection.setRequestMethod("HEAD");
            httpUrlConnection.connect();
            int responseCode = httpUrlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return httpUrlConnection.getContentType();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Determines whether the current content is PDF or not
     * @param contentType current content type
     * @return true if the current content is PDF
     */
    private boolean isPdfMimeType(String contentType) {
        // Exact match after ignoring case, like isHtmlMimeType.
        return contentType != null && contentType.equalsIgnoreCase("application/pdf");
    }

    // endregion PDF Viewer

    // region ----- Location Stuff
    // region Location Interface

    @Override
    public void onResolutionRequired(ResolvableApiException e) {
        // Location settings need user action, so the resolution is launched and its result is
        // handled by handleWebRtcResult.
        IntentSenderRequest request = new IntentSenderRequest.Builder(e.getResolution().getIntentSender()).build();
        intentSenderLauncher.launch(request);
    }


    @Override
    public void onLocationUnavailable() {
        // Grants the stored geolocation request (allow true, retain false) and starts the location
        // manager with this activity as its lifecycle owner. Any exception is ignored, and with no
        // stored request nothing happens.
        try
        {
            if (geolocationCallback != null && geolocationOrigin != null)
            {
                geolocationCallback.invoke(geolocationOrigin, true, false);
                UserLocationManager.getInstance(this).start((LifecycleOwner) this);
            }
        }
        catch (Exception ex)
        {
            // Ignore.
        }


    }

    /**
     * Listener body for the external-link dialog's continue button; the dialog and button index
     * are not used.
     */
    private static void startExternalBrowser(FragmentActivity activity, Intent externalBrowserIntent, DialogInterface ignored1, int ignored2) {
        activity.startActivity(externalBrowserIntent);
    }

    @Override
    public void onLocationReceived(Location location) {
    }


    /**
     * The page's request is denied at once on proceed, cancel or dismiss. Only a grant stores the
     * callback and origin, and even then it is answered later by onLocationUnavailable or
     * onFinished through the settings check, not here.
     */
    public void requestLocationPermission(MyChartActivity activity, final String origin, final GeolocationPermissions.Callback callback)
    {
        PermissionUtil.requestPermissionGroupWithError(activity, PermissionGroup.LOCATION, PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN, 0, 0, new PermissionUtil.PermissionResultCallback()
        {
            @Override
            public void onProceed() {
                callback.invoke(origin, false, false);
            }

            @Override
            public void onCancel() {
                callback.invoke(origin, false, false);
            }

            @Override
            public void onPermissionsGranted()
            {
                // Stored before the settings check so the location callbacks on this activity can
                // answer the page later.
                TitledWebViewActivity.this.geolocationCallback = callback;
                TitledWebViewActivity.this.geolocationOrigin = origin;
                // A user must have Google Play Services for geolocation to work.
                if (AccountSettingsManager.checkPlayServicesAvailable(TitledWebViewActivity.this, true))
                {
                    // Check that location settings are enabled before starting.
                    UserLocationManager.getInstance(TitledWebViewActivity.this).startWithSettingsCheck(TitledWebViewActivity.this,
                                                                                                       TitledWebViewActivity.this);
                }
            }

            @Override
            public void onDismissed() {
                callback.invoke(origin, false, false);
            }
        });

    }


    // endregion Location Stuff
    //region FileChooserTypeSelectionListener

    private void handleChosenFileResult(FileChooserType type, ActivityResult result) {
        // A cancelled or failed activity answers the page with no files through resetFileChooser.
        if (type == null || result.getResultCode() != Activity.RESULT_OK) {
            resetFileChooser();
            return;
        }

        // With no stored callback there is nothing to answer; a toast is shown and the result is
        // dropped.
        if (filePathCallback == null) {
            Toast.makeText(this, R.string.wp_attachment_generic_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Uri outputFile = null;
        // Capture intents write to the URI made before launch, so capture results are read from
        // cameraFileUri; chooser results are read from the result intent's data URI. Only one URI
        // is passed on.
        if (type == FileChooserType.ImageTaker || type == FileChooserType.VideoTaker) {
            outputFile = cameraFileUri;
        } else if (result.getData() != null) {
            Intent data = result.getData();
            outputFile = data.getData();
        }

        if (outputFile != null) {
            filePathCallback.onReceiveValue(new Uri[]{outputFile});
        } else {
            // No file chosen.
            filePathCallback.onReceiveValue(new Uri[0]);
        }
        filePathCallback = null;
        acceptedMimeTypes = null;
    }

    @Override
    public void onUserChoseType(FileChooserType type) {
        // A null type returns without launching anything or answering the stored callback.
        if (type == null) {
            return;
        }
        switch (type) {
            case ImageTaker:
                // A temporary file must exist before the camera starts; if it cannot be made, the
                // page is answered with no files.
                cameraFileUri = FileUtil.makeTempImageFile(this);
                if (cameraFileUri != null) {
                    imageTakerLauncher.launch(FileUtil.getImageTakerIntent(cameraFileUri));
                } else {
                    resetFileChooser();
                }
                return;
            case VideoTaker:
                cameraFileUri = FileUtil.makeTempVideoFile(this);
                if (cameraFileUri != null) {
                    videoTakerLauncher.launch(FileUtil.getVideoTakerIntent(cameraFileUri));
                } else {
                    resetFileChooser();
                }
                return;
            case ImageChooser:
                imageChooserLauncher.launch(FileUtil.getImageChooserIntent(acceptedMimeTypes));
                return;
            case VideoChooser:
                videoChooserLauncher.launch(FileUtil.getVideoChooserIntent(acceptedMimeTypes));
                return;
            // The general file chooser is built without the accepted MIME types, unlike the image
            // and video choosers.
            case FileChooser:
                fileChooserLauncher.launch(FileUtil.getFileChooserIntent());
        }
    }

    @Override
    public void onUserCanceledTypeSelection() {
        // Closing the type picker answers the page with no files.
        resetFileChooser();
    }

    //endregion


    //region Open link dialog
    public static void showExternalLinkDialog(String url, FragmentActivity activity, String prefix, String withoutPrefix) {
        // Static so other FragmentActivity screens can reuse it. prefix becomes the dialog title
        // and withoutPrefix the message; continue opens the URL in an external browser, and
        // stay-here only closes the dialog.
        Uri mcwebUri = Uri.parse(url);

        final Intent externalBrowserIntent = IntentUtil.getExternalBrowserIntent(mcwebUri);

        String title = prefix;
        String message = withoutPrefix;

        // The dialog uses the current organization's theme, and its final argument is passed as
        // true.
        AlertUtil.AlertDialogFragment alertFragment = AlertUtil.makeAlertFragment(activity, ContextProvider.getThemeForCurrentOrganization(), title, message, true);


        // The browser intent is built before the dialog opens, and the button lambda captures it,
        // so the URL is fixed at that point.
        alertFragment.addPositiveButton(
                activity.getString(R.string.wp_generic_continue),
                (dialog, which) -> startExternalBrowser(activity, externalBrowserIntent, dialog, which));
        alertFragment.addNegativeButton(activity.getString(R.string.wp_generic_stay_here), null);
        alertFragment.show(activity.getSupportFragmentManager(), null /* tag */);

    }

    //endregion ----- open link dialog

    //region WebView File Dispatch

    private boolean openFileChooser(ValueCallback callback, String[] acceptedMimeTypes) {
        // Without accept types, nothing is stored and false tells the WebView to use its default
        // handling.
        if (acceptedMimeTypes == null || acceptedMimeTypes.length == 0) {
            return false;
        }

        // From here on this activity owns the callback until a result or reset answers it.
        filePathCallback = callback;
        this.acceptedMimeTypes = acceptedMimeTypes;

        Set<FileChooserType> fileChooserTypes = FileUtil.fileChooserTypesForAllowedMIMETypes(acceptedMimeTypes);
        // When none of the accepted MIME types map to a chooser type, a toast is shown and the
        // stored callback is answered with no files.
        if (fileChooserTypes.isEmpty()) {
            // When no accepted MIME type maps to a chooser type, a toast is shown and the page is
            // answered with no files; true is still returned because the callback has been
            // answered.
            Toast.makeText(this, R.string.wp_no_attachment_allowed_error, Toast.LENGTH_SHORT).show();
            resetFileChooser();
        } else {
            FileUtil.getFileChooserTypeSelectionForActivity(this, fileChooserTypes);
        }
        return true;
    }

    private void resetFileChooser() {
        // Answering with an empty array closes the WebView's pending file request.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[0]);
            filePathCallback = null;
        }
        acceptedMimeTypes = null;
    }

    private void focusWebView() {
        if (webView != null) {
            webView.requestFocus();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only down and up events that reach the activity, meaning no view consumed them, move
        // focus to the WebView; those events are consumed by returning true.
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)
        {
            return super.onTouchEvent(event);
        }
        // The focus request is run through runOnUiThread, so it happens on the UI thread.
        runOnUiThread(() -> focusWebView());
        return true;
    }

    // endregion WebView File Dispatch

    //region Webkit Methods

    public void closeActivity() {
        finish();
    }

    /**
     * On a WebRTC page with the warning enabled and a WebView present, closing waits for the
     * video-call check; otherwise it finishes at once.
     */
    public void onCloseClicked()
    {
        if (isWebRtc && webView != null && showWebRtcWarning) {
            checkVideoCallAndLeave(null);
        } else {
            finish();
        }
    }

    @Override
    public void onDialogCancel()
    {
        // Cancel and retry both clear the pending URL. When nothing has loaded yet, for example
        // when initialize sent the start URL to the dialog, the activity finishes.
        outUrl = "";
        if (!didLoadOnce)
        {
            finish();
        }
    }

    @Override
    public void onDialogRetry()
    {
        outUrl = "";
        if (!didLoadOnce)
        {
            finish();
        }
    }

    @Override
    public void onDialogDismissed()
    {
        // Dismissal opens the pending URL in the browser before clearing it, then closes the
        // activity if nothing has loaded.
        WebUtil.launchBrowser(this, outUrl);
        outUrl = "";
        if (!didLoadOnce)
        {
            finish();
        }
    }

    @Override
    public void onOtherMenuItemSelected(MenuItem item)
    {
        // For WebRTC pages with the warning, other menu items first ask the page about the call;
        // checkVideoCallAndLeave acts on a back press or the logout item.
        if (isWebRtc && webView != null && showWebRtcWarning) {
            checkVideoCallAndLeave(item);
        }
    }

    public boolean isZoomControlsEnabled()
    {
        return true;
    }

    /**
     * Returning false in a subclass drops the button menus; the print item still depends only on
     * printEnabled.
     */
    public boolean showsMenuButtons()
    {
        return true;
    }

    public void showHelp()
    {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // super is still called after every branch, so the parent class also sees each item.
        int id = item.getItemId();

        if (id == R.id.wp_webview_close)
        {
            onCloseClicked();
        }
        else if (id == R.id.wp_webview_finishlater) {
            closeActivity();
        }
        else if (id == R.id.wp_webview_help)
        {
            showHelp();
        }
        else if (id == R.id.wp_webview_back)
        {
            // The back item runs backPressedCallback directly, which leads to
            // shouldInterceptBackPress's history and video-call handling.
            backPressedCallback.handleOnBackPressed();
        }
        else if (id == R.id.wp_mychartweb_print)
        {
            printPage();
        }
        return super.onOptionsItemSelected(item);
    }

    public void printPage()
    {
        // Printing needs the original base context; without it nothing happens, not even a toast.
        Context context = getOriginalBaseContext();
        if (context == null)
        {
            return;
        }

        // So we can catch potential empty print jobs.
        if (webView != null && !StringUtils.isNullOrWhiteSpace(getTitle()))
        {
            // The job name combines the current server's brand name with the page title. A missing
            // WebView or a blank title shows the print error toast instead.
            String jobName = getString(R.string.wp_webview_print_job_name,
                    WebServer.getCurrent().getMyChartBrandName(),
                    getTitle());
            PrintUtil.printWebView(context, webView, jobName);
        }
        else
        {
            PrintUtil.displayPrintErrorToast(this);
        }
    }

    public void setPrintEnabled(boolean enabled) {
        printEnabled = enabled;
        // The onboarding screen is only considered when enabling printing with a user context, and
        // it opens in its own activity when PrintUtil returns a fragment.
        if (enabled && ProxyUser.getUserContext() != null) {
            Fragment printOnboardingFragment = PrintUtil.makePrintOnboardingFragmentIfNeeded(this);
            if (printOnboardingFragment != null) {
                startActivity(ComponentActivity.makeIntent(this, printOnboardingFragment));
            }

        }
        // Rebuilds the menu so onCreateOptionsMenu adds the print item when printing is on.
        invalidateOptionsMenu();
    }

    // endregion Activity Basic Functionality

    //region Video Call Exit Confirmation Dialog

    private void checkVideoCallAndLeave(@Nullable final MenuItem menuItem) {
        // evaluateJavascript returns the JSON form of the result, so only a boolean false arrives
        // as the string "false"; any other value, such as "true" or "null", shows the leave
        // warning.
        webView.evaluateJavascript("window.IsConnectedToVideoCall()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // With no connected call, the WebView is stopped and destroyed right away, then a
                // back press finishes the activity and the logout item logs out.
                if (value == null || !value.equals("false")) {
                    showLeaveVideoWarning(webView.getContext(), menuItem);
                } else {
                    webView.stopLoading();
                    webView.destroy();
                    if (menuItem == null) {
                        // The back button has been clicked
                        finish();
                    } else {
                        if (menuItem.getItemId() == R.id.myc_postloginmenu_logout) {
                            logout();
                        }
                    }
                }
            }
        });
    }


    private void showLeaveVideoWarning(Context context, @Nullable final MenuItem menuItem) {
        // The dialog needs an Activity context, which is also what the leave button finishes;
        // otherwise no warning is shown and the user stays.
        if (context == null) {
            return;
        }

        if (!(context instanceof Activity)) {
            return;
        }

        // Leave does what the no-call path does; stay and dismiss leave the page and the call
        // untouched.
        DialogUtil.showConfirmDialog(context,
                getString(R.string.wp_leaving_video_visit_warning_title),
                getString(R.string.wp_leaving_video_visit_warning_message),
                getString(R.string.wp_leaving_video_visit_warning_leave_button),
                getString(R.string.wp_leaving_video_visit_warning_stay_button),
                new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        webView.stopLoading();
                        webView.destroy();
                        if (menuItem == null) {
                            // The back button has been clicked
                            ((Activity) context).finish();
                        } else {
                            if (menuItem.getItemId() == R.id.myc_postloginmenu_logout) {
                                logout();
                            }
                        }
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Do nothing
                    }
                });
    }
    //endregion
}
