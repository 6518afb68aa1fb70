/*
 * Builds the Upcoming Orders web view fragment and decides whether a patient may open it. The
 * fragment loads the "upcomingorders" page with an optional order filter. It is paired with an
 * UpcomingOrdersWebViewFragmentManager that gets the same patient context.
 */
package com.brivitra.patientengagement.upcomingorders;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IUpcomingOrdersComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import java.util.ArrayList;

/**
 * An instance of {@link IUpcomingOrdersComponentAPI} that loads webview functionality for the Upcoming Orders as well as access checking.
 */
public class UpcomingOrdersComponentAPI implements IUpcomingOrdersComponentAPI {
    @Override
    public MyChartWebViewFragment getUpcomingOrdersWebViewFragment(PatientContext patientContext, Context resourceContext, String orderId) {
        // Stays null when orderId is null, so no parameter list is passed rather than an empty
        // one.
        ArrayList<Parameter> parameters = null;
        if (orderId != null) {
            parameters = new ArrayList<>();
            parameters.add(new Parameter("ordid", orderId));
        }
        // The page title comes from the resourceContext string resource, and no buttons are shown.
        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(patientContext, patientContext, "upcomingorders", parameters),
                new UpcomingOrdersWebViewFragmentManager(patientContext), resourceContext.getString(R.string.wp_upcoming_orders_title),
                MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public ComponentAccessResult hasAccessForUpcomingOrders(PatientContext patientContext) {
        IPEOrganization organization = patientContext.getOrganization();
        IPEPerson patient = patientContext.getPatient();
        // Checks run in order and the first failure wins. A missing organization or patient gives
        // NOT_AUTHENTICATED, then the UPCOMINGORDERS security point is checked, then server
        // support for mobile-optimized web. Example: a patient lacking the security point, on a
        // server without that feature, gets MISSING_SECURITY.
        ComponentAccessResult result = ComponentAccessResult.NOT_AUTHENTICATED;
        if (organization != null && patient != null) {
            if (!patient.hasSecurityPoint("UPCOMINGORDERS")) {
                result = ComponentAccessResult.MISSING_SECURITY;
            } else if (!organization.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)) {
                result = ComponentAccessResult.MISSING_SERVER_UPDATE;
            } else {
                result = ComponentAccessResult.ACCESS_ALLOWED;
            }
        }
        return result;
    }
}
