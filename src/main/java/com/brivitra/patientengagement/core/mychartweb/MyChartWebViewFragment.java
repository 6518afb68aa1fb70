/*
 * Hosts a WebView that signs a user into a web portal and then loads, routes and closes pages on
 * behalf of an IComponentHost. It runs in one of two modes: session mode, when MyChartWebArgs are
 * present, and direct URL mode, when only DirectUrlArgs are present. In session mode,
 * loginAndLaunchWebsite first tries a direct URL through WebSessionManager and falls back to
 * requestLoginToken. Each resolved URL goes to launchUrlRequest, which asks the web view client
 * where it leads and then loads it, opens a deep link, hands it to an external browser or app, or
 * downloads it. Closing runs through page-side JavaScript checks and then logoutAndClose, which
 * chains the manager's will-close hook, the page logout and the host's closeComponentFragment.
 * Flags such as _didLoadFirstPage, _closeOnResume, _fallbackToJumpTokenOnFail and _isClosing are
 * shared across these asynchronous callbacks and decide whether a declined prompt, an error or a
 * resume closes the fragment.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.IntentCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IComponentHostPopup;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.general.CoreActivity;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.broadcast.WebViewReloadBroadcastReceiver;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.MyChartOrgToOrgJumpManager;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.web.MimeType;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager;
import com.brivitra.patientengagement.core.webview.WebViewGlobals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Embeds a web view in order to load the MyChart website.
 */
