/*
 * Handles page events for the Upcoming Orders web view on top of MyChartWebViewFragmentManager.
 * Each finished page load tells the home page component to refresh its feed. Links whose mode
 * query is "tickets" are turned into a scheduling deep link instead of loading in the web view.
 */
package com.brivitra.patientengagement.upcomingorders;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;

public class UpcomingOrdersWebViewFragmentManager extends MyChartWebViewFragmentManager {
    public UpcomingOrdersWebViewFragmentManager() {
        super();
    }

    /**
     * Stores the patient context in the inherited argument bundle that getArgs returns; the no-arg
     * constructor leaves it out.
     */
    public UpcomingOrdersWebViewFragmentManager(PatientContext patientContext) {
        this();
        getArgs().putParcelable("UpcomingOrdersWebViewFragmentManager.ARGS_KEY_PATIENT_CONTEXT", patientContext);
    }

    @Override
    public void onPageFinished(MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);
        // notify Home that its feed should be refreshed
        final IHomePageComponentAPI homepageComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage,
                IHomePageComponentAPI.class);
        final Context context = fragment.getContext();
        // getContext is null while the fragment is not attached, and the home component may not be
        // registered; either case skips the refresh.
        if (context != null && homepageComponent != null) {
            homepageComponent.notifyFeedInvalidated(context);
        }
    }

    @Override
    public boolean shouldOverrideAllowedPageLoad(MyChartWebViewFragment fragment, Uri uri,
                                                 boolean canGoBackAfterOverride) {
        // The base class decides first; only loads it does not override reach the ticket check.
        if (super.shouldOverrideAllowedPageLoad(fragment, uri, canGoBackAfterOverride)) {
            return true;
        }
        String mode = uri.getQueryParameter("mode");
        // The mode match ignores case. Example: mode=Tickets&tktId=42 builds workflow=ticket and
        // tktId=42, plus h2g_org_id when the fragment's organization has a non-blank ID.
        if (!StringUtils.isNullOrWhiteSpace(mode) && mode.equalsIgnoreCase("tickets")) {
            final IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkComponentAPI != null) {
                HashMap<String, String> ticketParams = new HashMap<>();
                ticketParams.put("workflow", "ticket");
                // getQueryParameter returns null when tktId is absent, so the map may hold a null
                // value.
                ticketParams.put("tktId", uri.getQueryParameter("tktId"));
                if (fragment.getOrganization() != null && !StringUtils.isNullOrWhiteSpace(fragment.getOrganization().getOrganizationID())) {
                    ticketParams.put("h2g_org_id", fragment.getOrganization().getOrganizationID());
                }
                IDeepLink deepLinkUri = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.SCHEDULING, ticketParams);
                deepLinkComponentAPI.execute(fragment.getContext(), deepLinkUri);
                // True tells the caller the load was handled here. Without a deep link component
                // the method falls through and returns false.
                return true;
            }

        }
        return false;
    }
}
