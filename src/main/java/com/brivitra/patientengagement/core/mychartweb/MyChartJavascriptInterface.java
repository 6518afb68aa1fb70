/*
 * Bridges a hosted web page and the native screen in both directions. Methods marked
 * @JavascriptInterface are called by page script and forward to the Listener or show a toast. The
 * other public methods run fixed scripts in the WebView through runJavascript, which hops to the
 * activity's UI thread and wraps each script in a function. Check methods turn the script's result
 * into a Boolean for the caller, while trigger methods discard the result. The page's own hooks
 * are looked up before being triggered, so callers are expected to pair each check with its try or
 * do method.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.GooglePayUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**MyChart Javascript Interface.**/
public class MyChartJavascriptInterface {
    /**
     * Supplies the UI thread for evaluating scripts, and the context for toasts and the digital
     * wallet check.
     */
    @NonNull
    private final Activity _activity;

    @NonNull
    private final WebView _webView;

    /**
     * Receives every page request that needs native UI: closing, title, icon, search bar, share
     * sheet and idle timer.
     */
    @NonNull
    private final Listener _listener;

    /**
     * Resolves the logout URL through the page's makeLink helper, or an empty string if that
     * helper throws.
     */
    private final String _jsGetLogoutPath = "try { return makeLink('Home/Logout'); } catch(err) { return ''; }";
    /**
     * Returns true only when the whole EpicPx.MobileIntegration chain exists and defines
     * onMobileBack, so the trigger script is safe to run afterwards.
     */
    private final String _jsCheckIfMobileBackImplemented = "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onMobileBack) { return true } return false";
    private final String _jsTriggerMobileBack = "window.EpicPx.MobileIntegration.onMobileBack()";
    private final String _jsCheckIfMobileCloseImplemented = "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onMobileClose) { return true } return false";
    private final String _jsTriggerMobileClose = "window.EpicPx.MobileIntegration.onMobileClose()";
    private final String _jsCheckIfNavigateAwayImplemented = "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onNavigateAway) { return true } return false";
    private final String _jsTriggerNavigateAway = "window.EpicPx.MobileIntegration.onNavigateAway()";
    /**
     * Older back protocol: looks through jQuery's internal event data for a mobile_back handler on
     * window.
     */
    private final String _jsCheckIfLegacyMobileBackImplemented = "if($._data(window, \"events\") && $._data(window, \"events\")['mobile_back']) {return true;}return false;";
    private final String _jsTriggerLegacyMobileBack = "$afe.jq(window).trigger(\"mobile_back\");";
    /**
     * Returns 1 as soon as a visible previous-step button is found and 0 on any script error, so a
     * missing jQuery reads as absent.
     */
    private final String _jsExistPreviousStep = "try {var n=0;$('.button.previousstep').filter(':visible').each( function() {if($(this).css('display')!=='none') {n=1;return;}});return n;} catch(err) {return 0;}";
    /**
     * Clicks only the first shown previous-step button, because returning false ends the jQuery
     * each loop.
     */
    private final String _jsGoPreviousStep = "try {$('.button.previousstep').filter(':visible').each( function() {if($(this).css('display')==='none') {return;}$(this).click();return false;});} catch(err) {return false;}return true;";
    private final String _jsExistPopup = "return document.getElementsByClassName('Popup').length;";
    /**
     * Clicks every visible lightbox overlay before clicking the first cancel button, and returns
     * false if any step throws.
     */
    private final String _jsClosePopup = "try {$('.lightbox_overlay:visible').each(function(index) {$(this).click();});document.getElementsByClassName('button cancel')[0].click();} catch(err) { return false;}return true;";
    private final String _jsExistCancelWorkflow = "try {var n=0;$('.button.cancelworkflow').filter(':visible').each( function() {if($(this).css('display')!=='none') {n=1;return;}});return n;} catch(err) {return 0;}";
    private final String _jsDoCancelWorkflow = "try {document.getElementsByClassName('button cancelworkflow')[0].click();} catch(err) {return false;}return true;";
    private final String _jsExistContinueLater = "return document.getElementsByClassName('button continuelater').length;";
    private final String _jsDoContinueLater = "try {document.getElementsByClassName('button continuelater')[0].click();} catch(err) {return false;}return true;";
    private final String _jsSetActivity = "try {$$WPUtil.setActivity();} catch(err) {return false;}return true;";
    /**
     * Adds an entry to the page's wallet list only if that list exists, and returns any script
     * error as a string; the caller passes a null callback, so the string is dropped.
     */
    private final String _jsConfirmDigitalWallet = "try {if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: true});}} catch(err) { return String(err); }";
    private final String _jsDisallowDigitalWallet = "try {if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: false});}} catch(err) { return String(err); }";
    /**
     * Yields null when the page lacks IsConnectedToVideoCall or it throws.
     */
    private final String _jsCheckIfConnectedToVideoCall = "try {return window.IsConnectedToVideoCall()} catch(err) { return null }";