public class MyChartWebViewFragment extends Fragment implements IComponentFragment,
                                                                            MyChartWebViewClient.Client,
                                                                            MyChartJavascriptInterface.Listener,
                                                                            ExternalJumpDialogFragment.Listener,
                                                                            FileUtil.FileChooserTypeSelectionListener,
                                                                            WebActivityListener,
                                                                            IRemoteOrganizationSupport {
    /**
     * Name passed to addJavascriptInterface, so page scripts reach the MyChartJavascriptInterface
     * instance as a global object of this name.
     */
    public static final String JAVASCRIPT_INTERFACE_NAME = "Android";
    public static final String KEY_WEBVIEW_ARGS = "MyChartWebViewFragment.KEY_WEBVIEW_ARGS";
    public static final String KEY_TITLE = "MyChartWebViewFragment.KEY_TITLE";
    public static final String KEY_BUTTON_STYLE = "MyChartWebViewFragment.KEY_BUTTON_STYLE";
    public static final String KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED = "MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED";
    /**
     * Holds the manager's Class so applyFragmentArguments can rebuild the manager reflectively
     * after the fragment is recreated; KEY_MANAGER_ARGS carries the bundle that is handed back
     * through setArgs.
     */
    public static final String KEY_MANAGER_CLASS = "MyChartWebViewFragment.KEY_MANAGER_CLASS";
    public static final String KEY_MANAGER_ARGS = "MyChartWebViewFragment.KEY_MANAGER_ARGS";
    /**
     * Private counterpart of the feed flag; when it is set, logoutAndClose asks WebViewUtil to
     * reload the other web views.
     */
    private static final String KEY_SHOULD_REFRESH_WEBVIEWS = "MyChartWebViewFragment.KEY_SHOULD_REFRESH_WEBVIEWS";
    /**
     * Button placed in the options menu; its integer value is stored under KEY_BUTTON_STYLE and
     * read back through getButtonStyle.
     */
    public enum ButtonStyle {
        NONE(0),
        CLOSE(1),
        FINISH_LATER(2);

        private final int _value;

        ButtonStyle(int value) {
            _value = value;
        }

        /**
         * Maps a stored integer back to its constant; any value outside 0 to 2 yields null.
         */
        @Nullable
        private static ButtonStyle fromValue(int raw) {
            switch (raw) {
                case 0:
                    return NONE;
                case 1:
                    return CLOSE;
                case 2:
                    return FINISH_LATER;
            }
            return null;
        }

        public static ButtonStyle forValue(int raw) {
            return ButtonStyle.fromValue(raw);
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Argument holding a link that applyFragmentArguments adds to _args as an "epichttp" parameter
     * and that isFeedRefreshProhibited checks against the blocked list.
     */
    public static final String GENERIC_MO_JUMP_LINK_KEY = "KEY_GENERIC_LINK";
    /**
     * Intent extra holding a parcelable list of Parameter; onCreate merges it into
     * _queryStringParameters and isFromH2GDeepLink scans it.
     */
    public static final String QUERY_PARAMETERS = "queryparameters";
    /**
     * Keys looked up in _queryStringParameters by initializeOrganization to build a remote
     * organization from deep link parameters.
     */
    public static final String H2G_ORGANIZATION_ID_KEY = "h2g_org_id";
    private static final String H2G_ORGANIZATION_NAME_KEY = "remoteOrgName";
    private static final String H2G_ORGANIZATION_LOGO_URL_KEY = "remoteOrgLogoUrl";
    private static final String H2G_ORGANIZATION_IS_PAYVIDER_PAYER_KEY = "isPayviderPayer";

    private static final String KEY_DIRECTURL_ARGS = "MyChartWebViewFragment.KEY_DIRECTURL_ARGS";
    private static final String KEY_HIDE_BUTTON = "MyChartWebViewFragment.KEY_HIDE_BUTTON";
    /**
     * Saved-state key for _closeOnResume, so a fragment that sent the user to a browser still
     * closes after being recreated.
     */
    private static final String KEY_CLOSE_ON_RESUME = "KEY_CLOSE_ON_RESUME";
    /**
     * Preferences file and key that record the "always" choice in
     * promptUserWithLaunchOutsideAlert; once true, the prompt is skipped for good.
     */
    private static final String MYCHART_WEB_VIEW_PREFERENCES = "MyChartWebViewFragment.Preferences";
    private static final String MYCHART_WEB_VIEW_PREFERENCES_ALWAYS_LAUNCH = "MyChartWebViewFragment.Preferences_Always_Launch";
    /**
     * Links for which a caller's request to refresh alerts and the home page feed is ignored; the
     * generic link is lowercased and compared scheme-insensitively against each entry.
     */
    private static final String[] EPIC_HTTPS_THAT_SHOULD_NOT_REFRESH_HP_FEED_AND_ALERTS = {
            "epichttp://medicalhistory",
            "epichttp://coveragedetails",
            "epichttp://insurance/coveragecard",
            "epichttp://insurance",
            "epichttp://app/implants",
            "epichttp://accountmanagement/sharemyrecord",
            "epichttp://continuingcare/viewlist",
            "epichttp://recordaccessed",
            "epichttp://authentication/oauth/review",
            "epichttp://app/immunization-details",
            "epichttp://growthcharts",
            "epichttp://app/community-resources",
            "epichttp://dayataglance",
            "epichttp://app/goals"
    };

    /**
     * Completion callback for asynchronous steps: logoutOfMyChart reports through it with Void,
     * and runJavascript passes the script result string.
     */
    public interface OnAsyncActionCompleteListener<T> {
        void onActionComplete(T returnValue);
    }

    /**
     * Null until onCreateView inflates the layout and again after onDetach, so every user checks
     * it first.
     */
    @Nullable
    protected WebView _webView;
    /**
     * Starts as an empty placeholder organization; initializeOrganization and each login token
     * response replace it, and null is turned back into an empty placeholder.
     */
    @Nullable
    private PEOrganizationInfo _organization = new PEOrganizationInfo("", "", "", 0, false);
    @Nullable
    protected MyChartJavascriptInterface _javascriptInterface;
    /**
     * Manager that customizes how this fragment loads pages and reacts to web view events.
     * @see MyChartWebViewFragmentManager
     */
    protected MyChartWebViewFragmentManager _manager;
    /**
     * Non-null _args selects session mode; many branches below test _args == null to detect direct
     * URL mode, where _urlArgs supplies the URL, allowed hosts and user context.
     */
    @Nullable
    private MyChartWebArgs _args;
    @Nullable
    private DirectUrlArgs _urlArgs;
    /**
     * The close or finish-later menu item found in onCreateOptionsMenu; stays null for
     * ButtonStyle.NONE, which makes resetButtonVisibility a no-op.
     */
    private MenuItem _button;
    private View _loadingView;
    private LinearLayout _organizationView;
    /**
     * Last URL accepted by launchUrlRequest; tryLoadInitialPage loads this value, and clearCookies
     * and logoutOfMyChart derive the scheme and host from it.
     */
    private String _baseUrl;
    private boolean _hideButton;
    /**
     * Set when a browser is launched before any page has committed; onResume then closes the
     * fragment, and onCreateView skips the web view setup for a restored instance.
     */
    private boolean _closeOnResume;
    /**
     * Becomes true once any page other than about:blank finishes; onDetach updates the web session
     * only when it is set.
     */
    private boolean _loadedAPage;
    /**
     * Set by onPageCommitVisible; while false, declining an external launch or leaving for another
     * app closes the fragment, because nothing would be left to show.
     */
    private boolean _didLoadFirstPage;
    private boolean _skipManualSessionMaintenance = false;

    @Nullable
    private MyChartWebViewClient _webViewClient;
    @Nullable
    private MyChartWebChromeClient _webChromeClient;
    private ImageView _organizationLogo;
    private TextView _organizationName;
    private boolean _shouldRefreshAlertsAndHomePageFeed;
    private boolean _shouldRefreshWebViews;

    /**
     * Armed just before a direct URL is loaded; a login redirect that arrives before the first
     * commit or finish then triggers requestLoginToken instead of an error. Page commit, page
     * finish and each token request clear it, so the fallback is tried at most once per load.
     */
    private boolean _fallbackToJumpTokenOnFail;

    /**
     * Set once closing starts; onMyChartError and the print menu item check it, so errors raised
     * during teardown are not reported and printing is refused.
     */
    private boolean _isClosing;
    private boolean _isPrintingSupported;

    /**
     * Deep link parameters from the launching intent; merge keeps the first value when a name
     * repeats.
     */
    private Map<String, String> _queryStringParameters = new HashMap<>();

    protected boolean _isDownloadingFile = false;
    /**
     * Set when an allowed PDF is requested while the web view has no current URL.
     */
    protected boolean closeOnDownloadComplete = false;
    protected CoreWebViewDownloadManager downloadManager;
    /**
     * Registered in onCreate and unregistered in onDetach; it is given the web view only when the
     * manager observes refresh broadcasts.
     */
    private final WebViewReloadBroadcastReceiver webViewReloadBroadcastReceiver = new WebViewReloadBroadcastReceiver();
    private boolean _isShowingWebBlobHtmlFile = false;

    /**
     * Returns an instance of the fragment with given webview arguments.
     * @param args The mychart web arguments to use.
     * @return An instance of MyChartWebViewFragment tied to hosting activity life cycles and navigation events.
     */
    public static MyChartWebViewFragment newInstance(@Nullable MyChartWebArgs args) {
        // Defaults: a base manager is created, no title, no menu button.
        return newInstance(args, null, null, ButtonStyle.NONE);
    }

    /**
     * Returns an instance of the fragment with given webview arguments, custom manager, and
     * additional component related parameters.
     * @param args The mychart web arguments to use.
     * @param manager The {@link MyChartWebViewFragmentManager} to override default handling of web resource loading.
     * @param title The title for the component.
     * @param buttonStyle The style of the button.
     * @return An instance of MyChartWebViewFragment tied to hosting activity life cycles and navigation events.
     */
    public static MyChartWebViewFragment newInstance(@Nullable MyChartWebArgs args, @Nullable MyChartWebViewFragmentManager manager, @Nullable String title, @NonNull ButtonStyle buttonStyle) {
        // Feed refresh stays off unless requested.
        return newInstance(args, manager, title, buttonStyle, false);
    }

    /**
     * Returns an instance of the fragment with given webview arguments, custom manager, and
     * additional component related parameters including an indication of whether or not the alerts
     * and homepage feed should be refreshed upon logout and closing the webview.
     * @param args The mychart web arguments to use.
     * @param manager The {@link MyChartWebViewFragmentManager} to override default handling of web resource loading.
     * @param title The title for the component.
     * @param buttonStyle The style of the button.
     * @param shouldRefreshAlertsAndHomepageFeed An indication of whether or not the alerts and
     *                                           homepage feed should be refreshed upon logout and
     *                                           closing the webview.
     * @return An instance of MyChartWebViewFragment tied to hosting activity life cycles and navigation events.
     */
    public static MyChartWebViewFragment newInstance(@Nullable MyChartWebArgs args, @Nullable MyChartWebViewFragmentManager manager, @Nullable String title, @NonNull ButtonStyle buttonStyle, boolean shouldRefreshAlertsAndHomepageFeed) {
        // Reloading other web views on close stays off unless requested.
        return newInstance(args, manager, title, buttonStyle, shouldRefreshAlertsAndHomepageFeed, false);
    }

    /**
     * The manager is kept twice: as a live field for immediate use, and as class plus args in the
     * bundle, because the field is lost when the system recreates the fragment and
     * applyFragmentArguments rebuilds it from the bundle.
     */
    public static MyChartWebViewFragment newInstance(@Nullable MyChartWebArgs args, @Nullable MyChartWebViewFragmentManager manager, @Nullable String title, @NonNull ButtonStyle buttonStyle, boolean shouldRefreshAlertsAndHomepageFeed, boolean shouldRefreshWebViews) {
        MyChartWebViewFragment fragment = new MyChartWebViewFragment();

        Bundle args2 = new Bundle();
        args2.putParcelable(KEY_WEBVIEW_ARGS, args);
        if (manager == null) {
            manager = new MyChartWebViewFragmentManager();
        }
        addBasePropertiesToBundle(args2, manager, title, buttonStyle, shouldRefreshAlertsAndHomepageFeed, shouldRefreshWebViews);
        fragment.setArguments(args2);
        fragment._manager = manager;
        return fragment;
    }

    /**
     * Returns an instance of the fragment with given webview arguments
     * @param args The direct url arguments to use.
     * @return An instance of MyChartWebViewFragment tied to hosting activity life cycles and navigation events.
     */
    public static MyChartWebViewFragment newInstance(DirectUrlArgs args) {
        // Direct URL pages default to a close button, since no page-side finish-later flow is
        // assumed.
        return newInstance(args, null, null, ButtonStyle.CLOSE);
    }

    /**
     * Returns an instance of the fragment with given webview arguments, custom manager, and
     * additional component related parameters.
     * @param args The direct url arguments to use.
     * @param title The title for the component.
     * @param manager The {@link MyChartWebViewFragmentManager} to override default handling of web resource loading.
     * @return An instance of MyChartWebViewFragment tied to hosting activity life cycles and navigation events.
     */
    public static MyChartWebViewFragment newInstance(DirectUrlArgs args, @Nullable MyChartWebViewFragmentManager manager, @Nullable String title, @NonNull ButtonStyle buttonStyle) {
        MyChartWebViewFragment fragment = new MyChartWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DIRECTURL_ARGS, args);

        if (manager == null) {
            manager = new MyChartWebViewFragmentManager();
        }

        // Both refresh flags are fixed to false in direct URL mode.
        addBasePropertiesToBundle(bundle, manager, title, buttonStyle, false, false);

        fragment.setArguments(bundle);
        fragment._manager = manager;

        return fragment;
    }

    /**
     * Static accessor used by the anonymous image listener in setupH2GView to reach the logo view.
     */
    public static ImageView getOrganizationLogo(MyChartWebViewFragment fragment) {
        return fragment._organizationLogo;
    }

    /**
     * The stored class must have a public no-argument constructor, because applyFragmentArguments
     * recreates it with Class.newInstance.
     */
    public static void addBasePropertiesToBundle(@NonNull Bundle bundle, @NonNull MyChartWebViewFragmentManager manager, @Nullable String title, @NonNull ButtonStyle buttonStyle, boolean shouldRefreshAlertsAndHomepageFeed, boolean shouldRefreshWebViews) {
        bundle.putSerializable(KEY_MANAGER_CLASS, manager.getClass());
        bundle.putBundle(KEY_MANAGER_ARGS, manager.getArgs());
        bundle.putString(KEY_TITLE, title);
        bundle.putInt(KEY_BUTTON_STYLE, buttonStyle.getValue());
        bundle.putBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED, shouldRefreshAlertsAndHomepageFeed);
        bundle.putBoolean(KEY_SHOULD_REFRESH_WEBVIEWS, shouldRefreshWebViews);
    }

    /**
     * Runs in onCreate after applySavedInstanceState, so _args restored from saved state takes
     * precedence over the argument copy, which is read only when _args is still null.
     */
    private void applyFragmentArguments() {
        if (getArguments() != null) {
            //Necessary to grab these differently in case the user use a custom fragmentManager
            //that extends MyChartWebViewFragmentManager
            if (getArguments().containsKey(KEY_MANAGER_CLASS)) {
                // If reflection fails, the exception is printed and _manager keeps its previous
                // value; when that is null, the fallback below installs a base manager.
                Class managerClass = (Class)getArguments().getSerializable(KEY_MANAGER_CLASS);
                if (managerClass != null) {
                    try {
                        _manager = (MyChartWebViewFragmentManager)managerClass.newInstance();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (_manager != null && getArguments().containsKey(KEY_MANAGER_ARGS)) {
                        _manager.setArgs(getArguments().getBundle(KEY_MANAGER_ARGS));
                    }
                }
            }


            if (_args == null) {
                _args = getArguments().getParcelable(KEY_WEBVIEW_ARGS);
            }
            if (getArguments().containsKey(GENERIC_MO_JUMP_LINK_KEY) && _args!= null) {
                _args.addParameter(new Parameter("epichttp", getArguments().getString(GENERIC_MO_JUMP_LINK_KEY)));
            }
            _urlArgs = getArguments().getParcelable(KEY_DIRECTURL_ARGS);
            // Feed refresh needs both the caller's request and a generic link that is not on the
            // blocked list; a generic link equal to the medical history entry, for example, turns
            // the refresh off even when requested.
            _shouldRefreshAlertsAndHomePageFeed = getArguments().getBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED) && !isFeedRefreshProhibited(getArguments());
            _shouldRefreshWebViews = getArguments().getBoolean(KEY_SHOULD_REFRESH_WEBVIEWS);

            updateActivityTitleBar(getArguments().getString(KEY_TITLE));
        }

        if (_manager == null) {
            _manager = new MyChartWebViewFragmentManager();
        }

        // Lets the host know whether pop-ups may interrupt this component, as decided by the
        // manager.
        if (getComponentHost() != null && _manager != null) {
            getComponentHost().setAllowPopUpInterruptions(_manager.allowPopupInterruption());
        }

        // At this point the intent's query parameters have not been merged yet; onCreate calls
        // setDeepLinkLaunchParameters afterwards, which runs this again.
        initializeOrganization();
    }

    /**
     * The two refresh flags read here are overwritten by applyFragmentArguments whenever arguments
     * exist, because it runs afterwards.
     */
    private void applySavedInstanceState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            _args = savedInstanceState.getParcelable(KEY_WEBVIEW_ARGS);
            _hideButton = savedInstanceState.getBoolean(KEY_HIDE_BUTTON);
            _closeOnResume = savedInstanceState.getBoolean(KEY_CLOSE_ON_RESUME, false);
            _shouldRefreshAlertsAndHomePageFeed = savedInstanceState.getBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED, false);
            _shouldRefreshWebViews = savedInstanceState.getBoolean(KEY_SHOULD_REFRESH_WEBVIEWS);
        } else {
            _hideButton = false;
        }
    }

        /**
         * Used for the 'close' button - attempting to close the web app with the close button; it will not autosave
         * the workflow, but save/continue/skip/cancel prompts are rendered when possible.
         */
        private void cancelAndClose() {
            // Without a JavaScript interface there is no page-side workflow to consult, so the
            // fragment logs out and closes at once.
            if (_javascriptInterface == null) {
                logoutAndClose();
                return;
            }

            // Tried in order: the page's own mobile close handler, then its cancel action, and
            // only if neither exists a logout and close; each check answers asynchronously through
            // a callback.
            _javascriptInterface.checkIfMobileCloseImplemented(mobileCloseExists -> {
                if (mobileCloseExists) {
                    _javascriptInterface.tryCallMobileClose();
                } else {

                    _javascriptInterface.checkIfCancelExists(cancelExists -> {
                        if (cancelExists) {
                            _javascriptInterface.cancelWorkflow();
                        } else {
                            logoutAndClose();
                        }
                    });
                }
            });
        }

    private void checkExternalAppActionWithUser(
            ExternalJumpDialogFragment.Action action,
            Uri uri,
            FileDownloadArgs fileDownloadArgs,
            boolean skipPrompt
    ) {
        // Trusted targets skip the dialog and go straight to onYesClicked.
        if (skipPrompt) {
            onYesClicked(action, uri, fileDownloadArgs);
        } else {
            // The dialog is shown only while attached and before state is saved, because
            // committing a fragment transaction after state saving throws; otherwise the request
            // is silently dropped.
            if (isAdded() && getActivity() != null && !isStateSaved()) {
                ExternalJumpDialogFragment dialog = ExternalJumpDialogFragment.newInstance(action, uri, fileDownloadArgs);
                // The target fragment lets the dialog call back onYesClicked or onNoClicked
                // through ExternalJumpDialogFragment.Listener.
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), null);
            }
        }
    }

    /**
     * Expires every cookie of the base URL's host that is not in the cookie allow list.
     */
    private void clearCookies() {
        // Does nothing until launchUrlRequest has set _baseUrl.
        if (!StringUtils.isNullOrWhiteSpace(_baseUrl)) {

            Uri url = Uri.parse(_baseUrl);
            // Only scheme and host are kept, so cookies are read for the whole site whatever path
            // and query the base URL has.
            String urlString = url.getScheme() + "://" + url.getHost();

            if (!StringUtils.isNullOrWhiteSpace(urlString)) {
                Set<String> allowedCookies = CookieAllowListManager.getInstance().getCookiesInAllowList();

                CookieManager cookieManager = CookieManager.getInstance();
                String cookieString = cookieManager.getCookie(urlString);

                if (!StringUtils.isNullOrWhiteSpace(cookieString)) {
                    // The cookie header has the form "a=1; b=2": it is split on ";", each part is
                    // split on "=", and the trimmed name is checked against the allow list.
                    String[] splitCookies = cookieString.split(";");

                    for (String splitCookie : splitCookies) {
                        String[] nameValuePair = splitCookie.split("=");
                        String cookieName = nameValuePair[0].trim();
                        // A part without "=" has length 1 and is left alone; every other name not
                        // on the allow list is overwritten with an empty value and a past expiry
                        // date, which deletes it.
                        if (nameValuePair.length>1 && !allowedCookies.contains(cookieName)) {
                            cookieManager.setCookie(urlString, cookieName + "=; expires=Wed, 30 Dec 2015 23:59:59 GMT;");
                        }
                    }
                    // Writes the changes to persistent storage right away instead of waiting for
                    // the cookie manager's own sync.
                    cookieManager.flush();
                }
            }
        }
    }

    /**
     * Called from onYesClicked for DOWNLOAD_FILE; the user context comes from _args first, else
     * from _urlArgs.
     */
    private void doFileDownload(FileDownloadArgs fileDownloadArgs) {
        UserContext context = null;

        if (_args != null) {
            context = _args.getUserContext();
        } else if (_urlArgs != null) {
            context = _urlArgs.getUserContext();
        }

        // Without a user context or an attached Context, nothing is enqueued and no toast appears.
        if (context != null && getContext() != null) {
            DownloadManager.Request request = fileDownloadArgs.getDownloadRequest(getContext(), context);
            DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

            if (downloadManager != null) {
                downloadManager.enqueue(request);

                Toast toast = Toast.makeText(getActivity(), R.string.wp_core_mychartweb_download_toast, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * A missing key reads as 0, which maps to NONE.
     */
    private ButtonStyle getButtonStyle() {
        if (getArguments() == null) {
            return ButtonStyle.NONE;
        }

        return ButtonStyle.forValue(getArguments().getInt(KEY_BUTTON_STYLE));
    }

    /**
     * Retrieve the MyChart Brand Name from the user context's organization, if known.
     * Returns an empty string ("") when it is not available.
     * @return a String containing the MyChart Brand Name
     */
    private String getMyChartBrandName() {
        // Only session mode can supply a brand name; printPage treats an empty result as a reason
        // to show the print error toast instead of printing.
        String myChartBrandName = "";

        if (_args != null) {
            if (_args.getUserContext().getOrganization() != null &&
                !StringUtils.isNullOrWhiteSpace(_args.getUserContext().getOrganization().getMyChartBrandName())) {
                myChartBrandName = _args.getUserContext().getOrganization().getMyChartBrandName();
            }
        }
        return myChartBrandName;
    }

    /**
     * Order: the organization from _args, then an H2G override, then an empty fallback.
     */
    private void initializeOrganization() {
        if (_args != null) {
            _organization = _args.getOrganization();
        }
        //The following if statements handle H2G flow
        if (!_manager.launchesH2GContextLocally() && !StringUtils.isNullOrWhiteSpace(_queryStringParameters.get(H2G_ORGANIZATION_ID_KEY))) {
            _organization = new PEOrganizationInfo(_queryStringParameters.get(H2G_ORGANIZATION_ID_KEY), _queryStringParameters.get(H2G_ORGANIZATION_NAME_KEY), _queryStringParameters.get(H2G_ORGANIZATION_LOGO_URL_KEY), 0, true, Boolean.parseBoolean(_queryStringParameters.get(H2G_ORGANIZATION_IS_PAYVIDER_PAYER_KEY)));
        }

        if (_organization == null) {
            _organization = new PEOrganizationInfo("", "", "", 0, false);
        }
    }

    /**
     * A null link value is treated as an empty string before comparison.
     */
    private boolean isFeedRefreshProhibited(Bundle arguments) {
        if (arguments != null && arguments.containsKey(GENERIC_MO_JUMP_LINK_KEY)) {
            String genericLink = Optional.ofNullable(arguments.getString(GENERIC_MO_JUMP_LINK_KEY)).orElse("");
            return Arrays.stream(EPIC_HTTPS_THAT_SHOULD_NOT_REFRESH_HP_FEED_AND_ALERTS)
                    .anyMatch(prohibited -> StringUtils.schemeInsensitiveCompare(prohibited, genericLink.toLowerCase(), true));
        } else {
            return false;
        }
    }

    /**
     * In direct URL mode printing is always off; otherwise the application component decides, and
     * its absence also means off.
     */
    private boolean isPrintingSupportedLocally() {
        if (_args == null && _urlArgs != null) {
            //in direct url mode, we cannot print locally because the org and userCtx may be external.
            return false;
        }
        IApplicationComponentAPI componentApi = (IApplicationComponentAPI)(ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class));

        if (componentApi == null) {
            return false;
        }
        return componentApi.isPrintingSupported();
    }

    /**
     * The audit entry is written only when a patient context exists.
     */
    private void launchBrowserWithAuditAndCloseOnResume(String urlToLaunch) {
        IApplicationComponentAPI componentApi = (IApplicationComponentAPI)(ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class));

        if (componentApi != null && componentApi.getCurrentPatientContext() != null) {
            AuditUtil.writeEntryToE1M(AuditUtil.createEntry(AuditUtil.E1MEntryType.ACTIVITY_OPENED_IN_BROWSER));
        }

        WebUtil.launchBrowser(getActivity(), urlToLaunch);
        // If no page had committed yet, the fragment will close when the user returns; a fragment
        // already showing content stays open.
        _closeOnResume = !_didLoadFirstPage;
    }

    /**
     * Ignores a null URI or a detached fragment.
     */
    private void launchUriInExternalApp(Uri uri) {
        if (uri == null || getActivity() == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the target app run in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // When no app can handle the URI, startActivity throws and a toast is shown instead of
        // crashing.
        try {
            getActivity().startActivity(intent);
        } catch (Exception exception) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Central router for every resolved URL: it validates it, records it as _baseUrl, and
     * dispatches on what the web view client says it leads to.
     */
    private void launchUrlRequest(String urlString, List<String> allowedHosts, boolean needsSSOPost, String uriEncodedSSOPostData) {
        if (StringUtils.isNullOrWhiteSpace(urlString)) {
            onMyChartError();
            return;
        }

        Uri uri = Uri.parse(urlString);
        if (uri == null) {
            onMyChartError();
            return;
        }

        // Set before routing because tryLoadInitialPage loads _baseUrl rather than the uri
        // argument.
        _baseUrl = urlString;
        _loadedAPage = false;
        WebUtil.setMobileOptimizedCookie(uri);
        if (_webViewClient != null) {
            // The client's host is updated only in session mode; in direct URL mode it was set
            // from _urlArgs in webViewOneTimeSetup.
            if (uri.getHost() != null && _args != null) {
                //If we use direct URLs with args, we have this initialized and _args is not null
                _webViewClient.setMyChartHost(uri.getHost());
            }
            if (allowedHosts != null) {
                _webViewClient.setAllowedHosts(allowedHosts);
            }
            WebSessionManager.webViewIsNavigating(uri);
            // Routing requires _webViewClient, so before webViewOneTimeSetup and after onDetach
            // this method only updates the fields above.
            switch (_webViewClient.whereIsThisTakingMe(uri, getContext())) {
                case MyChartWebsite:
                    // The boolean tells the manager hook in tryLoadInitialPage whether the page
                    // belongs to the portal site itself.
                    tryLoadInitialPage(uri, true, needsSSOPost, uriEncodedSSOPostData);
                    break;

                case EpicHttp:
                    launchEpicHttpInMyChart(uri);
                    break;

                case OtherAllowedWebsite:
                    tryLoadInitialPage(uri, false, needsSSOPost, uriEncodedSSOPostData);
                    break;

                case DisallowedWebsite:
                    // No login token response exists here, so the org-to-org jump in
                    // launchInExternalBrowser has nothing extra to work with.
                    launchInExternalBrowser(uri, null);
                    break;

                case ExternalApp:
                // A disallowed PDF falls through to the untrusted external-app path and is
                // confirmed with the user first.
                case DisallowedPdf:
                    launchInExternalApp(uri, false);
                    break;

                case TrustedExternalApp:
                    // Trusted apps open without the confirmation dialog.
                    launchInExternalApp(uri, true);
                    break;

                case AllowedPdf:
                    downloadAndDisplayFile(uri, MimeType.PDF.getRawValue());
                    // With no current URL the web view has nothing to return to once the file is
                    // handed off.
                    if (_webView != null && _webView.getUrl() == null) {
                        // Close the webview if we were unable to navigate to a new page
                        closeOnDownloadComplete = true;
                    }
                    break;

                case Error:
                    onMyChartError();
                    break;

                case LoginRedirect:
                    // May fall back to a login token once if _fallbackToJumpTokenOnFail is armed.
                    onMyChartLoginRedirect();
                    break;
                case LoginRedirectAbandonCurrent:
                    onAbandonCurrentLoginRedirect();
                    break;
            }
        }
    }

    /**
     * Session mode only; direct URL mode loads through launchUrlRequest from onCreateView.
     */
    private void loginAndLaunchWebsite() {
        if (_args == null || getContext() == null) {
            return;
        }

        _manager.showLoadingView(this);

        // Offline: a dialog is shown and the component closes either way. The OK handler sets
        // _isClosing first because dismissing after OK also fires the dismiss listener, which
        // would otherwise close the fragment and report the error a second time.
        if (!WebUtil.hasInternetConnection(getContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.wp_generic_networkerrortitle)
                    .setMessage(R.string.wp_generic_networkerror)
                    .setPositiveButton(R.string.wp_generic_ok, (DialogInterface dialogInterface, int i) -> {
                            _isClosing = true;
                            if (getComponentHost() != null) {
                                getComponentHost().closeComponentFragment(getId());
                                _manager.onHttpError(this);
                            }
                    })
                    .setOnDismissListener((DialogInterface dialogInterface) -> {
                            if (getComponentHost() != null && !_isClosing) {
                                getComponentHost().closeComponentFragment(getId());
                                _manager.onHttpError(this);
                            }
                    });

            Dialog dialog = builder.create();
            // If showing fails, the dialog is cancelled.
            try {
                dialog.show();
            } catch (Exception e) {
                // Exceptions can be thrown if the dialog was shown after the activity is stopped
                dialog.cancel();
            }
            return;
        }

        // Remote organizations always go through a login token and skip the direct URL attempt.
        if (getOrganization() != null && getOrganization().isExternal()) {
            requestLoginToken();
            return;
        }

        //wait for web session manager to get into an up-to-date state.
        WebSessionManager.addWebSessionQueueCompleteListener(true, resultWasSuccessful -> {
            // The activity may have finished while waiting.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            boolean canNavigateToDirectly = WebSessionManager.canUseDirectUrl(_args.getUserContext(), _args.getPatientContext(), _args.getEncounterContext(), getOrganization().isExternal());
            if (resultWasSuccessful &&
                    canNavigateToDirectly ) {
                // A null service means no direct URL request could be built, so the login token
                // route is used instead.
                IWebService service = WebSessionWebServiceAPI.requestMyChartUrl(_args);
                if (service == null) {
                    requestLoginToken();
                } else {
                    service.setCompleteListener((OnWebServiceCompleteListener<GetMyChartUrlResponse>) (GetMyChartUrlResponse obj) -> {
                            _manager.hideLoadingView(this);
                            // A usable redirect loads in-app without SSO data; an empty redirect
                            // or one that must open outside the app goes through
                            // requestLoginToken, which handles outside launches.
                            if (!StringUtils.isNullOrWhiteSpace(obj.getRedirectURL()) && !obj.shouldLaunchOutsideApp()) {
                                if (isPrintingSupportedLocally()) {
                                    //The organization is local and a full page is being loaded, so printing can be supported.
                                    togglePrinting(true);
                                }
                                //this fallback is only used if we are trying to launch to a mychart site, but
                                //the request unexpectedly fails.
                                _fallbackToJumpTokenOnFail = true;
                                launchUrlRequest(obj.getRedirectURL(), obj.getAllowedHosts(), false, "");
                            } else {
                            requestLoginToken();
                            }
                    }).setErrorListener((WebServiceFailedException error) -> {
                            requestLoginToken();
                    }).run();
                }
            } else {
                requestLoginToken();
            }
        });
    }

    /**
     * Logs out of MyChart before the web view closes, then notifies the listener.
     */
    private void logoutOfMyChart(final OnAsyncActionCompleteListener<Void> actionComplete) {
        // When the session supports direct URLs, no page logout is done here.
        if (_args != null && WebSessionManager.isDirectUrlSupported(_args.getUserContext())) {
            actionComplete.onActionComplete(null);
        } else if (_javascriptInterface == null || getActivity() == null || _args == null) {
            actionComplete.onActionComplete(null);
        } else {
            // Asks the page for its logout path and loads scheme, host and that path on the UI
            // thread. In every branch actionComplete is called, so the close chain in
            // logoutAndClose continues without waiting for the logout page to load.
            getActivity().runOnUiThread(() -> _javascriptInterface.getLogoutPath(logoutPath -> {
                if (_webView != null && !StringUtils.isNullOrWhiteSpace(logoutPath) && !StringUtils.isNullOrWhiteSpace(_baseUrl)) {
                    Uri uri = Uri.parse(_baseUrl);
                    WebView view = _webView;
                    String url = uri.getScheme() + "://" + uri.getHost() + logoutPath;
                    InstrumentationCallbacks.loadUrlCalled(view);
                    view.loadUrl(url);
                }
                actionComplete.onActionComplete(null);
            }));
        }
    }

    /**
     * Execute the steps necessary to print the loaded web page using PrintUtil.
     * Print job will be submitted along with error handling.
     */
    private void printPage() {
        // Needs the web view, the activity and its title, and a brand name; if any is missing, an
        // error toast is shown.
        Activity activity = getActivity();

        // check to make sure that data necessary for printing is present, such that it will not crash if any
        // necessary dependency is not available.
        if (_webView != null && activity != null
                && activity.getTitle() != null
                && !StringUtils.isNullOrWhiteSpace(getMyChartBrandName())) {
            String printJobName;
            CharSequence printJobTitle = activity.getTitle();
            if (_args != null && !StringUtils.isNullOrWhiteSpace(_args.getOverridePrintTitle())) {
                // use an overridden page title if provided
                printJobTitle = _args.getOverridePrintTitle();
            }

            // printing uses the activity's original base context
            if (activity instanceof CoreActivity) {
                Context hostContext = ((CoreActivity) activity).getOriginalBaseContext();
                if (hostContext != null) {
                    // Job name is built from the brand name and the title, which the args' print
                    // title override replaces when set.
                    printJobName = getString(R.string.wp_webview_print_job_name, getMyChartBrandName(), printJobTitle);
                    PrintUtil.printWebView(hostContext, _webView, printJobName);
                }
            }
        } else {
            //Alert user to error with a standard error toast.
            Context context = getContext();
            if (context != null) {
                PrintUtil.displayPrintErrorToast(context);
            }
        }
    }

    /**
     * Prompts the user if and only if TalkBack is enabled with OK and Cancel buttons, and
     * automatically launches the OK callback if TalkBack is disabled. If
     * the user selects "Always" from the dialog, the OK callback is
     * called automatically on future function calls.
     *
     * @param context The application's context.
     * @param onYes The callback called when the OK button (or its "Always" variant) is pressed, must not be null
     * @param onNo The callback called when the Cancel button is pressed, may be null
     * @param onDismiss The callback called when the dialog is dismissed, must not be null
     */
    @SuppressLint("ApplySharedPref")
    public static void promptUserWithLaunchOutsideAlert(Context context, DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo, DialogInterface.OnDismissListener onDismiss) {
        // The dialog appears only when TalkBack is on and "always" has not been stored; in every
        // other case onYes runs at once with a null dialog and 0, so onYes must accept a null
        // dialog and the dismiss callback is not called.
        if (context == null) {
            return;
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences(MYCHART_WEB_VIEW_PREFERENCES, Context.MODE_PRIVATE);
        if ((sharedPrefs.contains(MYCHART_WEB_VIEW_PREFERENCES_ALWAYS_LAUNCH) && sharedPrefs.getBoolean(MYCHART_WEB_VIEW_PREFERENCES_ALWAYS_LAUNCH, false)) || !AccessibilityUtil.isTalkBackEnabled(context)) {
            onYes.onClick(null, 0);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.wp_mychart_feature_to_browser_title)
                    .setMessage(R.string.wp_mychart_feature_to_browser_message)
                    .setPositiveButton(R.string.wp_mychart_feature_to_browser_yes, onYes);

            // Choosing "always" stores the flag with a synchronous commit before running onYes, so
            // the choice is on disk even if the process ends right after.
            builder.setNeutralButton(R.string.wp_mychart_feature_to_browser_yes_always, (DialogInterface dialog, int which) -> {
                SharedPreferences.Editor prefsEditor = context.getSharedPreferences(MYCHART_WEB_VIEW_PREFERENCES, Context.MODE_PRIVATE).edit();
                prefsEditor.putBoolean(MYCHART_WEB_VIEW_PREFERENCES_ALWAYS_LAUNCH, true);
                prefsEditor.commit();
                onYes.onClick(dialog, which);
            });

            // onNo may be null, in which case the button just dismisses; onDismiss also runs after
            // any button.
            builder.setNegativeButton(R.string.wp_mychart_feature_to_browser_no, onNo);
            builder.setOnDismissListener(onDismiss);
            builder.show();
        }
    }


    /**
     * applies autosaving when "Finish Later" is pressed; logs out and closes if autosaving isn't supported
     */
    private void saveAndClose() {
        // Direct URL mode has no page workflow to save, so the component closes without logging
        // out.
        if (_args == null) {
            if (getComponentHost() != null) {
                getComponentHost().closeComponentFragment(getId());
            }
            return;
        }

        // Session mode without a JavaScript interface ignores the request entirely.
        if (_javascriptInterface == null) {
            return;
        }

        // Tried in order: the page's mobile close, then its continue-later action, and if neither
        // exists a logout and close.
        _javascriptInterface.checkIfMobileCloseImplemented(mobileCloseExists -> {
            if (mobileCloseExists) {
                _javascriptInterface.tryCallMobileClose();
            }

            else {
                _javascriptInterface.checkIfContinueLaterExists(continueLaterExists -> {
                    if (continueLaterExists) {
                        _javascriptInterface.continueLater();
                    } else {
                        logoutAndClose();
                    }
                });
            }
        });
    }

    private void setDeepLinkLaunchParameters(List<Parameter> parameters) {
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                // Every parameter is merged except the H2G organization id when the manager
                // launches H2G context locally, which keeps initializeOrganization from turning it
                // into a remote organization.
                if (!Objects.equals(parameter.getName(), H2G_ORGANIZATION_ID_KEY) || !_manager.launchesH2GContextLocally()) {
                    //Keep H2G parameters separate from standard queryparameters,
                    //if we are implementing local context switch H2G workflow.
                    _queryStringParameters.merge(parameter.getName(), parameter.getValue(), (oldValue, newValue) -> oldValue);
                }
            }

            // Re-run so an H2G id just merged replaces the organization picked in onCreate.
            initializeOrganization();
        }
    }

    /**
     * Needs the views from onCreateView; it is called from webViewOneTimeSetup, launchPage and
     * each login token response, so the banner follows the current organization.
     */
    private void setupH2GView() {
        if (getOrganization() != null && getOrganization().isExternal() && getContext() != null && _args != null) {
            _organizationView.setVisibility(View.VISIBLE);

            InstrumentationCallbacks.setOnClickListenerCalled(_organizationView, view -> {
                showH2GInformation();
            });
            _organizationView.setContentDescription(getOrganization().getOrganizationName());
            _organizationName.setText(getOrganization().getOrganizationName());
            // A failed image load leaves the logo view as it was.
            ImageLoader.loadImage(getContext(), getOrganization(), new IImageLoaderListener() {
                @Override
                public void onImageLoadFailed(@NonNull IImageDataSource dataSource) {

                }

                @Override
                public void onImageLoaded(@NonNull BitmapDrawable asset, @Nullable IImageDataSource dataSource) {
                    MyChartWebViewFragment.getOrganizationLogo(MyChartWebViewFragment.this).setImageDrawable(asset);
                }
            });
        } else {
            _organizationView.setVisibility(View.GONE);
        }
    }

    private void showH2GInformation() {
        if (getOrganization() != null) {
            // Shows the current organization alone in the H2G data source dialog on the activity's
            // fragment manager.
            DialogFragment dialog = H2GDataSourceFragment.newInstance(new ArrayList(ListFactory.singletonList(getOrganization())), getResources().getString(R.string.wp_generic_h2g_info_for), true, false);
            FragmentManager fragmentManager = null;

            if (getActivity() != null) {
                fragmentManager = getActivity().getSupportFragmentManager();
            }

            if (fragmentManager != null) {
                dialog.show(fragmentManager, "h2g2_pop_up");
            }
        }
    }

    /**
     * Stores whether printing is supported and refreshes the options menu so the print
     * button reflects it.
     *
     * Responsible for launching onboarding if printing is enabled and not yet seen.
     *
     * @param enable A boolean indicating whether printing should be enabled at this point in time
     */
    private void togglePrinting(boolean enable) {
        // Returns without recording the flag if the fragment is detached.
        Context context = getContext();
        if (context == null) {
            return;
        }

        _isPrintingSupported = enable;

        // The options menu is turned on and onboarding is considered only when enabling in session
        // mode; disabling just records the flag.
        if (enable && _args != null) {
            setHasOptionsMenu(true);

            if (getComponentHost() != null &&
                    !_manager.shouldSuppressOnboarding()) {

                Fragment onboarding = PrintUtil.makePrintOnboardingFragmentIfNeeded(context);
                if (onboarding != null) {
                    // Onboarding launches only with a host, only when the manager does not
                    // suppress it, and only if PrintUtil returns a fragment.
                    getComponentHost().launchComponentFragment(onboarding, NavigationType.NEW_WORKFLOW);
                }
            }
        }

        // Invalidating makes onCreateOptionsMenu run again and read _isPrintingSupported.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void tryLoadInitialPage(Uri uri, boolean isMyChartSite, boolean requiresSSOPost, String SSOPostData) {
        // The manager can take over the load entirely, in which case nothing is loaded here.
        if (_manager.shouldOverrideAllowedPageLoad(this, uri, isMyChartSite)) {
            return;
        }

        WebView webView = _webView;
        if (webView == null) {
            return;
        }
        // Reset so later prompt and close decisions treat this as a fresh first load until
        // onPageCommitVisible fires.
        _didLoadFirstPage = false;

        // Direct URL mode loads _baseUrl at once, without waiting for the session queue and
        // without extra headers.
        if (_args == null) {
            String url = _baseUrl;
            InstrumentationCallbacks.loadUrlCalled(webView);
            webView.loadUrl(url);
            return;
        }

        _manager.showLoadingView(this);

        // Session mode waits for pending session work and then rechecks that the activity and web
        // view still exist.
        WebSessionManager.addWebSessionQueueCompleteListener(true, didLogin -> {
            if (getActivity() == null || getActivity().isFinishing() || _webView == null) {
                return;
            }

            _manager.hideLoadingView(this);
            // SSO posts send the post data bytes, encoded with the platform default charset; other
            // loads send the latest header set from HttpHeaderFieldsManager.
            if (requiresSSOPost) {
                WebView view = _webView;
                String url = _baseUrl;
                byte[] postData = SSOPostData.getBytes();
                InstrumentationCallbacks.postUrlCalled(view);
                view.postUrl(url,postData);
            } else {
                WebView view = _webView;
                String url2 = _baseUrl;
                //get the most up to date copy of the headers.
                Map<String, String> headers = HttpHeaderFieldsManager.getInstance().getAllHttpHeaderFields();
                InstrumentationCallbacks.loadUrlCalled(view);
                view.loadUrl(url2,headers);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void webViewOneTimeSetup() {
        // Creates the chrome client, the web view client and the settings that later navigation
        // relies on.
        if (getActivity() == null || _webView == null) {
            return;
        }

        _webChromeClient = new MyChartWebChromeClient(this);
        _webView.setWebChromeClient(_webChromeClient);
        _webViewClient = new MyChartWebViewClient(this);
        _webView.setWebViewClient(_webViewClient);
        WebSettings settings = _webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Compatibility mode lets the web view decide which insecure subresources load on secure
        // pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        // Setting the following to false will allow media elements to autoplay without user input.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The JavaScript interface exists only in session mode and is created once; launchPage can
        // add it later if args arrive afterwards.
        if (_args != null && getContext() != null && _javascriptInterface == null) {
            //create the back-references needed by javascript interface
            _javascriptInterface = new MyChartJavascriptInterface(getActivity(), _webView, this);
            _webView.addJavascriptInterface(_javascriptInterface, JAVASCRIPT_INTERFACE_NAME);
        }

        // In direct URL mode the allowed hosts and the optional portal host come from _urlArgs,
        // because launchUrlRequest sets the host only in session mode.
        if (_urlArgs != null) {
            _webViewClient.setAllowedHosts(_urlArgs.getAllowedHosts());

            if (_urlArgs.getMyChartHost() != null) {
                //when epichttp pluggables use direct url require the host to be set manually
                _webViewClient.setMyChartHost(_urlArgs.getMyChartHost());
            }
        }

        setupH2GView();
    }

    //region: IComponent stuff - where we obey the contract required to be hosted in an IComponentHost
    //IComponentFragment
    @Override
    public boolean canClose() {
        // Always reports true; the real close happens later through cancelAndClose's asynchronous
        // checks.
        cancelAndClose();
        return true;
    }

    @Override
    public void disableCloseButton() {
        // Only pop-up hosts have a close button to disable.
        if (getComponentHost() instanceof IComponentHostPopup) {
            ((IComponentHostPopup) getComponentHost()).disableCloseButton();
        }
    }

    /**
     * Utility method to download and display file.
     */
    @Override
    public void downloadAndDisplayFile(@NonNull Uri uri, @NonNull String mimeType) {
        // Delegates to MyChartWebViewFragmentKt.onDownloadStart with only the URL string and MIME
        // type filled in.
        MyChartWebViewFragmentKt.onDownloadStart(this, uri.toString(), null, null, mimeType, -1L);
    }

    @Override
    public void focusSearchBarInput() {
        if (_manager != null) {
            _manager.focusSearchBarInput();
        }
    }

    /**
     * Null until webViewOneTimeSetup creates the client and again after onDetach clears it.
     */
    public @Nullable Set<String> getAllowedHosts() {
        if (_webViewClient != null) {
            return _webViewClient.getAllowedHosts();
        }

        return null;
    }

    public MyChartWebArgs getArgs() {
        return _args;
    }

    @Nullable
    public IComponentHost getComponentHost() {
        // A parent fragment host takes precedence over the activity; the result is null when
        // neither implements IComponentHost.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost)getParentFragment();
        } else if (getActivity() instanceof IComponentHost) {
            return (IComponentHost)getActivity();
        }
        return null;
    }

    /**
     * Returns the current loaded URL as a Uri object.
     */
    public @Nullable Uri getCurrentUrl() {
        if (_webView != null && _webView.getUrl() != null) {
            return Uri.parse(_webView.getUrl());
        }
        return null;
    }

    public MyChartWebViewFragmentManager getManager() {
        return _manager;
    }

    /**
     * Provides the organization object that informs this webview fragment being used in H2G context.
     * Can be used to determine if the fragment represents remote data.
     * @return A PEOrganizationInfo object.
     */
    @Nullable
    public PEOrganizationInfo getOrganization() {
        return _organization;
    }

    public @Nullable WebView getWebView() { return _webView; }

    /**
     * Handled back navigation pipeline
     * @return True if the click was handled
     */
    @Override
    public boolean handleBackNavigation() {
        // Always consumes back; the manager is told before tryGoBack decides whether to step back
        // in history.
        _manager.onBackNavigationStarted(this);
        MyChartWebViewFragmentKt.tryGoBack(this);
        return true;
    }

    /**
     * Handles hiding the loading view
     */
    public void hideLoadingView() {
        if (_loadingView != null) {
            _loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whether or not this webview fragment is being used from an H2G deep link.
     * @return True if an H2G deep link is being navigated to, false otherwise.
     */
    public boolean isFromH2GDeepLink() {
        // Matches the H2G id name case-insensitively, whereas setDeepLinkLaunchParameters compares
        // names exactly.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra(QUERY_PARAMETERS)) {

            List<Parameter> parameters = getActivity().getIntent().getParcelableArrayListExtra(QUERY_PARAMETERS);

            if (parameters != null) {
                for (Parameter parameter : parameters) {
                    if (parameter.getName().equalsIgnoreCase(H2G_ORGANIZATION_ID_KEY)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isShowingWebBlobHtmlFile() { return _isShowingWebBlobHtmlFile; }

    /**
     * Launches an epichttp link within the app through the deep link manager.
     */
    @Override
    public void launchEpicHttpInMyChart(Uri uri) {
        // If the deep link component or a deep link for the URI is missing, the request is
        // dropped.
        IDeepLinkComponentAPI componentApi = (IDeepLinkComponentAPI)(ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class));
        if (componentApi != null) {
            IDeepLink deepLink = componentApi.constructDeepLinkFromUri(uri);
            if (deepLink != null) {
                _manager.onEpicHttpRequest(this, deepLink, _organization);
            }
        }
    }

    @Override
    public void launchInExternalApp(Uri uri, boolean isTrusted) {
        // isTrusted doubles as skipPrompt: trusted apps open without the dialog.
        checkExternalAppActionWithUser(ExternalJumpDialogFragment.Action.LAUNCH_APP, uri, null, isTrusted);
    }

    @Override
    public void launchInExternalBrowser(Uri uri, @Nullable GetLoginTokenResponse launchTokenResponse) {
        Context context = getContext();

        // A URI without a host is ignored.
        if (uri == null || StringUtils.isNullOrWhiteSpace(uri.getHost()) || context == null) { return; }

        // The org-to-org jump manager gets first chance; when it handles the jump, nothing else
        // happens here.
        MyChartOrgToOrgJumpManager.tryToJumpToRemoteOrg(context, launchTokenResponse, _args, (jumpWasHandled) -> {
            if (jumpWasHandled) {
                //remote jumper handled this page request, and will kick off the appropriate actions.
                return;
            }

            // When the client knows a portal host and this URI has a different host, ignoring
            // case, the URL is offered as an external app with a confirmation instead of the
            // browser prompt.
            String myChartBrand = Optional.ofNullable(_webViewClient).map(MyChartWebViewClient::getMyChartHost).orElse("");
            if (!StringUtils.isNullOrWhiteSpace(myChartBrand) && !myChartBrand.equalsIgnoreCase(uri.getHost())) {
                launchInExternalApp(uri, false);
                return;
            }

            // Yes opens the browser and may arm _closeOnResume; No closes the fragment if nothing
            // has committed. Dismiss also runs after Yes, but then _closeOnResume is already true
            // for an empty fragment, so the close waits for onResume after the browser returns.
            promptUserWithLaunchOutsideAlert(getContext(), (DialogInterface dialogInterface, int i) -> {
                launchBrowserWithAuditAndCloseOnResume(uri.toString());
            }, (DialogInterface dialogInterface, int i) -> {
                if (getComponentHost() != null && !_didLoadFirstPage) {
                    getComponentHost().closeComponentFragment(getId());
                }
            }, (DialogInterface dialogInterface) -> {
                if (getComponentHost() != null && !_closeOnResume && !_didLoadFirstPage) {
                    getComponentHost().closeComponentFragment(getId());
                }
            });
        });
    }

    /**
     * Facilitate reloading the MyChart website within the webview.
     * @param args : The web args
     */
    public void launchPage(@Nullable MyChartWebArgs args) {
        // Replaces the args, creates the JavaScript interface if it is missing, refreshes the H2G
        // banner and restarts the login flow.
        _args = args;

        if (getActivity() != null && _webView != null && _javascriptInterface == null) {
            _javascriptInterface = new MyChartJavascriptInterface(getActivity(), _webView, this);
            _webView.addJavascriptInterface(_javascriptInterface, JAVASCRIPT_INTERFACE_NAME);
        }

        setupH2GView();
        loginAndLaunchWebsite();
    }

    @Override
    public void launchShareSheet(String urlString) {
        if (_manager != null) {
            _manager.launchShareSheet(this, urlString);
        }
    }

    @Override
    public boolean launchesH2GContextLocally() {
        if (_manager != null) {
            return _manager.launchesH2GContextLocally();
        }

        return false;
    }

    /**
     * An algorithm for closing the webview. developers may call this directly if they wish.
     */
    @Override
    public void logoutAndClose() {
        // Nothing happens without an activity.
        if (getActivity() == null) {
            return;
        }

        // Set first so errors raised during the asynchronous close are not reported.
        _isClosing = true;

        // Alerts are invalidated only when the flag survived the blocked-link check in
        // applyFragmentArguments.
        if (_shouldRefreshAlertsAndHomePageFeed) {
            IMyChartRefComponentAPI mychartRefApi = ((IMyChartRefComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class));
            if (mychartRefApi != null) {
                mychartRefApi.invalidateAlertsForPatient(getActivity());
            }
        }

        if (_shouldRefreshWebViews) {
            Optional.ofNullable(getContext()).ifPresent(WebViewUtil::reloadWebViews);
        }

        // Runs as a chain on the UI thread: the manager's will-close hook, then the page logout,
        // then closing through the host; each step starts only when the previous one reports
        // completion.
        getActivity().runOnUiThread(() -> {
            _manager.onWebViewWillClose(this, (@Nullable Void unused) -> {
                logoutOfMyChart(unused1 -> {
                    if (getComponentHost() != null) {
                        getComponentHost().closeComponentFragment(getId());
                    }
                });
            });
        });
    }

    /**
     * Called when the current login redirect should be abandoned; requests a new login token.
     */
    @Override
    public void onAbandonCurrentLoginRedirect() {
        // Starts a fresh login token request instead of following the current redirect.
        requestLoginToken();
    }

    @Override
    public void onActivity() {
        if (_javascriptInterface != null) {
            _javascriptInterface.setActivity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The request code is the FileChooserType value passed to startActivityForResult in
        // onUserChoseType.
        super.onActivityResult(requestCode, resultCode, intent);

        MyChartChromeClient client = _webChromeClient;

        if (client == null) {
            return;
        }

        FileChooserType fileChooserType = FileChooserType.fromValue(requestCode);

        // An unknown code or a result other than OK cancels the pending upload in the chrome
        // client.
        if (fileChooserType == null || resultCode != Activity.RESULT_OK) {
            client.cancelUpload();
            return;
        }

        _webChromeClient.onFileReceived(fileChooserType, intent);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context != null) {
            ApplicationInfo appInfo = context.getApplicationInfo();
            // Only debuggable builds turn on contents debugging, and the setting applies to every
            // WebView in the process.
            if ((appInfo.flags &  ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state goes first so applyFragmentArguments finds the restored _args and keeps it.
        applySavedInstanceState(savedInstanceState);
        applyFragmentArguments();

        // Receivers are registered on the activity here and unregistered in onDetach using the
        // same rule, including the rule that the manager receiver is used only when the action
        // list is non-empty.
        Optional.ofNullable(getActivity()).ifPresent(activity -> {
            BroadcastManager.registerLocalReceiver(activity, webViewReloadBroadcastReceiver,
                    WebViewReloadBroadcastReceiver.getFilter());

            List<String> actions = _manager.getBroadcastActionsToReceive();
            if (actions != null && !actions.isEmpty()) {
                IntentFilter filter = BroadcastGlobalsKt.intentFilterOf(_manager.getBroadcastActionsToReceive());
                BroadcastManager.registerLocalReceiver(activity, _managerBroadcastReceiver, filter);
            }

            // Deep link parameters from the launching intent are merged and then drive
            // initializeOrganization.
            Optional.ofNullable(activity.getIntent()).map((i) -> IntentCompat.getParcelableArrayListExtra(i, QUERY_PARAMETERS, Parameter.class))
                    .ifPresent(this::setDeepLinkLaunchParameters);
        });
    }

    /**
     * Forwards each matching broadcast's action to the manager together with this fragment.
     */
    private final BroadcastReceiver _managerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (_manager != null && intent != null) {
                _manager.onBroadcastReceived(MyChartWebViewFragment.this, intent.getAction());
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Each item is inflated only if the menu does not already hold it, so repeated calls after
        // invalidateOptionsMenu do not duplicate items.
        if (_isPrintingSupported && menu.findItem(R.id.wp_mychartweb_print) == null) {
            inflater.inflate(R.menu.wp_mychart_print, menu);
        }

        // If getButtonStyle returned null, this switch would fail.
        switch (getButtonStyle()) {
            case FINISH_LATER:
                if (menu.findItem(R.id.wp_mychartweb_finishlater) == null) {
                    inflater.inflate(R.menu.wp_mychart_finishlater, menu);
                }
                _button = menu.findItem(R.id.wp_mychartweb_finishlater);
                // Finish later starts hidden; resetButtonVisibility reveals it only when the page
                // has a continue-later action.
                _hideButton = true;
                break;
            case CLOSE:
                if (menu.findItem(R.id.wp_mychartweb_close) == null) {
                    inflater.inflate(R.menu.wp_mychart_close, menu);
                }
                _button = menu.findItem(R.id.wp_mychartweb_close);
                _hideButton = false;
                break;
            default:
                //not adding close
                _button = null;
                break;
        }

        if (_button != null) {
            _button.setVisible(!_hideButton);
        }

        // Menu icons take the current organization's theme.
        UiUtil.applyThemeToMenuItems(getContext(), menu, ContextProvider.getThemeForCurrentOrganization());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_mychart_webview_fragment, container, false);

        _webView = root.findViewById(R.id.wp_mychart_webview);

        // The download manager is set up before the manager callbacks and before any page load, so
        // early downloads have a handler.
        MyChartWebViewFragmentKt.initializeDownloadManager(this, requireContext(), _webView);

        if (_manager != null) {
            // The reload receiver acts only on the web view it is given, so managers that do not
            // opt in are never reloaded by broadcast.
            if (_manager.shouldObserveRefreshBroadcast()) {
                webViewReloadBroadcastReceiver.setWebView(_webView);
            }
            if (_manager.shouldDisableLayoutTransitions()) {
                ((ViewGroup) root).setLayoutTransition(null);
            }
        }

        _loadingView = root.findViewById(R.id.wp_mychart_loading);
        // Returning true consumes every touch, so the page underneath cannot be used while the
        // loading view shows.
        _loadingView.setOnTouchListener((v, event) -> true);
        _organizationView = root.findViewById(R.id.wp_mychart_orgInfoView);
        _organizationLogo = root.findViewById(R.id.wp_mychart_orgIcon);
        _organizationName = root.findViewById(R.id.wp_mychart_orgName);

        if (getButtonStyle() != ButtonStyle.NONE) {
            setHasOptionsMenu(true);
        }

        // A restored fragment that had sent the user to a browser skips setup and loading, because
        // onResume closes it anyway.
        if (!_closeOnResume) {
            webViewOneTimeSetup();

            if (_args != null) {
                loginAndLaunchWebsite();
            } else if (_urlArgs != null) {
                launchUrlRequest(_urlArgs.getDirectUrl(), _urlArgs.getAllowedHosts(), false, null);
            }
        }

        // Called after the first load has started.
        _manager.onCreateView(this);

        if (_webView != null) {
            // A one-time layout listener that removes itself on the first pass and then installs a
            // scroll listener, so scrolling the page below its top collapses the host toolbar.
            _webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (_webView == null) {
                        return;
                    }

                    ViewTreeObserver observer = _webView.getViewTreeObserver();
                    observer.removeOnGlobalLayoutListener(this);

                    //collapse the toolbar once the web view is scrolled
                    observer.addOnScrollChangedListener(() -> {
                        if (getComponentHost() != null && _webView.getScrollY() > 0) {
                            getComponentHost().setToolBarExpanded(false);
                        }
                    });
                }
            });
        }

        return root;
    }

    @Override
    public void onDestroy() {
        // Also destroyed in onDetach, which nulls the field, so after detaching this check finds
        // null.
        if (_webView != null) {
            _webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (_args != null) {
            Context context = getContext();

            // Sessions without direct URL support lose their non-allow-listed cookies; the others
            // update the shared web session, but only after a real page loaded and unless the
            // caller took over session maintenance.
            if (!WebSessionManager.isDirectUrlSupported(_args.getUserContext())) {
                clearCookies();
            }
            else if (!_skipManualSessionMaintenance && context != null && _loadedAPage) {
                WebSessionManager.updateCurrentSession(context, _args.getUserContext(), _args.getPatientContext(), _args.getEncounterContext());
            }
        }
        _manager.onDetach(this);
        // Stopping the timer and dropping the client makes later calls to launchUrlRequest and
        // setNavigationEnabled do nothing.
        if (_webViewClient != null) {
            _webViewClient.stopTimer();
            _webViewClient = null;
        }
        // Unregisters with the same rules used for registration in onCreate.
        Optional.ofNullable(getContext()).ifPresent(context -> {
            BroadcastManager.unregisterReceiver(context, webViewReloadBroadcastReceiver);
            List<String> actions = _manager.getBroadcastActionsToReceive();
            if (actions != null && !actions.isEmpty()) {
                BroadcastManager.unregisterReceiver(context, _managerBroadcastReceiver);
            }
        });

        if (_webView != null) {
            _webView.destroy();
        }

        _webView = null;
    }

    @Override
    public void onEpicPxMobileIntegrationReady() {
        if (_manager != null) {
            _manager.onEpicPxMobileIntegrationReady();
        }
    }

    @Override
    public void onHttpError() {
        _manager.onHttpError(this);
    }

    //region: webview callback stuff
    @Override
    public void onJavascriptRequestsClose() {
        logoutAndClose();
    }

    @Override
    public void onMyChartError() {
        // Errors are dropped once closing has begun.
        if (!_isClosing) {
            _manager.onMyChartError(this);
        }
    }

    @Override
    public void onMyChartLoginRedirect() {
        // The fallback is used at most once: requestLoginToken clears the flag, so a second
        // redirect reaches the manager as an error.
        if (_fallbackToJumpTokenOnFail) {
            requestLoginToken();
            return;
        }

        _manager.onMyChartError(this);
    }

    /**
     * Public entry that starts the token sequence with no outside attempts recorded yet.
     */
    public void requestLoginToken() {
        requestLoginToken(false, false);
    }

    private void requestLoginToken(boolean triedExternalLogin, boolean triedExternalBrowser) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The manager hears about the fallback even in direct URL mode, where the method then
        // stops.
        _manager.onFallbackToJumpToken(this);

        if (_args == null) {
            return;
        }

        _manager.showLoadingView(this);
        // Cleared so a login redirect during the token-based load is reported as an error and not
        // retried.
        _fallbackToJumpTokenOnFail = false;

        IWebService webService = WebSessionWebServiceAPI.getLoginToken(_args, getOrganization(), triedExternalLogin, triedExternalBrowser);
        if (webService == null) { return; }

        webService.setCompleteListener((OnWebServiceCompleteListener<GetLoginTokenResponse>) (GetLoginTokenResponse result) -> {
            if (getContext() == null) {
                return;
            }

            // Registers the redirect site with the deep cache before anything is loaded.
            WebViewDeepCache.addCacheableSiteForJumpTokenUrl(result.getRedirectURL());
            boolean webServiceSupportsMobilePrinting = isPrintingSupportedLocally();

            PEOrganizationInfo organizationFromJumpResponse = result.getOrganizationInfo();
            if (organizationFromJumpResponse != null) {
                // The organization from the response replaces the current one but keeps the
                // previous payer flag, which the response does not supply.
                boolean isPayerPayvider = _organization.getIsPayviderPayer();
                _organization = organizationFromJumpResponse;
                _organization.setIsPayviderPayer(isPayerPayvider);
                setupH2GView();

                // A remote organization whose response lacks mobile printing support disables
                // printing, whatever the local check said.
                if (_organization != null && _organization.isExternal() && !result.doesSupportMobilePrinting()) {
                    webServiceSupportsMobilePrinting = false;
                }
            }

            // Outside launches follow a retry sequence. For a remote organization a first call
            // (false, false) retries as (true, false) and then opens the browser; for a local one,
            // (false, false) retries as (false, true) and then opens the browser. Each path makes
            // at most two requests.
            if (result.shouldLaunchOutsideApp() && _manager.allowLaunchOutsideApp()) {
                if (getOrganization() != null && getOrganization().isExternal() && !triedExternalLogin) {
                    requestLoginToken(true, false);
                    return;
                }

                _manager.hideLoadingView(this);

                // SSO post data cannot be handed to an external browser, so the user gets a toast
                // and the component closes.
                if (result.isSSOPost()) {
                    ToastUtil.makeText(getContext(), R.string.wp_webview_not_supported, Toast.LENGTH_SHORT).show();
                    if (getComponentHost() != null) {
                        getComponentHost().closeComponentFragment(getId());
                    }
                } else if (getActivity() != null) { //SSO post handling is not supported for external browser launch
                    if (triedExternalLogin || triedExternalBrowser) {
                        launchInExternalBrowser(Uri.parse(result.getRedirectURL()), result);
                    } else {
                        requestLoginToken(false, true);
                    }
                }
            } else {
                // In-app path: printing is set from the checks above, and the redirect goes
                // through launchUrlRequest with any SSO post data.
                togglePrinting(webServiceSupportsMobilePrinting);
                _manager.hideLoadingView(this);
                launchUrlRequest(result.getRedirectURL(), result.getAllowedHosts(), result.isSSOPost(), result.getUriEncodedSsoPostData());
            }
        }).setErrorListener((WebServiceFailedException exception) -> {
            // Failure hides the loading view and reports through onMyChartError, which stays
            // silent while closing.
            _manager.hideLoadingView(this);
            onMyChartError();
        }).run();
    }

    @Override
    public void onNoClicked(Uri uri) {
        // Declining closes the fragment only if no page has committed.
        if (!_didLoadFirstPage && getComponentHost() != null) {
            getComponentHost().closeComponentFragment(getId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finish later saves through the page when possible; close uses tryLogoutAndClose, which
        // checks only the mobile close handler and not the page's cancel action.
        if (item.getItemId() == R.id.wp_mychartweb_finishlater) { // hide this button by default
            saveAndClose();
            return true;
        } else if (item.getItemId() == R.id.wp_mychartweb_close) {
            tryLogoutAndClose();
            return true;
        } else if (item.getItemId() == R.id.wp_mychartweb_print) {
            // Printing is refused once closing has started.
            if (!_isClosing) {
                printPage();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageCommitVisible(String url) {
        // Clears the fallback because a page is now visible.
        _didLoadFirstPage = true;
        _fallbackToJumpTokenOnFail = false;
    }

    @Override
    public void onPageFinished(String url) {
        // about:blank is excluded so the blank page loaded on a finishing pause does not count as
        // real content for session updates.
        _loadedAPage = _loadedAPage || !url.equalsIgnoreCase("about:blank");
        _fallbackToJumpTokenOnFail = false;

        IComponentHost host = getComponentHost();
        // Direct URL mode has no page-supplied title, so the document title is used.
        if (_args == null && host != null && _webView != null) {
            host.setComponentTitle(_webView.getTitle());
        }
        _manager.onPageFinished(this);
    }

    @Override
    public void onPageStarted(String url) {
        _manager.onPageStarted(this, url);
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
        _manager.onPause(this);
        if (_webView != null) {
            // When the activity is finishing, the page is replaced with about:blank to unload it;
            // otherwise the web view is only paused.
            if (getActivity() != null && getActivity().isFinishing()) {
                WebView view = _webView;
                //force unload
                InstrumentationCallbacks.loadUrlCalled(view);
                view.loadUrl("about:blank");
            } else {
                _webView.onPause();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UserContext userContext = null;

        if (_urlArgs != null) {
            userContext = _urlArgs.getUserContext();
        }

        // Session context wins when both arg sets exist; without any context the result is
        // ignored.
        if (_args != null) {
            userContext = _args.getUserContext();
        }

        if (userContext == null) {
            return;
        }

        FileUtil.onRequestPermissionsResultForFragment(requestCode, permissions, grantResults,
                this, userContext);
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        if (_webView != null) {
            _webView.onResume();
        }
        _manager.onResume(this);
        // Returning from a browser launched before any page loaded invalidates the home feed and
        // closes the fragment.
        if (_closeOnResume) {
            Context context = getContext();
            IHomePageComponentAPI homeApi = ((IHomePageComponentAPI)(ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class)));
            if (homeApi != null && context != null) {
                homeApi.notifyFeedInvalidated(context);
            }

            if (getComponentHost() != null) {
                getComponentHost().closeComponentFragment(getId());
            }
        }
    }

    @Override
    public void onRetainedConfigurationChange() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The refresh flags are not written here; after recreation they come back from the
        // fragment arguments in applyFragmentArguments.
        outState.putParcelable(KEY_WEBVIEW_ARGS, _args);
        outState.putBoolean(KEY_HIDE_BUTTON, _hideButton);
        outState.putBoolean(KEY_CLOSE_ON_RESUME, _closeOnResume);
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    @Override
    public void onTimeout() {
        // Goes straight to the manager, without the _isClosing check that onMyChartError applies.
        _manager.onMyChartError(this);
    }

    @Override
    public void onUserCanceledTypeSelection() {
        MyChartChromeClient client = _webChromeClient;
        if (client == null) {
            return;
        }
        // Dismissing the type picker cancels the pending upload.
        client.cancelUpload();
    }

    @Override
    public void onUserChoseType(FileChooserType chooserType) {
        MyChartChromeClient client = _webChromeClient;
        if (client == null) {
            return;
        }
        Intent intent = client.getUploadIntent(chooserType);

        if (intent != null) {
            try {
                // The chooser value is the request code, which onActivityResult maps back with
                // FileChooserType.fromValue; if no app can handle the intent, the upload is
                // released.
                startActivityForResult(intent, chooserType.getValue());
            }
            catch (Exception ex) {
                //The device may have no app that can handle the intent, so the upload is released.
                client.cancelUpload();
            }
        }
    }
    //END region

    @Override
    public void onWebViewCrash(@NonNull WebView view) {
        // If our web view crashed, close it and let the user know
        if (view == _webView) {
            // Only a crash of this fragment's own web view closes it and shows the crash toast.
            logoutAndClose();
            Context context = getContext();
            if (context != null) {
                WebViewGlobals.showWebViewCrashedToast(context);
            }
        }
    }

    @Override
    public void onYesClicked(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs fileDownloadArgs) {
        switch (action) {
            case DOWNLOAD_FILE:
                doFileDownload(fileDownloadArgs);
                // A download leaves the page in place.
                return;
            case LAUNCH_APP:
                launchUriInExternalApp(uri);
                // Leaving for another app closes the fragment when it has nothing loaded to return
                // to.
                if (!_didLoadFirstPage && getComponentHost() != null) {
                    getComponentHost().closeComponentFragment(getId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void reenableCloseButton() {
        if (getComponentHost() instanceof IComponentHostPopup) {
            ((IComponentHostPopup)getComponentHost()).reenableCloseButton();
        }
    }

    /**
     * Reloads the active webview.
     */
    public void reload() {
        if (_webView != null) {
            _webView.reload();
        }
    }

    /**
     * Call this method to force the button visibility state in case it got out of sync or you want
     * to see if the javascript interface wants to show the item for consistency.
     */
    public void resetButtonVisibility() {
        // Does nothing when no menu button exists, as with ButtonStyle.NONE or before
        // onCreateOptionsMenu has run.
        if (_button == null) {
            return;
        }

        ButtonStyle style = getButtonStyle();
        // Finish later shows only when the page reports a continue-later action; without the
        // JavaScript interface its state is left unchanged.
        if (style == ButtonStyle.FINISH_LATER && _javascriptInterface != null) {
            _javascriptInterface.checkIfContinueLaterExists(cancelExists -> {
                _hideButton = !cancelExists;
                _button.setVisible(cancelExists);
            });
        } else if (style == ButtonStyle.CLOSE) {
            _hideButton = false;
            _button.setVisible(true);
        }
    }

    @Override
    public void resetIdleTimer() {
        IApplicationComponentAPI componentApi = (IApplicationComponentAPI)(ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class));
        if (componentApi != null) {
            componentApi.resetIdleTimer();
        }
    }

    public void runJavascript(String javascript, final OnAsyncActionCompleteListener<String> onComplete) {
        WebView webView = _webView;

        if (webView != null) {
            // The callback receives the script result as a JSON-encoded string, such as "true" for
            // a boolean; with no web view it is never called.
            webView.evaluateJavascript(javascript, value -> {
                if (onComplete != null) { onComplete.onActionComplete(value); }
            });
        }
    }

    public void setActivityTitle(String title) {
        if (getArguments() != null) {
            // Stored in the arguments so setWebViewTitle can fall back to it and a recreated
            // fragment shows it again.
            getArguments().putString(KEY_TITLE, title);
        }
        updateActivityTitleBar(title);
    }

    @Override
    public void setIsShowingWebBlobHtmlFile(boolean isShowingWebBlobHtmlFile) {
        _isShowingWebBlobHtmlFile = isShowingWebBlobHtmlFile;
    }

    @Override
    public void setNavigationEnabled(boolean enabled) {
        MyChartWebViewClient client = _webViewClient;
        if (client == null) {
            return;
        }
        // The flag lives on the client, so this is lost once onDetach drops the client.
        client.navigationEnabled = enabled;
    }

    /**
     * Allows setting the manager used by this instance.
     * The manager's class and arguments are stored in the fragment arguments.
     * @param manager The new value for the manager.
     */
    public void setOverrideManager(MyChartWebViewFragmentManager manager) {
        // Also updates the arguments so the new manager, not the original one, is rebuilt after
        // recreation.
        if (getArguments() != null) {
            getArguments().putSerializable(KEY_MANAGER_CLASS, manager.getClass());
            getArguments().putBundle(KEY_MANAGER_ARGS, manager.getArgs());
        }
        _manager = manager;
    }
    //endregion

    @Override
    public void setSearchBarInputValue(String value) {
        if (_manager != null) {
            _manager.setSearchBarInputValue(value);
        }
    }

    @Override
    public void setWebViewIcon(String iconData) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Posted to the UI thread because host views may only change there.
        activity.runOnUiThread(() -> {
            IComponentHost host = getComponentHost();

            if (host != null) {
                host.setComponentIcon(iconData);
            }
        });
    }

    @Override
    public void setWebViewStateChanged(String state) {
        if (_manager != null) {
            _manager.onWebViewStateChanged(this, state);
        }
    }

    /**
     * Latest title waiting for the delayed update in setWebViewTitle.
     */
    @Nullable
    private String _pendingTitle;
    @Override
    public void setWebViewTitle(String title) {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (!StringUtils.isNullOrWhiteSpace(title)) {
            // Each call overwrites the pending title and posts its own 400 ms task; the first task
            // to run shows the newest title and clears it, so later tasks find null. Titles A at 0
            // ms and B at 100 ms show only B, at 400 ms.
            _pendingTitle = title;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                if (!StringUtils.isNullOrWhiteSpace(_pendingTitle)) {
                    updateActivityTitleBar(_pendingTitle);
                }
                _pendingTitle = null;
            }, 400);
        } else {
            // A blank title restores the title saved in the arguments.
            activity.runOnUiThread(() -> {
                Bundle args = getArguments();
                if (args != null) {
                    updateActivityTitleBar(args.getString(KEY_TITLE));
                }
            });
        }
    }

    @Override
    public void shouldWarnBeforeUnload(OnBeforeUnloadCallback callback) {
        runJavascript("WP.Events.showBeforeUnloadMessage()", value -> {
            // Compares the JSON-encoded result with "true"; any other value, including "null",
            // continues without a warning.
            if (value.equals("true")) {
                callback.showWarning();
            } else {
                callback.continueWithoutWarning();
            }
        });
    }

    @Override
    public boolean shouldAllowNavigation(Uri uri) {
        return _manager.shouldAllowNavigation(uri);
    }

    @Override
    public boolean shouldOverrideHttpErrorWithStatusCode() {
        return _manager.shouldOverrideHttpErrorWithStatusCode();
    }

    @Override
    public boolean shouldOverrideUrlLoadingInMyChart(Uri uri, boolean isMyChartSite) {
        // Same manager hook tryLoadInitialPage uses, applied to in-page navigation.
        return _manager.shouldOverrideAllowedPageLoad(this, uri, isMyChartSite);
    }

    public void showLoadingView() {
        if (_loadingView != null) {
            _loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Call this if you wish to manually handle logging into the appropriate session and do not
     * wish for the web view to do anything related to log in, yet you want logging out to be
     * managed as if we were still handling things.
     */
    public void skipManualSessionMaintenance() {
        // Makes onDetach skip the session update; cookie clearing for sessions without direct URL
        // support still happens.
        _skipManualSessionMaintenance = true;
    }

    public void stopLoading() {
        if (_webView != null) {
            _webView.stopLoading();
        }
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        if (_manager != null) {
            return _manager.supportsH2GLaunchContext();
        }

        return false;
    }

    public void tryLogoutAndClose() {
        // The page's mobile close handler, if present, replaces the logout; otherwise the fragment
        // logs out and closes.
        if (_javascriptInterface != null) {
            _javascriptInterface.checkIfMobileCloseImplemented(mobileCloseExists -> {
                if (mobileCloseExists) {
                    _javascriptInterface.tryCallMobileClose();
                } else {
                    logoutAndClose();
                }
            });
        } else {
            logoutAndClose();
        }
    }

    public void updateActivityTitleBar(String title) {
        IComponentHost host = getComponentHost();
        if (host != null && title != null) {
            // HTML is stripped before display, and a null title is ignored.
            host.setComponentTitle(StringUtils.removeHtml(title));
        }
    }

}
