/*
 * Runs an eVisit workflow inside a JavaScript-enabled web view and decides when the activity
 * should finish. readIntentExtras sets the title and starts loading the eVisit page; the custom
 * WebViewClient forwards errors and page events to the inherited handlers and asks before opening
 * links that the application should handle. Back presses walk the web history first, then ask the
 * page for a visible previous-step button. URLs that the page reports back are parsed to show
 * toasts, open appointment or check-in screens, and finish through logoutAndFinish, which runs the
 * page's before-unload hook first.
 */
package epic.mychart.android.library.evisit;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.appointments.WebCheckInOnlineActivity;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.webapp.AndroidJsBridge;

import java.util.List;
import java.util.Locale;

/**
 * An activity that displays an eVisit in a web view
 */
public class EVisitWebViewActivity extends JavaScriptWebViewActivity {

    @Override
    public void readIntentExtras(Intent intent) {
        // The inherited extras are read first, so the buttonType and title set below win over any
        // value the parent assigned.
        super.readIntentExtras(intent);
        buttonType = 1;
        title = BaseFeatureType.EVISIT.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);
        String url = "evisit";
        // The cast to List selects the loadUrl overload that takes a parameter list, here with no
        // parameters, for the relative "evisit" path.
        loadUrl(url, (List) null, true);

