/*
 * Builds the Preventive Care web screen and decides whether a patient may open it.
 * getPreventiveCareFragment wraps the patient context in web arguments for the "preventivecare"
 * page. It attaches a PreventiveCareWebViewFragmentManager that handles page events and titles the
 * screen through getPreventiveCareTitle. hasAccessForPreventiveCare works apart from that path and
 * checks only the passed patient context.
 */
package com.brivitra.patientengagement.preventivecare;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IPreventiveCareComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * PreventiveCareComponentAPI provides the Preventive Care component implementation of the IPreventiveCareComponentAPI
 * interface.
 */
public class PreventiveCareComponentAPI implements IPreventiveCareComponentAPI {
    //region Private Helpers

    /**
     * Get the Preventive Care Title from the OrganizationCustomString if exists, otherwise uses the resource string
     */
    private String getPreventiveCareTitle(Context context) {
        // Starts empty so that the resource fallback below applies when there is no session
        // context or organization.
        String title = "";
        // Reads the organization from the global ContextProvider session, not from the patient
        // context given to getPreventiveCareFragment; the two null checks guard the chained calls.
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            title = ContextProvider.get().getContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.PREVENTIVE_CARE);
        }
        // A null, empty or whitespace-only custom string counts as missing, so an organization
        // that leaves it blank still gets the resource title.
        if (StringUtils.isNullOrWhiteSpace(title)) {
            title = context.getResources().getString(R.string.wp_preventivecare_activity_title);
        }
        return title;
    }

    //endregion

    @Override
    public MyChartWebViewFragment getPreventiveCareFragment(PatientContext patientContext, Context context) {
        // The same patient context fills both context arguments of the web args, and the last
        // argument is null.
        MyChartWebArgs args = new MyChartWebArgs(patientContext, patientContext, "preventivecare", null);
        PreventiveCareWebViewFragmentManager preventiveCareWebViewFragmentManager = new PreventiveCareWebViewFragmentManager(patientContext);
        // The screen gets a close button, and the manager created above receives the fragment's
        // page callbacks.
        return MyChartWebViewFragment.newInstance(args, preventiveCareWebViewFragmentManager, getPreventiveCareTitle(context), MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public ComponentAccessResult hasAccessForPreventiveCare(PatientContext patientContext) {
        IPEOrganization organization = patientContext.getOrganization();
        IPEPerson patient = patientContext.getPatient();

        // A missing organization or patient is reported as not authenticated before any permission
        // is checked.
        if (organization == null || patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Security comes before server capability. A patient without HEALTHREMINDERS gets
        // MISSING_SECURITY whatever the server supports. One with it gets MISSING_SERVER_UPDATE
        // only when the mobile-optimized web feature is unavailable.
        if (patient.hasSecurityPoint("HEALTHREMINDERS")) {
            if (organization.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)) {
                return ComponentAccessResult.ACCESS_ALLOWED;
            }
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.MISSING_SECURITY;
    }
}
