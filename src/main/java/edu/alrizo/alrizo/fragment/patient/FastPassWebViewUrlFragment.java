/*
 * Loads an appointment offers page in the data tile WebView and watches its navigation for a
 * scheduled marker in the URL. loadUrl installs a WebViewClient whose two shouldOverrideUrlLoading
 * versions keep every navigation inside the WebView. When a URL contains &scheduled=1, they set
 * RESULT_OK and then either finish the activity or call onAppointmentScheduled, depending on
 * shouldFinishActivity. The inherited isLoadingFinished and isRedirect flags are updated across
 * the callbacks, so webViewFinishedLoading fires only for a page that finished without a redirect
 * in between.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.alrizo.utility.appointments.AppointmentManagerFlags;

public class FastPassWebViewUrlFragment extends DataTileFragment {
    @Override
    public String getTypeTag() {
        // Combines a fixed prefix with the patient id, for example id 123 gives FastPass,123; this
        // requires a current patient.
        return String.format("FastPass,%s", getCurrentPatient().getId());
    }

    @Override
    public int getErrorInformationImage() {
        return R.drawable.alrizo_universal_patient_icon_requestappt;
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_patient_appointment_offers);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void loadUrl(String urlAsString) {
        super.loadUrl(urlAsString);

        // Called on every load, before the custom client and settings are applied.
        AppointmentManagerFlags.scheduleRefresh();

        dataTileWebView.getSettings().setAllowFileAccess(true);
        // set the web view to report back user interaction before finishing the activity
        dataTileWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A navigation that starts before the previous page finished counts as a redirect,
                // so the next onPageFinished is not treated as the final one.
                if (!isLoadingFinished) {
                    isRedirect = true;
                }

                isLoadingFinished = false;

                String application = "&scheduled=1";
                // The check runs on the lowercased URL, so &Scheduled=1 also matches; returning
                // true stops the page from loading.
                if (request.getUrl().toString().toLowerCase().contains(application)) {
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                        if (isFinishRequested()) {
                            getActivity().finish();
                        } else {
                            onAppointmentScheduled();
                        }

                    }
                    return true;
                } else {
                    // Any other URL is loaded explicitly into this WebView and the method returns
                    // true, so links never open in an outside browser.
                    String url = request.getUrl().toString();

                    // must do this before we make the load call
                    InstrumentationCallbacks.loadUrlCalled(view);
                    view.loadUrl(url);
                    return true;
                }
            }

            // Older callback with the same logic, except that it uses shouldFinishOnSchedule; both
            // helpers return shouldFinishActivity, so the two versions behave the same.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!isLoadingFinished) {
                    isRedirect = true;
                }

                isLoadingFinished = false;

                String application = "&scheduled=1";
                if (url.toLowerCase().contains(application)) {
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                        if (shouldFinishOnSchedule()) {
                            getActivity().finish();
                        } else {
                            onAppointmentScheduled();
                        }
                    }
                    return true;
                } else {
                    // must do this before we make the load call
                    InstrumentationCallbacks.loadUrlCalled(view);
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                InstrumentationCallbacks.onPageFinishedCalled(this, view, url);
                super.onPageFinished(view, url);

                // Example: page A starts and redirects to B before finishing, which sets
                // isRedirect. If A's onPageFinished then arrives, it only clears isRedirect; B's
                // onPageFinished later sets isLoadingFinished and calls webViewFinishedLoading.
                if (!isRedirect) {
                    isLoadingFinished = true;
                }

                if (isLoadingFinished && !isRedirect) {
                    webViewFinishedLoading();
                } else {
                    isRedirect = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Each page start clears the finished flag and calls webViewLoading.
                isLoadingFinished = false;

                webViewLoading();
            }
        });

        WebSettings settings = dataTileWebView.getSettings();

        // add support for zooming for larger web view
        settings.setDisplayZoomControls(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // Overview mode with a wide viewport fits wide pages to the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        //WebView#getSettings().setJavascript() can access to script code
        settings.setJavaScriptEnabled(true);

        // must do this before we make the loadData call
        InstrumentationCallbacks.loadUrlCalled(dataTileWebView);
        dataTileWebView.loadUrl(urlAsString);
    }

    @Override
    public String getTitle() {
        return getStringResource(R.string.fragment_fast_pass_title);
    }

    // nothing further happens here when the activity stays open after scheduling
    public final void onAppointmentScheduled() {}

    /**
     * Both this method and isFinishRequested read the inherited shouldFinishActivity flag; each is
     * protected, so a subclass can override one of them.
     */
    protected boolean shouldFinishOnSchedule() {
        return shouldFinishActivity;
    }

    protected boolean isFinishRequested() {
        return shouldFinishActivity;
    }

    @Override
    public void onBackPressed() {
        // The back press is not passed on; instead the close dialog asks the user to confirm.
        showCloseDialog();
    }

    @Override
    public String getDataTileMode() {
        return "appointments";
    }
}