        AlertManager.getInstance().refreshAll(this);
    }

    @Override
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {
            /**
             * Handle an outside request. If the user's eVisit contains cross-deployment links,
             * check with the user before opening the links.
             */
            private void handleOutsideRequest(final WebResourceRequest request, WebView webView) {
                final String url = request.getUrl().toString();
                // outUrl is stored before the dialog is shown so that a "yes" answer can open that
                // exact URL; the page load is stopped either way.
                if (WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts)) {
                    outUrl = url;
                    showConfirmationDialog(R.string.wp_web_gotobrowser, 0, R.string.wp_web_yes, R.string.wp_web_no, url, getString(R.string.app_name));
                    webView.stopLoading();
                }
            }

            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Intercept errors reported on our html page URL (content field may be resources or other urls);
                // super passes main-frame errors to the legacy override below.
                if (!request.isForMainFrame() && baseUrl != null && request.getUrl() != null && request.getUrl().toString().equalsIgnoreCase(baseUrl)) {
                    onWebViewError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Every error that reaches this legacy callback is forwarded, including main-frame
                // errors.
                onWebViewError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                onSslError(webView, sslErrorHandler, sslError);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Intercept errors reported on our html page URL (content field may be resources or other urls)
                if (baseUrl != null && request.getUrl() != null && request.getUrl().toString().equalsIgnoreCase(baseUrl)) {
                    onHttpError(view, request, errorResponse);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onPageStarted2(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageFinished2(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the navigation that shouldOverrideUrl has taken over;
                // false lets the web view load the URL itself.
                if (shouldOverrideUrl(view, url)) {
                    view.stopLoading();
                    return true;
                }
                return false;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
                // WebView calls shouldInterceptRequest on a background thread, so the dialog and
                // stopLoading are posted to the UI thread. The request itself is not held back and
                // continues through the default handling.
                runOnUiThread(() -> handleOutsideRequest(request, view));
                return super.shouldInterceptRequest(view, request);
            }
        };
    }


    /**
     * Sets the title to the eVisit page title
     */
    @Override
    public void initialize() {
        setTitle(title);
    }

    /**
     * Triggers the eVisit before-unload handler in the page, then continues once it has run.
     */
    @Override
    public void logoutAndFinish() {
        // The callback runs only after the script has been evaluated, so the parent's logout and
        // finish happen after the page's before-unload logic. The qualified super call is needed
        // from inside the anonymous class.
        webView.evaluateJavascript(
                "$$WP.EVisit.EVisitWorkflowController.triggerBeforeUnload()",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        EVisitWebViewActivity.super.logoutAndFinish();
                    }
                }
        );
    }

    /**
     * Overriding this so that we can navigate backwards in the eVisit
     */
    @Override
    public void navigateBack() {
        // Only navigate backwards in the WebView if there are pages to navigate to
        if (webView.canGoBack()) {
            webView.goBack();
            // This clears the in-progress flag so that a later back press is accepted again; the
            // other branch leaves the flag to the JavaScript path.
            backInProgress.set(false);
        } else {
            goToPreviousStep();
        }
    }

    /**
     * Overriding this so that we can update the javascript check to be for the eVisit
     */
    @Override
    public void goToPreviousStep() {
        // The listener is set before the query script runs because Android.findElement reports its
        // result to this listener.
        webAppBridge.setFindElementListener(new AndroidJsBridge.FindElementListener() {
            /**
             * Clicks the visible previous step button, or closes the window on failure
             */
            @Override
            public void onFound() {
                // It clicks the first visible button whose display is not "none"; returning false
                // stops the jQuery each loop after that one click. A script error closes the
                // window through the bridge.
                runJavascript("javascript:(function(){try{$('.button.previousstep').filter(':visible')." +
                        "each(function(){" +
                        "if($(this).css('display')==='none')" +
                        "{return;}" +
                        "$(this).click();return false;});}catch(err){Android.closeWindow();}})()"
                );
            }

            /**
             * Handles logout when the logout feature is available
             */
            @Override
            public void onNotFound() {
                // When the LOGOUT feature is not available, a missing previous-step button leaves
                // the activity as it is.
                if (AppConfig.has2018Feature(AuthenticateResponse.Available2018Features.LOGOUT)) {
                    logoutAndFinish();
                }
            }
        });
        // Query the page for a visible previous step button
        runJavascript("javascript:(function(){Android.findElement(" +
                        "(function(){try{" +
                        "var n=0;" +
                        "$('.button.previousstep').filter(':visible')." +
                        "each(function(){" +
                        "if($(this).css('display')!=='none'){" +
                        "n=1;return;}});" +
                        "return n;}" +
                        "catch(err){return 0;}})());" +
                "})()"
        );
    }

    /**
     * Handles the URL captured from evaluating javascript.
     *
     * @param url The url returned from javascript
     */
    @Override
    public void handleWorkflowUrl(String url) {
        Uri uri = Uri.parse(url);
        // getQueryParameter returns null when the parameter is absent, hence the null checks. For
        // example, "...?status=finished" shows the submitted toast and finishes.
        boolean isCheckedIn = (uri.getQueryParameter("status") != null && uri.getQueryParameter("status").equals("finished"));
        boolean isCompleteAndClose = (uri.getQueryParameter("moworkflow") != null && uri.getQueryParameter("moworkflow").equals("completeandclose"));

        if (isCheckedIn) {
            Toast.makeText(this, R.string.wp_evisit_submitted, Toast.LENGTH_SHORT).show();
        }

        // Execution continues after this call, so the substring checks below still run on the same
        // URL.
        if (isCheckedIn || isCompleteAndClose) {
            setFinishResult(true);
            logoutAndFinish();
        }

        // These match anywhere in the lowercased full URL, including the host and the query.
        // Locale.ROOT keeps the lowercasing independent of the device locale. For example,
        // ".../VisitDetails?csn=12" sets gotoVisitDetails.
        boolean isECheckinOnline = uri.toString().toLowerCase(Locale.ROOT).contains("echeckin");
        boolean gotoVisits = uri.toString().toLowerCase(Locale.ROOT).contains("visitslist");
        boolean gotoVisitDetails = uri.toString().toLowerCase(Locale.ROOT).contains("visitdetails");

        String contactCsn = uri.getQueryParameter("csn");

        // URLs matching none of the three keywords return here; the activity finishes only if
        // status or moworkflow already triggered it above.
        if (!isECheckinOnline && !gotoVisitDetails && !gotoVisits) {
            return;
        }

        // When several keywords match, echeckin takes precedence over visitslist, which takes
        // precedence over visitdetails.
        if (isECheckinOnline) {
            startActivity(WebCheckInOnlineActivity.makeIntent(this, contactCsn,
                    new OrganizationInfo(false), null, Boolean.TRUE, Boolean.TRUE));
        } else if (gotoVisits) {
            //Bring the user back to the Appointment List View
            startActivity(AppointmentListFragment.buildDefaultLaunchIntent(this));
        } else if (gotoVisitDetails) {
            // Bring the user to the Future Appointment Details
            if (!StringUtils.isNullOrWhiteSpace(contactCsn)) {
                // A non-blank csn identifies the appointment, so its details screen is opened
                // directly.
                startActivity(FutureAppointmentFragment.buildIntent(this, contactCsn, true, null, null, null));
            } else {
                // Without a csn, the user is told with the configured eVisit title, and the home
                // feed is invalidated if a home page component is registered.
                Toast.makeText(this, getString(R.string.wp_cross_deployment_evisit_toast, CustomStrings.getStringValue(this, CustomStrings.StringType.EVISIT_TITLE)), Toast.LENGTH_LONG).show();
                IHomePageComponentAPI feedComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                if (feedComponentAPI != null) {
                    feedComponentAPI.notifyFeedInvalidated(this);
                }
            }
        }
        // Each navigation branch ends by finishing the activity with a success result.
        setFinishResult(true);
        logoutAndFinish();
    }
}