    /**
     * @param activity The activity hosting the web view; scripts are run on its UI thread.
     */
    public MyChartJavascriptInterface(@NonNull Activity activity, @NonNull WebView webView,
                                      @NonNull Listener listener) {
        // The fields are final and set once, so one instance stays bound to a single activity and
        // WebView.
        _activity = activity;
        _webView = webView;
        _listener = listener;
    }
    /**
     * Reads evaluateJavascript's JSON-style result as JavaScript truthiness, e.g. "0" for no
     * popups gives false, "2" gives true, and a failed lookup's "null" or "false" gives false.
     */
    private boolean javascriptStringToBoolean(String returnedValue) {
        return returnedValue != null && !returnedValue.equals("false") && !returnedValue.equals("0")
                && !returnedValue.equals("null") && !returnedValue.equals("");
    }
    private void runJavascript(final String jsStr, final ValueCallback<String> cb) {
        _activity.runOnUiThread(() -> {
            // The wrapper lets the scripts use top-level return statements, which would be syntax
            // errors outside a function; the function's return value becomes the evaluated result.
            String jsQueryFormatted = "(function(){" + jsStr + "})();" ;
            // evaluateJavascript must run on the UI thread, hence runOnUiThread; a null callback
            // means the result is ignored.
            _webView.evaluateJavascript(jsQueryFormatted, cb);
        });
    }

