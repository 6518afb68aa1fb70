/*
 * Shows the patient's immunization details in a web view. It gives the base data tile screen a
 * mode, a submode parameter, a title and a type tag, then takes over its page loading. loadUrl
 * installs a WebViewClient that sends links WebUtil flags against the starting URL to another app
 * and loads other links in place. The client uses the isLoadingFinished and isRedirect flags so
 * that webViewFinishedLoading fires once per navigation rather than on each redirect hop. Back and
 * the close action both finish the hosting activity.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.alrizo.patient.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImmunizationsInEpicFragment extends DataTileFragment
{


    public static final String TAG = "ImmunizationsInEpicFragment";


    @Override
    public String getDataTileMode()
    {
        return "showrep";
    }

    @Override
    public int getErrorInformationImage()
    {
        return R.drawable.alrizo_universal_patient_icon_requestappt;
    }


    @Override
    public Map<String, String> getParameters()
    {
        Map<String, String> parameters = new HashMap<>();
        // The only parameter; the map is built anew on each call.
        parameters.put("submode", "immdetails");
        return parameters;
    }


    @Override
    public String getTitle()
    {
        return getStringResource(R.string.fragment_immunizations_title);
    }


    @Override
    public String getTypeTag()
    {
        // The tag is Immunizations, a comma, then the current patient's id: for id 42 it is
        // Immunizations,42.
        return String.format("Immunizations,%s", getCurrentPatient().getId());
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void loadUrl(String url)
    {
        super.loadUrl(url);
        // File access is turned off after the base class's loadUrl has run.
        dataTileWebView.getSettings().setAllowFileAccess(false);
        // Only the portal's pages (the host of the page this screen was given) load in this web view.
        final List<String> allowedHosts = Collections.singletonList(url);
        // This client replaces the web view's previous one, so all navigation from here on goes
        // through the callbacks below.
        dataTileWebView.setWebViewClient(new WebViewClient()
        {


            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                // Another site's link opens in another app.
                if (WebUtil.applicationShouldHandleUrlWithAllowedHosts(request.getUrl().toString(), allowedHosts))
                {
                    startExternalActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                    return true;
                }

                // A navigation that starts before the current page has finished counts as a
                // redirect, and onPageFinished uses the flag to skip the intermediate page.
                if (!ImmunizationsInEpicFragment.this.isLoadingFinished)
                {
                    isRedirect = true;
                }

                ImmunizationsInEpicFragment.this.isLoadingFinished = false;
                String toOpen = request.getUrl().toString();
                // The portal's links are loaded in this web view.
                InstrumentationCallbacks.loadUrlCalled(view);
                view.loadUrl(toOpen);
                // Returning true tells the web view this code has handled the navigation itself.
                return true;
            }


            // Older callback that takes a plain string URL and follows the same rules as the
            // request-based one above.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts))
                {
                    startExternalActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }

                if (!ImmunizationsInEpicFragment.this.isLoadingFinished)
                {
                    isRedirect = true;
                }

                ImmunizationsInEpicFragment.this.isLoadingFinished = false;
                InstrumentationCallbacks.loadUrlCalled(view);
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url)
            {
                InstrumentationCallbacks.onPageFinishedCalled(this, view, url);
                super.onPageFinished(view, url);

                // Trace: page A starts and redirects to B before finishing, so isRedirect is set;
                // A's finish leaves isLoadingFinished false and clears isRedirect; B's finish,
                // with isRedirect false, marks loading finished and calls webViewFinishedLoading
                // once.
                if (!isRedirect)
                {
                    ImmunizationsInEpicFragment.this.isLoadingFinished = true;
                }

                if (ImmunizationsInEpicFragment.this.isLoadingFinished && !isRedirect)
                {
                    webViewFinishedLoading();
                }
                else
                {
                    isRedirect = false;
                }
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // Each page start clears the finished flag and shows the loading state.
                ImmunizationsInEpicFragment.this.isLoadingFinished = false;

                webViewLoading();
            }
        });
        // Overview mode and a wide viewport fit a full-width page to the screen, with pinch and
        // on-screen zoom; JavaScript is on, as the lint suppression above acknowledges.
        WebSettings settings = dataTileWebView.getSettings();
        settings.setDisplayZoomControls(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        // The instrumentation hook is called before each loadUrl in this class.
        InstrumentationCallbacks.loadUrlCalled(dataTileWebView);
        dataTileWebView.loadUrl(url);
    }


    @Override
    public void onBackPressed()
    {
        // Back finishes the hosting activity outright instead of stepping back through web pages;
        // nothing happens when the fragment is detached.
        if (getActivity() != null)
        {
            getActivity().finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Close finishes the activity and consumes the event; other items go to the base class.
        if (id == R.id.action_close)
        {
            if (getActivity() != null)
            {
                getActivity().finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
