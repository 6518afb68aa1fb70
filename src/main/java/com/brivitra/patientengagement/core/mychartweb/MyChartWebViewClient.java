/*
 * Routes every navigation and resource load of a WebView showing a MyChart site, and tells a
 * container about page lifecycle events, timeouts, errors and crashes through the nested Client
 * interface. Navigation requests first have MyChart destination-address links rewritten into
 * driving-direction deep links. They are then sorted into a Destination by scheme, host and path,
 * and a switch on that value calls the matching Client method and decides whether the WebView
 * itself loads the URL. Resource requests for MyChart blob files are fetched through the shared
 * OkHttp client to learn their type, so PDFs go to the container and HTML is streamed back. The
 * configured MyChart host and allowed-host list drive most decisions, and a timer started in
 * onPageStarted raises a timeout unless a page finishes first.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.appdynamics.eumagent.runtime.networkrequests.OkHttp3;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.extensions.uri.Uri_BlobSchemeKt;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.web.MimeType;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * WebViewClient implementation to be used for MyChart urls.
 */
class MyChartWebViewClient extends CoreWebViewClient {
    /**
     * Allows the WebViewClient to communicate with whatever container is using it
     */
    public interface Client {
        /**
         * Set to true when an HTML blob file is streamed into the WebView by
         * shouldInterceptRequest.
         */
        void setIsShowingWebBlobHtmlFile(boolean isShowingWebBlobHtmlFile);

        void onMyChartError();
        void onHttpError();
        void onTimeout();
        void onAbandonCurrentLoginRedirect();
        void onMyChartLoginRedirect();

        /**
         * The returned value goes straight back to the WebView: true keeps the WebView from
         * loading the URL, and also lets the current load be stopped.
         */
        boolean shouldOverrideUrlLoadingInMyChart(Uri uri, boolean isMyChartSite);
        boolean shouldAllowNavigation(Uri uri);
        /**
         * Called with a null token response for every disallowed website routed here.
         */
        void launchInExternalBrowser(Uri uri, @Nullable GetLoginTokenResponse loginTokenResponse);
        void launchEpicHttpInMyChart(Uri uri);
        void launchInExternalApp(Uri uri, boolean isTrustedApp);
        /**
         * Receives the PDF mime type either from the Destination switch or from a blob response's
         * content type.
         */
        void downloadAndDisplayFile(@NonNull Uri uri, @NonNull String mimeType);

        /**
         * Whether or not to override a received error with a status code of >= 400
         */
        boolean shouldOverrideHttpErrorWithStatusCode();
        /**
         * Declared for the container's own use; nothing in this class reads it.
         */
        boolean isShowingWebBlobHtmlFile();

        void onPageStarted(String url);
        void onPageFinished(String url);
        void onPageCommitVisible(String url);

        /**
         * Called before this client destroys the crashed view, so the container must not keep
         * using it afterwards.
         */
        void onWebViewCrash(@NonNull WebView webView);
        void logoutAndClose();

        void setNavigationEnabled(boolean navigationEnabled);
    }

    /**
     * When false, shouldOverrideUrlLoading returns true straight away, so the WebView loads no
     * navigations and no Client method is called.
     */
    public boolean navigationEnabled = true;

    //The page can take up to 20 seconds to load before showing as a time out error.
    //Timer is started during each page load.
    private static final long PAGE_TIMEOUT = 20000;

    /**
     * These page names are compared case-insensitively against the URI's last path segment or, for
     * the error page, its path.
     */
    private static final String INSIDE_PAGE = "inside.asp";
    private static final String HOMEPAGE_PAGE = "home";
    private static final String DEFAULT_PAGE = "default.asp";
    private static final String LOGIN_PAGE = "login";
    private static final String BYE_PAGE = "bye.asp";
    private static final String FOUR_O_FOUR_ERROR = "404.aspx";
    private static final String FIVE_HUNDRED_ERROR = "500.aspx";
    private static final String DOTNET_ERROR_PAGE = "home/error";
    private static final String WEB_BLOB_FILE = "webblobfile.asp?";
    private static final String ERROR_PAGE = "err.asp";
    private static final String MODE_VALUE_ERROR = "error";
    private static final String ACTION_VALUE_LOGOUT = "logout";

    /**
     * Query key whose value is taken as a street address and rewritten into a driving-directions
     * deep link.
     */
    private static final String DESTINATION_KEY = "destination";
    private static final String SKIP_ABANDON_KEY = "skipAbandonCurrent";