    /**
     * Clicks the first cancel-workflow button; pair with checkIfCancelExists, since the script
     * returns false if no such button exists.
     */
    public void cancelWorkflow() {
        runJavascript(_jsDoCancelWorkflow, null);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void checkDigitalWalletSupport() {
        // The support check reports asynchronously, and exactly one of the confirm or disallow
        // scripts is sent back to the page with the result.
        GooglePayUtil.checkGooglePaySupport(_activity, (isGooglePaySupported) -> {
            if (isGooglePaySupported) {
                confirmDigitalWallet();
            }
            else {
                disallowDigitalWallet();
            }
        });
    }

    public void checkIfCancelExists(final ValueCallback<Boolean> cb) {
        ValueCallback<String> valueCallback = returnedValue -> cb.onReceiveValue(javascriptStringToBoolean(returnedValue));
        runJavascript(_jsExistCancelWorkflow, valueCallback);
    }

    public void checkIfConnectedToVideoCall(final ValueCallback<Boolean> cb) {
        // Unlike the other checks, this maps only the exact result "false" to false; any other
        // string, including "null", gives true.
        ValueCallback<String> valueCallback = returnedValue -> cb.onReceiveValue(!returnedValue.equals("false"));
        runJavascript(_jsCheckIfConnectedToVideoCall, valueCallback);
    }

    public void checkIfContinueLaterExists(final ValueCallback<Boolean> cb) {
        ValueCallback<String> valueCallback = returnedValue -> cb.onReceiveValue(javascriptStringToBoolean(returnedValue));
        // The page script returns the count of continue-later buttons, so any count above zero
        // becomes true.
        runJavascript(_jsExistContinueLater, valueCallback);
    }

    /**
     * Legacy version of the mobile back check, used together with tryCallLegacyMobileBack.
     * @param cb A simple callback that will be called with the result of the mobile_back check
     */
    @Deprecated
    public void checkIfLegacyMobileBackImplemented(final ValueCallback<Boolean> cb) {
        ValueCallback<String> valueCallback = returnedValue -> cb.onReceiveValue(javascriptStringToBoolean(returnedValue));
        runJavascript(_jsCheckIfLegacyMobileBackImplemented, valueCallback);
    }

    /**
     * Determines whether the web page can handle the "mobile back" event, i.e. whether tryCallMobileBack
     * can be called or should be ignored.  (checkIfLegacyMobileBackImplemented is a similar method, but used
     * in conjunction with tryCallLegacyMobileBack instead).
     * @param cb A simple callback that will be called with the result of the mobile back check.
     */
    public void checkIfMobileBackImplemented(final ValueCallback<Boolean> cb) {
        ValueCallback<String> valueCallback = returnedValue -> cb.onReceiveValue(javascriptStringToBoolean(returnedValue));
        runJavascript(_jsCheckIfMobileBackImplemented, valueCallback);
    }

    public void checkIfMobileCloseImplemented(final ValueCallback<Boolean> cb) {
        ValueCallback<String> valueCallback = returnedValue -> cb.onReceiveValue(javascriptStringToBoolean(returnedValue));
        runJavascript(_jsCheckIfMobileCloseImplemented, valueCallback);
    }

    public void checkIfNavigateAwayImplemented(final ValueCallback<Boolean> cb) {
        ValueCallback<String> valueCallback = returnedValue -> cb.onReceiveValue(javascriptStringToBoolean(returnedValue));
        runJavascript(_jsCheckIfNavigateAwayImplemented, valueCallback);
    }

    public void checkIfPopupExists(final ValueCallback<Boolean> cb) {
        ValueCallback<String> valueCallback = returnedValue -> cb.onReceiveValue(javascriptStringToBoolean(returnedValue));
        // Counts elements with class Popup regardless of visibility, e.g. one hidden popup still
        // yields true.
        runJavascript(_jsExistPopup, valueCallback);
    }

    public void checkIfPreviousStepExists(final ValueCallback<Boolean> cb) {
        ValueCallback<String> valueCallback = returnedValue -> cb.onReceiveValue(javascriptStringToBoolean(returnedValue));
        runJavascript(_jsExistPreviousStep, valueCallback);
    }

    public void closePopup() {
        runJavascript(_jsClosePopup, null);
    }

    /**
     * Fire-and-forget; normally reached through checkDigitalWalletSupport rather than called
     * directly.
     */
    public void confirmDigitalWallet() {
        runJavascript(_jsConfirmDigitalWallet, null);
    }

    public void continueLater() {
        runJavascript(_jsDoContinueLater, null);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void closeWindow(String message) {
        // Null, empty or whitespace-only messages show no toast, but the close request is still
        // forwarded.
        if (!StringUtils.isNullOrWhiteSpace(message)) {
            Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();
        }
        _listener.onJavascriptRequestsClose();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void closeWindow() {
        // Lets page script call closeWindow with no argument; behaves as a close with no message.
        closeWindow(null);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void disableCloseButton() {
        _listener.disableCloseButton();
    }

    public void disallowDigitalWallet() {
        runJavascript(_jsDisallowDigitalWallet, null);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void displayToast(String message) {
        // Blank or null messages are dropped silently.
        if (!StringUtils.isNullOrWhiteSpace(message)) {
            Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void focusSearchBarInput() {
        _listener.focusSearchBarInput();
    }

    public void getLogoutPath(final ValueCallback<String> cb) {
        // The callback gets evaluateJavascript's raw result, so a path string arrives JSON-quoted,
        // and a failed makeLink arrives as an empty quoted string.
        runJavascript(_jsGetLogoutPath, cb);
    }

    public void goToPreviousStep() {
        // No return value is reported; use checkIfPreviousStepExists first to learn whether a
        // click can happen.
        runJavascript(_jsGoPreviousStep, null);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void launchShareSheet(String sharedText) {
        _listener.launchShareSheet(sharedText);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onEpicPxMobileIntegrationReady() {
        _listener.onEpicPxMobileIntegrationReady();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void reenableCloseButton() {
        _listener.reenableCloseButton();
    }

    public void setActivity() {
        // Calls the page's setActivity utility; failures are swallowed because the result is
        // discarded.
        runJavascript(_jsSetActivity, null);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setSearchBarInputValue(String value) {
        _listener.setSearchBarInputValue(value);
    }

    @SuppressWarnings({"unused", "EmptyMethod"})
    @JavascriptInterface
    public void setWebViewIcon(String iconURL) {
        _listener.setWebViewIcon(iconURL);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setWebViewStateChanged(String isLoading) {
        // The loading state arrives as the string the page passed and is forwarded without being
        // parsed.
        _listener.setWebViewStateChanged(isLoading);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setWebViewTitle(String title) {
        _listener.setWebViewTitle(title);
    }

    /**
     * Legacy version of tryCallMobileBack: triggers the page's mobile_back event.
     */
    @Deprecated
    public void tryCallLegacyMobileBack() {
        // Triggers mobile_back through the page's jQuery wrapper; pair with
        // checkIfLegacyMobileBackImplemented, since the trigger throws in the page if the wrapper
        // is absent.
        runJavascript(_jsTriggerLegacyMobileBack, null);
    }

    /**
     * Calls the page's mobile back handler.
     */
    public void tryCallMobileBack() {
        // Runs without its own existence check, so call checkIfMobileBackImplemented first or the
        // script throws in the page.
        runJavascript(_jsTriggerMobileBack, null);
    }

    /**
     * Calls the page's mobile close handler.
     */
    public void tryCallMobileClose() {
        // Like tryCallMobileBack, this relies on checkIfMobileCloseImplemented having reported
        // true.
        runJavascript(_jsTriggerMobileClose, null);
    }

    /**
     * Calls the page's navigate away handler.
     */
    public void tryCallNavigateAway() {
        // Relies on checkIfNavigateAwayImplemented having confirmed that onNavigateAway exists.
        runJavascript(_jsTriggerNavigateAway, null);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean webViewDownloadEnabled() {
        // Always reports to the page that downloads are enabled, whatever the listener's state.
        return true;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void webViewIsActive() {
        // Page activity is relayed only as an idle-timer reset; no state is kept here.
        _listener.resetIdleTimer();
    }

    /**
     * Implemented by the hosting screen; every method except setWebViewIcon must be provided.
     */
    public interface Listener {
        void disableCloseButton();
        void focusSearchBarInput();
        void launchShareSheet(String sharedText);
        void onEpicPxMobileIntegrationReady();
        void onJavascriptRequestsClose();
        void reenableCloseButton();
        void resetIdleTimer();
        void setSearchBarInputValue(String value);
        /**
         * Default no-op, so listeners without an icon area can leave it out.
         */
        default void setWebViewIcon(String iconURL) {}
        void setWebViewStateChanged(String isLoading);
        void setWebViewTitle(String title);
    }
}
