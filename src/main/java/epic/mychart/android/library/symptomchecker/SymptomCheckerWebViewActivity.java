/*
 * Hosts the symptom checker web app inside a JavaScript-enabled web view and sends some of its
 * links to native screens. readIntentExtras builds the query parameters, records whether a tree id
 * was passed and starts loading the page. initialize then applies the chosen title. While the page
 * runs, shouldOverrideUrl catches navigation: appointment links open native screens and message
 * links open a deep link. When a tree id was given, a return to the start page closes the
 * activity. Back presses go through dismissPopups, which asks the page about popups and then
 * closes them, steps back in history or logs out.
 */
package epic.mychart.android.library.symptomchecker;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.classes.WPAPIActivity;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.AndroidJsBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SymptomCheckerWebViewActivity extends JavaScriptWebViewActivity {

    /**
     * Set only when the launch intent carries a "treeid" query parameter; shouldOverrideUrl then
     * treats some navigations back to the start page as a reason to close the activity.
     */
    public boolean hasTreeId = false;

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        buttonType = 1;
        title = BaseFeatureType.SYMPTOMCHECKER.getName(this);

        loadingContainer = findViewById(R.id.Loading_Container);

        // The feature flag is always sent first; each matching "treeid" is appended after it.
        ArrayList<Parameter> myParameters = new ArrayList<>();
        myParameters.add(new Parameter("isXorgFeatureAvailable", Boolean.toString(TelemedicineUtil.isXorgFeatureAvailable())));

        if ((getIntent() != null) && getIntent().hasExtra("queryparameters")) {
            List<Parameter> parameters = getIntent().getParcelableArrayListExtra("queryparameters");
            if (parameters != null) {
                for (Parameter parameter : parameters) {
                    // Names are matched case-insensitively, so "TreeId" and "treeid" both count,
                    // and other names are ignored; if several "title" entries appear, the last one
                    // wins.
                    if ("treeid".equalsIgnoreCase(parameter.getName())) {
                        myParameters.add(new Parameter("treeid", parameter.getValue()));
                        hasTreeId = true;
                    } else if ("title".equalsIgnoreCase(parameter.getName())) {
                        title = parameter.getValue();
                    }
                }
            }
        }

        loadUrl("symptomchecker", myParameters, true);
    }

    /**
     * Back navigation never pops the activity directly; it always goes through the popup check, so
     * an open popup is closed first.
     */
    @Override
    public void navigateBack() {
        dismissPopups();
    }

    // Closes any visible popup on the page; without one, navigates back or leaves the web view.
    @Override
    public void dismissPopups() {
        // The listener is installed before the script below runs, so it is in place when the
        // page's Android.findElement call reports back through the bridge.
        webAppBridge.setFindElementListener(new AndroidJsBridge.FindElementListener() {
            @Override
            public void onFound() {
                // Clicks every visible lightbox overlay to dismiss it; if the script throws, the
                // catch asks the native side to close the window instead.
                runJavascript("javascript:(function(){try{$(\".lightbox_overlay:visible\")" +
                        ".each(function(index){$(this).click();});}catch(err){Android.closeWindow();}})()");
            }

            @Override
            public void onNotFound() {
                // WebView methods must be called on the UI thread, so the history check and step
                // are posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView.canGoBack()) {
                            webView.goBack();

                            // Clears the in-progress flag once a history step has been taken, so
                            // the next back press is handled again.
                            backInProgress.set(false);
                        } else {
                            logoutAndFinish();
                        }
                    }
                });
            }
        });
        // Passes the number of elements with class 'Popup' to the bridge; the bridge decides
        // whether onFound or onNotFound is called.
        runJavascript("javascript:(function(){Android.findElement(document.getElementsByClassName('Popup').length);})()");
    }

    @Override
    public void initialize() {
        // Uses the title set in readIntentExtras, which is the feature name unless a "title" query
        // parameter replaced it.
        setTitle(title);
    }

    /**
     * Opens the message details through a deep link handled by DeepLinkManager.
     *
     * @param messageId The message ID for the messageDetails we want to go to
     */
    public void openMessageDetails(String messageId) {
        // The deep link carries two parameters: the message id as given and an "isencrypted" flag
        // that is always "true".
        HashMap<String, String> messageDetailsMap = new HashMap<>();
        messageDetailsMap.put("messageid", messageId);
        messageDetailsMap.put("isencrypted", Boolean.toString(true));
        DeepLinkManager.executeUrl(this, DeepLinkManager.buildDeepLinkUrl(
                "epichttp://",
                DeepLinkFeatureIdentifier.MESSAGE_DETAILS,
                messageDetailsMap));
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // csn is read from the URL as parsed, so its case is kept; the rest of the matching below
        // uses a lowercased copy or case-insensitive comparisons.
        Uri uri = Uri.parse(url);
        final String urlLowercase = uri.toString().toLowerCase(Locale.ROOT);
        String csn = uri.getQueryParameter("csn");
        if (super.shouldOverrideUrl(view, urlLowercase)) {
            return true;
        }

        // The substring checks below run on the lowercased URL, so "VisitsList" matches
        // "visitslist". They are tried in order and the first match wins: a URL containing both
        // "visitdetails" and "echeckin" opens the appointment details screen.
        String modifiedUrl = Uri.parse(urlLowercase).buildUpon().appendQueryParameter("providerbio", "true").build().toString();

        if (modifiedUrl.contains("visitslist")) {
            Intent intent = AppointmentListFragment.buildDefaultLaunchIntent(this);
            startActivity(intent);
            return true;
        } else if (modifiedUrl.contains("visitdetails")) {
            Intent intent = FutureAppointmentFragment.buildIntent(this, csn, true, null, null, null);
            startActivity(intent);
            return true;
        } else if (modifiedUrl.contains("echeckin")) {
            Intent intent = WPAPIActivity.makeIntentForActivity(
                    new WPAPIActivityIdentifier.EcheckIn(csn, true), SymptomCheckerWebViewActivity.this);
            startActivity(intent);
            return true;
        }

        // With a tree id, the "symptomchecker" page, or an inside.asp page without a mode
        // parameter, is not loaded; closeActivity runs instead, and returning true stops the web
        // view from navigating.
        if (this.hasTreeId) {
            if ("symptomchecker".equalsIgnoreCase(uri.getLastPathSegment())) {
                closeActivity();
                return true;
            } else if ("inside.asp".equalsIgnoreCase(uri.getLastPathSegment()) && (uri.getQueryParameter("mode") == null)) {
                closeActivity();
                return true;
            }
        }

        // Open message details in the app when the link points at a message.
        Set<String> parameterNames = uri.getQueryParameterNames();
        // mode is compared case-insensitively; any other mode, or a missing emid, falls through to
        // false so the web view loads the URL itself.
        if (parameterNames.contains("mode")
                && "messages".equals(uri.getQueryParameter("mode").toLowerCase())
                && parameterNames.contains("emid")
                && uri.getQueryParameter("emid") != null) {
            openMessageDetails(uri.getQueryParameter("emid"));
            return true;
        }
        return false;
    }

    @Override
    public void closeActivity() {
        // The page's close handler is run first, and super.closeActivity is called only from its
        // callback, so the page's close logic finishes before the activity goes away; the returned
        // value is ignored.
        webView.evaluateJavascript("$$WPSelfTriageUtil.OnMobileClose()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                SymptomCheckerWebViewActivity.super.closeActivity();
            }
        });
    }
}
