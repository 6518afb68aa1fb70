/*
 * Customizes the lifecycle and navigation of the embedded Preventive Care web page. The
 * constructor stores the patient context in the manager's argument bundle. After each page load it
 * asks the home page component to invalidate its feed. On every resume after the first it re-runs
 * a page script. When an allowed page load carries mode=scheduling, it turns the URL into a
 * scheduling deep link, passes it to the base class and usually closes the screen. hasResumed is
 * the only per-instance state and separates the first onResume from later ones.
 */
package com.brivitra.patientengagement.preventivecare;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import java.util.HashMap;

/**
 * Extends the MyChartWebViewFragmentManager for integration specifically into the Preventive Care button flow.
 */
public class PreventiveCareWebViewFragmentManager extends MyChartWebViewFragmentManager {

    /**
     * Bundle key under which the patient context parcelable is stored.
     */
    private static final String ARGS_KEY_PATIENT_CONTEXT = "PreventiveCareWebViewFragmentManager.ARGS_KEY_PATIENT_CONTEXT";
    /**
     * False until the first onResume; later resumes see true.
     */
    private boolean hasResumed;

    public PreventiveCareWebViewFragmentManager() {

    }

    public PreventiveCareWebViewFragmentManager(PatientContext patientContext) {
        // getArgs comes from the base class, so the patient context is kept in the manager's
        // argument bundle rather than in a field.
        Bundle args = getArgs();
        args.putParcelable(ARGS_KEY_PATIENT_CONTEXT, patientContext);
        hasResumed = false;
    }

    @Override
    public void onPageFinished(MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);
        // The home page component may not be registered; in that case, or when the fragment has no
        // context, no feed notification is sent.
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        Context context = fragment.getContext();
        if (context != null && homePageComponentAPI != null) {
            homePageComponentAPI.notifyFeedInvalidated(context);
        }
    }

    @Override
    public void onResume(MyChartWebViewFragment fragment) {
        if (hasResumed) {
            // Re-run only on actual resume, not on fragment creation.
            fragment.runJavascript("_ = new Epic.PatientAccess.HealthAdvisories.HealthAdvisoriesController($afe.select(\"#hm-list-activity\"), \"\", true);", null);
        } else {
            // The first call only sets the flag, so the page is not refreshed right after its
            // initial load.
            hasResumed = true;
        }
    }

    @Override
    public boolean shouldOverrideAllowedPageLoad(MyChartWebViewFragment fragment, Uri uri, boolean uriInWhitelist) {
        // The base class decides first; only loads it leaves alone are checked for scheduling.
        if (super.shouldOverrideAllowedPageLoad(fragment, uri, uriInWhitelist)) {
            return true;
        }

        // Only a mode parameter equal to scheduling, in any letter case, is intercepted. For
        // example, ?mode=Scheduling&dept=5 is intercepted and ?dept=5 loads normally.
        if (!"scheduling".equalsIgnoreCase(uri.getQueryParameter("mode"))) {
            return false;
        }

        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        // Without a deep-link component, the page loads in the web view as usual.
        if (deepLinkComponentAPI == null) {
            return false;
        }

        HashMap<String, String> queryParameters = WebUtil.queryParametersAsDictionary(uri);
        // mode is dropped and dontEncryptTopic=1 is added, so ?mode=scheduling&dept=5 yields
        // deep-link parameters dept=5 and dontEncryptTopic=1.
        queryParameters.remove("mode");
        queryParameters.put("dontEncryptTopic", "1");
        IDeepLink deepLink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.SCHEDULING, queryParameters);
        super.onEpicHttpRequest(fragment, deepLink, fragment.getOrganization());

        // Unless the URL has a mobilekeep parameter with any value, the screen closes after the
        // hand-off. True is returned either way, so the web view does not load the URL itself.
        if (uri.getQueryParameter("mobilekeep") == null) {
            super.onMyChartRequestsClose(fragment);
        }
        return true;
    }
}
