/*
 * Decides whether a patient may use the continuing care feature and builds the web-view fragments
 * that show it. Both access overloads take the organization and patient out of their context and
 * pass them to one private check, so the access rules live in one place. Each fragment builder
 * wraps the encounter context and a storyboard name in MyChartWebArgs. It then pairs them with a
 * manager that follows the fragment's lifecycle: a ContinuingCareFragmentManager holding the
 * encounter for the main screen, or a plain ContinuingCareOpenListManager for the open list. Both
 * fragments use the FINISH_LATER button style.
 */
package com.brivitra.patientengagement.continuingcare;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of IContinuingCareComponentAPI.
 */
public class ContinuingCareComponentAPI implements IContinuingCareComponentAPI {
    @Override
    public ComponentAccessResult hasAccessForContinuingCare(EncounterContext encounterContext) {
        IPEOrganization org = encounterContext.getOrganization();
        IPEPatient patient = encounterContext.getPatient();

        return hasContinuingCareAccess(patient, org);
    }

    @Override
    public ComponentAccessResult hasAccessForContinuingCare(PatientContext patientContext) {
        IPEOrganization org = patientContext.getOrganization();
        IPEPatient patient = patientContext.getPatient();

        return hasContinuingCareAccess(patient, org);
    }

    /**
     * The order of the checks matters. A missing organization or patient returns NOT_AUTHENTICATED
     * before any security point is read, so hasSecurityPoint is never called on a null patient. A
     * patient with the DENYCONTINUINGCARE point gets MISSING_SECURITY, and any other patient gets
     * ACCESS_ALLOWED.
     */
    private ComponentAccessResult hasContinuingCareAccess(IPEPatient patient, IPEOrganization org) {
        if (org == null || patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (patient.hasSecurityPoint("DENYCONTINUINGCARE")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getContinuingCareFragment(EncounterContext encounterContext, Context context, String title) {
        // storyboardToUse is always "continuingcare" here. The encounter context fills all three
        // context slots of MyChartWebArgs, and null goes in the slot where getOpenListFragment
        // passes its parameter list.
        final String ORIGINAL_STORYBOARD = "continuingcare";
        String storyboardToUse = ORIGINAL_STORYBOARD;
        ContinuingCareFragmentManager continuingCareFragmentManager = ContinuingCareFragmentManager.create(encounterContext);
        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(encounterContext, encounterContext, encounterContext, storyboardToUse, null),
                continuingCareFragmentManager, title, MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public Fragment getOpenListFragment(EncounterContext context, Context appContext, String epicHttp) {
        // The epicHttp value reaches the "handleepichttp" storyboard as a single parameter named
        // "epichttp". The title comes from a string resource, not from a caller argument. The
        // ContinuingCareOpenListManager is built with new, not create, so it never gets an
        // encounter context to load a tutorial or clear the feature badge with.
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("epichttp", epicHttp));
        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(context, context, context, "handleepichttp", parameters),
                new ContinuingCareOpenListManager(), appContext.getString(R.string.wp_continuingcare_activity_title), MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }
}