    /**
     * Only a 200 response counts when reading a blob file's content type or streaming its body.
     */
    private static final int OK_HTTP_STATUS_CODE = 200;

    /**
     * Result of classifying a URL; shouldOverrideUrlLoading switches on it to choose the Client
     * call.
     */
    public enum Destination {
        MyChartWebsite,
        OtherAllowedWebsite,
        DisallowedWebsite,
        AllowedPdf,
        DisallowedPdf,
        ExternalApp,
        TrustedExternalApp,
        LoginRedirect,
        LoginRedirectAbandonCurrent,
        Error,
        EpicHttp
    }

    /**
     * Empty until setMyChartHost is called, and until then no host compares equal to it in
     * isMyChartSite.
     */
    @NonNull
    private String _myChartHost = "";
    @NonNull
    private final List<String> _allowedHosts = new ArrayList<>();
    /**
     * May be null, as in the static classifier; most callbacks then return early and do nothing.
     */
    @Nullable
    private final Client _client;

    /**
     * Holds the timeout for the load in progress; replaced on each page start and cancelled on
     * finish or by stopTimer.
     */
    private Timer _timeoutTimer;

    /**
     * Used in testing to give a view into where something will be navigated to.
     * @param url The url to look at and determine the destination for.
     * @param context The context
     * @return The destination that this WebViewClient recognizes the url as.
     */
    public static Destination whereIsThisTakingMe(String url, @Nullable Context context) {
        // The throwaway instance has no Client, an empty MyChart host and no allowed hosts, so its
        // answer reflects those defaults rather than any configured instance.
        return new MyChartWebViewClient(null).whereIsThisTakingMe(Uri.parse(url), context);
    }

    /**
     * Given a URL, return what kind of asset it is pointing to
     * @param uri The URI to check
     * @return what kind of asset this URI points to
     */
    public Destination whereIsThisTakingMe(Uri uri, @Nullable Context context) {
        // Null when no application component is registered, and in that case only the literal
        // epichttp prefix selects EpicHttp.
        String mobileScheme = getAppLaunchScheme(context);
        if (uri.toString().toLowerCase().startsWith("epichttp://") ||
            uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(mobileScheme)) {
            return Destination.EpicHttp;
        }

        // Checks run in a fixed order and the first match wins, so a trusted-app URL is never
        // treated as a website.
        if (WebUtil.isTrustedExternalApp(uri.toString())) {
            return Destination.TrustedExternalApp;
        }

        // A blob URI counts as allowed only when its origin passes shouldAllowUri. Otherwise it
        // falls through, and since blob is not an http or https URL it ends up as ExternalApp.
        if (Uri_BlobSchemeKt.isBlobUri(uri)) {
            Uri originUri = Uri_BlobSchemeKt.getBlobOriginUri(uri);
            if (originUri != null && shouldAllowUri(originUri, context)) {
                return Destination.OtherAllowedWebsite;
            }
        }

        // Anything that is not http or https and was not matched above, such as tel or mailto,
        // goes to an outside app.
        if (!URLUtil.isNetworkUrl(uri.toString())) {
            return Destination.ExternalApp;
        }

        // Text files are sent to the external browser even when they are on the MyChart host.
        if (uri.toString().toLowerCase().endsWith(".txt")) {
            return Destination.DisallowedWebsite;
        }

        if (isMyChartSite(uri)) {
            // Error and keep-alive pages are treated alike and end the current load.
            if (isMyChartError(uri) || isKeepAlive(uri)) {
                return Destination.Error;
            } else if (isAbandonCurrentRedirect(uri)) {
                // A path ending bye.asp with skipAbandonCurrent=true lands here. Without that flag
                // the same path fails the welcome-wizard check and isLoginPage returns true for
                // it, so it becomes LoginRedirect.
                return Destination.LoginRedirectAbandonCurrent;
            } else if (isByePageWithPostLogoutWelcomeWizard(uri)) {
                // This uri will be a return to the welcome wizard overview page.
                return Destination.MyChartWebsite;
            } else if (isLoginPage(uri)) {
                // Reached only when postlogoutmode is not intentredirect or welcomewizardoverview,
                // so for example bye.asp?postlogoutmode=intentredirect is loaded as a MyChart page
                // instead.
                return Destination.LoginRedirect;
            } else if (isPdf(uri)) {
                return Destination.AllowedPdf;
            } else {
                return Destination.MyChartWebsite;
            }
        } else if (shouldAllowUri(uri, context)) {
            // PDFs on allowed non-MyChart hosts are downloaded like MyChart PDFs.
            if (isPdf(uri)) {
                return Destination.AllowedPdf;
            } else {
                return Destination.OtherAllowedWebsite;
            }
        } else {
            return Destination.DisallowedWebsite;
        }
    }

    public MyChartWebViewClient(@Nullable Client client) {
        // Host settings start empty, so setMyChartHost and setAllowedHosts must be called before
        // classification gives MyChart results.
        super();
        _client = client;
    }

    /**
     * Rewrites a MyChart URL carrying a destination query value into a driving-directions deep
     * link with that value as the address. Every other URL comes back unchanged.
     */
    private Uri convertDestinationRedirect(Uri uri) {
        if (!isMyChartSite(uri)) {
            return uri;
        }

        // The presence check comes before getQueryParameter, so URLs without the key return early.
        if (!uri.getQueryParameterNames().contains(DESTINATION_KEY)) {
            return uri;
        }

        // A patient-initiated ask page uses destination as its first query key for another purpose
        // and is left alone. The match is on the lowercased URL.
        if (!StringUtils.isNullOrWhiteSpace(uri.toString()) && uri.toString().toLowerCase().contains("askfrompatientinitiated?"+DESTINATION_KEY)) {
            return uri;
        }

        final String address = uri.getQueryParameter(DESTINATION_KEY);
        if (address == null) {
            return uri;
        }

        // Without a registered deep link component the URL is used unchanged.
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI == null) {
            return uri;
        }
        // The address is passed as-is as the only parameter of the deep link.
        return Uri.parse(deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS, new HashMap<String, String>(){{
            put("address", address);
        }}).getUrl());
    }

    @Nullable
    private static String getAppLaunchScheme(@Nullable Context context) {
        // Returns null when no application component is registered, so callers compare the scheme
        // against null and get no match.
        return Optional.ofNullable(ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class))
                .map(api -> api.getAppLaunchScheme(context))
                .orElse(null);
    }

    @Nullable
    private Response getResponse(WebResourceRequest request) {
        try {
            Request.Builder requestBuilder =
                    new Request.Builder()
                    .url(request.getUrl().toString());

            // Arrays.asList over the single header map yields a one-element list, so the outer
            // loop runs once. header() replaces any earlier value of the same name.
            for (Map<String, String> headerPair : Arrays.asList(request.getRequestHeaders())) {
                for (Map.Entry<String, String> entry : headerPair.entrySet()) {
                    String name = entry.getKey();
                    String value = entry.getValue();
                    requestBuilder.header(name, value);
                }
            }

            // Hands the builder to the AppDynamics runtime for network request tracking before the
            // request is built.
            OkHttp3.Request.Builder.build.Enter(requestBuilder);
            Request r = requestBuilder.build();

            // execute() blocks. Android calls shouldInterceptRequest off the UI thread, which is
            // the only caller here.
            return OkHttpClientSingleton.getClient().newCall(r).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private String getResponseMimeType(@Nullable Response response) {
        if (response == null) {
            return null;
        }
        int statusCode = response.code();
        ResponseBody body = response.body();
        if (statusCode == OK_HTTP_STATUS_CODE && body != null && body.contentType() != null) {
            MediaType contentType = body.contentType();
            Objects.requireNonNull(contentType);
            return contentType.type() + "/" + contentType.subtype();
        }
        return null;
    }

    /**
     * True only for a MyChart URL whose last segment is bye.asp and whose skipAbandonCurrent flag
     * is set.
     */
    private boolean isAbandonCurrentRedirect(Uri uri) {
        if (!isMyChartSite(uri)) {
            return false;
        }
        String lastPathSegment = uri.getLastPathSegment();
        if (StringUtils.isNullOrWhiteSpace(lastPathSegment)) {
            return false;
        }
        boolean skipAbandon = false;
        if (uri.isHierarchical()) {
            // Android reads this flag as false when it is absent, false or 0, and as true for any
            // other value, so skipAbandonCurrent=1 counts.
            skipAbandon = uri.getBooleanQueryParameter(SKIP_ABANDON_KEY, false);
        }
        return lastPathSegment.equalsIgnoreCase(BYE_PAGE) && skipAbandon;
    }

    private boolean isByePageWithPostLogoutWelcomeWizard(Uri uri) {
        // Only the postlogoutmode value is checked, case-insensitively. Host and path are not
        // examined, so its single caller checks the host first.
        String postLogoutMode = uri.getQueryParameter("postlogoutmode");
        if (postLogoutMode != null) {
            return postLogoutMode.equalsIgnoreCase("intentredirect")
                    || postLogoutMode.equalsIgnoreCase("welcomewizardoverview");
        }
        return false;
    }

    /**
     * MyChart URLs always pass. Any other URL passes when
     * WebUtil.applicationShouldHandleUrlWithAllowedHosts returns false for it against the
     * configured list.
     */
    private boolean isHostInAllowedList(Uri uri) {
        if (isMyChartSite(uri)) {
            return true;
        }
        return !WebUtil.applicationShouldHandleUrlWithAllowedHosts(uri.toString(), _allowedHosts);
    }

    private boolean isKeepAlive(Uri uri) {
        // Matches keepalive.asp as the last segment, or a path ending /home/keepalive, ignoring
        // case either way.
        boolean lastPathIsKeepAlive = uri.getLastPathSegment() != null && uri.getLastPathSegment().equalsIgnoreCase("keepalive.asp");
        boolean pathIsKeepAlive = uri.getPath() != null && uri.getPath().toLowerCase().endsWith("/home/keepalive");
        return lastPathIsKeepAlive || pathIsKeepAlive;
    }

    /**
     * Determines if a Uri is a login page, when a logout redirect does not appear to have taken. This is likely an overgeneralization, and
     * should be handled relatively conservatively for redirects to MyChart pages.
     *
     * @param uri The Uri to determine the status of.
     *
     * @return Whether or not the Uri is a login page.
     */
    private boolean isLoginPage(Uri uri) {
        // The checks below run in order. For example, default.asp?token=abc returns false at the
        // token check, while bye.asp returns true even with a token.
        if (!isMyChartSite(uri)) {
            return false;
        }

        String lastPathSegment = uri.getLastPathSegment();
        if (StringUtils.isNullOrWhiteSpace(lastPathSegment)) {
            return false;
        }

        String tokenParam = null, actionParam = null;
        // Opaque URIs cannot be queried, so their parameters stay null.
        if (uri.isHierarchical()) {
            tokenParam = uri.getQueryParameter("token");
            actionParam = uri.getQueryParameter("action");
        }

        if (lastPathSegment.equalsIgnoreCase(BYE_PAGE)) {
            return true;
        }

        // An action=logout parameter marks a login redirect whatever the page, and
        // shouldOverrideUrlLoading then logs out and closes.
        if (ACTION_VALUE_LOGOUT.equalsIgnoreCase(actionParam)) {
            return true;
        }

        // A non-blank token means a login hand-off is in progress, so login and default.asp are
        // not treated as redirects.
        if (!StringUtils.isNullOrWhiteSpace(tokenParam)) {
            return false;
        }

        if (lastPathSegment.equalsIgnoreCase(LOGIN_PAGE)) {
            return true;
        }

        return lastPathSegment.equalsIgnoreCase(DEFAULT_PAGE);
    }

    private boolean isMimeTypeHtml(String mimeType) {
        // The comparison is exact, so callers must pass a value without parameters;
        // getResponseMimeType already strips them.
        return mimeType != null && mimeType.equalsIgnoreCase("text/html");
    }

    private boolean isMimeTypePdf(String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("application/pdf");
    }

    /**
     * Determines if the Uri is a page that is categorized as an error by MyChart
     * @param uri The URI to check
     * @return Whether or not the page pointed by the URL is an error page.
     */
    private boolean isMyChartError(Uri uri) {
        // Which pages count as errors is decided wholly by MyChartWebErrorPages.
        return MyChartWebErrorPages.isMyChartWebErrorPage(uri);
    }

    /**
     * Find if the current MyChart page is the MyChart home page.
     * @return Whether or not the page in the WebView is the MyChart home page
     */
    private boolean isMyChartHomePage(Uri uri) {
        // Matches inside.asp with no mode, no action and no workflow step, or home unless the step
        // is COMPLETE_AND_CLOSE. onPageFinished reports either match to the Client as a MyChart
        // error.
        if (!isMyChartSite(uri)) {
            return false;
        }
        String lastPathSegment = uri.getLastPathSegment();
        String modeParam = null;
        String actionParam = null;
        MyChartWebViewFragmentManager.MyChartWebWorkflowStep nextWorkflowStep = MyChartWebViewFragmentManager.MyChartWebWorkflowStep.NONE;
        if (uri.isHierarchical()) {
            modeParam = uri.getQueryParameter("mode");
            actionParam = uri.getQueryParameter("action");
            // The workflow step parsed from the URL defaults to NONE for opaque URIs.
            nextWorkflowStep = MyChartWebViewFragmentManager.MyChartWebWorkflowStep.fromUrl(uri);
        }
        if (StringUtils.isNullOrWhiteSpace(lastPathSegment)) {
            return false;
        }
        boolean pathFileIsInside = lastPathSegment.equalsIgnoreCase(INSIDE_PAGE) &&
                modeParam == null && actionParam == null && nextWorkflowStep == MyChartWebViewFragmentManager.MyChartWebWorkflowStep.NONE;
        boolean pathIsHome = lastPathSegment.equalsIgnoreCase(HOMEPAGE_PAGE) &&
                nextWorkflowStep != MyChartWebViewFragmentManager.MyChartWebWorkflowStep.COMPLETE_AND_CLOSE;
        return pathFileIsInside || pathIsHome;
    }

    private boolean isMyChartSite(@Nullable Uri uri) {
        if (uri == null) { return false; }
        if (uri.getHost() == null) { return false; }
        // Host must equal the configured MyChart host exactly, ignoring case; subdomains do not
        // match.
        return uri.getHost().equalsIgnoreCase(_myChartHost);
    }

    /**
     * Uris that ends with .pdf are considered pdf.
     * @param uri Uri to check.
     * @return true if Uri is pdf. False if it isn't a pdf.
     */
    private boolean isPdf(Uri uri) {
        // The match is case-sensitive, so a segment ending .PDF is not treated as a PDF.
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment == null) {
            return false;
        }
        return lastPathSegment.endsWith(".pdf");
    }

    /**
     * Allows a URL when any of three checks passes, in order: the app's own launch scheme, the
     * allowed host list, then the Client's answer. With no Client the last check is false.
     */
    private boolean shouldAllowUri(@NonNull Uri uri, Context context) {
        // Check if it is for our app's uri scheme
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        String appLaunchScheme = null;
        if (applicationComponentAPI != null) {
            appLaunchScheme = applicationComponentAPI.getAppLaunchScheme(context);
        }
        if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(appLaunchScheme)) {
            return true;
        }

        // Otherwise make sure it is allowed host
        if (isHostInAllowedList(uri)) {
            return true;
        }

        // Ask the client if it allows the destination
        return _client != null && _client.shouldAllowNavigation(uri);
    }

    /**
     * Get the currently allowed hosts, which will be the ones supplied with setAllowedHosts(), plus
     * the MyChart host
     * @return all currently allowed hosts, including the MyChart host
     */
    @Nullable
    public Set<String> getAllowedHosts() {
        // Always returns a new set, so changes to it do not reach this client. A blank MyChart
        // host is left out.
        Set<String> allowedHosts = new HashSet<>(_allowedHosts);
        if (!StringUtils.isNullOrWhiteSpace(_myChartHost)) {
            allowedHosts.add(_myChartHost);
        }
        return allowedHosts;
    }

    /**
     * The host this WebViewClient will use to determine whether a page is a MyChart web site
     * @return the host
     */
    @NonNull
    public String getMyChartHost() {
        return _myChartHost;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // The super call runs even when there is no Client to notify.
        super.onPageCommitVisible(view, url);
        if (_client == null) {
            return;
        }
        _client.onPageCommitVisible(url);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Reports the finished page to the AppDynamics runtime before any other handling.
        InstrumentationCallbacks.onPageFinishedCalled(this, view, url);
        super.onPageFinished(view, url);
        if (_client == null) {
            return;
        }
        // Cancels the pending timeout so a finished page does not also report a timeout.
        if (_timeoutTimer != null) {
            _timeoutTimer.cancel();
        }

        Uri uri = Uri.parse(url);

        // For error and home pages the Client gets onMyChartError instead of onPageFinished, never
        // both.
        if (isMyChartError(uri) ||
            isMyChartHomePage(uri)) {
            _client.onMyChartError();
            return;
        }

        _client.onPageFinished(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (_client == null) {
            return;
        }
        // Cancelling the earlier timer leaves only one timeout pending, counted from the latest
        // page start.
        if (_timeoutTimer != null) {
            _timeoutTimer.cancel();
        }
        _timeoutTimer = new Timer();
        _timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so onTimeout is posted to the
                // view's UI thread. It fires 20000 ms after the start unless cancelled.
                view.post(_client::onTimeout);
            }
        }, PAGE_TIMEOUT);

        _client.onPageStarted(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (_client == null) {
            return;
        }

        // Reported for every failed request this callback receives; no error code or frame is
        // checked.
        _client.onHttpError();
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (_client == null) {
            return;
        }

        // Errors are reported only when the Client opts in, and then only for status codes of 400
        // and above, so a 404 is reported and a 302 is not.
        if (_client.shouldOverrideHttpErrorWithStatusCode()) {
            if (errorResponse != null && errorResponse.getStatusCode() >= 400) {
                _client.onHttpError();
            }
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Returning true tells Android the crash was handled, so the app process keeps running.
        // The view is destroyed after the Client is told.
        if (view != null && _client != null) {
            _client.onWebViewCrash(view);
            view.destroy();
            return true;
        }

        // Without a view or Client, the default handling applies.
        return super.onRenderProcessGone(null, detail);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return shouldOverrideUrlLoading(view, Uri.parse(url));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Both overloads funnel into the Uri-based version so that old and new WebView callbacks
        // behave the same.
        return shouldOverrideUrlLoading(view, request.getUrl());
    }

    private boolean shouldOverrideUrlLoading(WebView view, Uri uri) {
        // Starts as true, so every early return keeps the WebView from loading the URL.
        boolean shouldOverrideLoading = true;
        boolean shouldStopLoadingMyChart = false;
        if (!navigationEnabled) {
            return shouldOverrideLoading;
        }

        // A null Client also fails this check, so the cast and the calls below always have a
        // Fragment-backed Client.
        if (!(_client instanceof Fragment)) {
            // Cannot have context, don't know what to do
            return shouldOverrideLoading;
        }
        Context context = ((Fragment)_client).getContext();

        // The URL is converted before classification, so a converted deep link is classified and
        // handed on instead of the original URL.
        uri = convertDestinationRedirect(uri);

        Destination destination = whereIsThisTakingMe(uri, context);
        // DisallowedPdf is grouped with ExternalApp, and whereIsThisTakingMe does not return it.
        switch (destination) {
            case MyChartWebsite:
                // If the Client returns false the WebView loads the page itself, and the
                // stopLoading check below is skipped.
                shouldOverrideLoading =  _client.shouldOverrideUrlLoadingInMyChart(uri, true);
                shouldStopLoadingMyChart = true;
                break;
            case OtherAllowedWebsite:
                shouldOverrideLoading = _client.shouldOverrideUrlLoadingInMyChart(uri, false);
                shouldStopLoadingMyChart = true;
                break;
            case EpicHttp:
                // Leaves the current load running, because shouldStopLoadingMyChart stays false
                // while the URL is still overridden.
                _client.launchEpicHttpInMyChart(uri);
                break;
            case AllowedPdf:
                _client.downloadAndDisplayFile(uri, MimeType.PDF.getRawValue());
                shouldStopLoadingMyChart = true;
                break;
            case TrustedExternalApp:
                _client.launchInExternalApp(uri, true);
                shouldStopLoadingMyChart = true;
                break;
            case DisallowedPdf:
            case ExternalApp:
                _client.launchInExternalApp(uri, false);
                shouldStopLoadingMyChart = true;
                break;
            case DisallowedWebsite:
                _client.launchInExternalBrowser(uri, null);
                shouldStopLoadingMyChart = true;
                break;
            case LoginRedirect:
                // The parameters are read again here because isLoginPage only returns a boolean. A
                // MyChart URL always has a host, so it is hierarchical and can be queried.
                String lastPathSegment = uri.getLastPathSegment();
                String token = uri.getQueryParameter("token");
                String action = uri.getQueryParameter("action");
                boolean isLogoutRedirect = !StringUtils.isNullOrWhiteSpace(action) && ACTION_VALUE_LOGOUT.equalsIgnoreCase(action);
                boolean isDefaultPage = !StringUtils.isNullOrWhiteSpace(lastPathSegment) && DEFAULT_PAGE.equalsIgnoreCase(lastPathSegment);

                if (isLogoutRedirect) {
                    //If we say goodbye after an explicit user logout, we want to log out gracefully. Other sign out events
                    //(timeouts, failed sign outs, etc.) should show the displayed message and give users options to sign back in.
                    _client.logoutAndClose();
                } else if (isDefaultPage && StringUtils.isNullOrWhiteSpace(token)) {
                    // Reached for default.asp without a token, which the Client may load as an
                    // ordinary MyChart page. Bye and login pages fall to the branch below.
                    shouldOverrideLoading = _client.shouldOverrideUrlLoadingInMyChart(uri, true);
                } else {
                    _client.onMyChartLoginRedirect();
                }

                shouldStopLoadingMyChart = true;
                break;
            case LoginRedirectAbandonCurrent:
                _client.onAbandonCurrentLoginRedirect();
                shouldOverrideLoading = true;
                shouldStopLoadingMyChart = true;
                break;
            case Error:
                _client.onMyChartError();
                shouldOverrideLoading = true;
                shouldStopLoadingMyChart = true;
                break;
        }
        // Stops the current load only when the URL was overridden and the case asks for it. For
        // example, MyChartWebsite with a Client that returns false leaves the page loading.
        if (shouldOverrideLoading && shouldStopLoadingMyChart) {
            view.stopLoading();
        }

        return shouldOverrideLoading;
    }

    /**
     * Set the hosts, besides the MyChart host, that are allowed to be loaded in the MyChartWebView.
     * @param hosts The hosts that are allowed
     */
    public void setAllowedHosts(Collection<String> hosts) {
        // Replaces the whole list instead of merging, and keeps duplicates; getAllowedHosts
        // removes them.
        _allowedHosts.clear();
        _allowedHosts.addAll(hosts);
    }

    /**
     * Sets the host that pertains exactly to the MyChart website that this MyChartWebViewClient will
     * be interacting with
     * @param myChartHost the host of the MyChart website that is to be loaded in the WebView
     */
    public void setMyChartHost(@NonNull String myChartHost) {
        // Must be set before classification or host checks give MyChart results, since it starts
        // empty.
        _myChartHost = myChartHost;
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (_client == null) {
            // Without a Client even the deep cache is skipped, and the default handling is used.
            return super.shouldInterceptRequest(view, request);
        }

        Uri uri = request.getUrl();

        // Matches only MyChart URLs containing webblobfile.asp with a query string, ignoring case.
        if (isMyChartSite(uri) && uri.toString().toLowerCase().contains(WEB_BLOB_FILE)) {
            // This first fetch only reads the content type; its response is closed at once, and an
            // HTML blob is fetched again below.
            Response response = getResponse(request);
            String mimeType = getResponseMimeType(response);
            if (response != null) {
                response.close();
            }
            if (isMimeTypePdf(mimeType)) {
                // This runs off the UI thread, so stopLoading is posted to the view instead of
                // called directly.
                view.post(view::stopLoading);
                _client.downloadAndDisplayFile(request.getUrl(), mimeType);
                // An empty body with no type keeps the WebView from showing the PDF while the
                // Client downloads and displays it.
                return new WebResourceResponse(null, null, new ByteArrayInputStream("".getBytes()));
            } else if (isMimeTypeHtml(mimeType)) {
                // A second, fresh request supplies the body, because the first response was
                // already closed.
                response = getResponse(request);
                if (response != null) {
                    int statusCode = response.code();
                    ResponseBody body = response.body();
                    if (statusCode == OK_HTTP_STATUS_CODE && body != null) {
                        _client.setIsShowingWebBlobHtmlFile(true);
                         // The open body stream goes to the WebView to read, so this response is
                         // not closed here. A non-200 second response falls through to the cache.
                         return new WebResourceResponse(mimeType,
                                null,
                                body.byteStream());
                    }
                }
            }
        }

        // Every request not answered above is looked up in the deep cache before falling back to
        // the default.
        WebResourceResponse response = WebViewDeepCache.getResourceFromDeepCache(request, true);
        if (response != null) {
            return response;
        }

        return super.shouldInterceptRequest(view, request);
    }

    public void stopTimer() {
        // Nulling the field as well as cancelling it stops later page callbacks from cancelling a
        // timer that no longer exists.
        if (_timeoutTimer != null) {
            _timeoutTimer.cancel();
            _timeoutTimer = null;
        }
    }

    public boolean testIsMyChartHomePage(Uri uri) {
        // Gives tests access to the private home-page check without changing its behaviour.
        return isMyChartHomePage(uri);
    }
}
