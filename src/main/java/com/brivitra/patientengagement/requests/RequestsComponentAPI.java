/*
 * Builds the bedside requests screen as a web view fragment for the current encounter, and decides
 * whether the patient may open it. getRequestsFragment returns null when no encounter is active;
 * otherwise it passes the encounter's two identifiers as parameters, the "requests" activity name
 * and a RequestsWebViewFragmentManager that carries the same encounter context.
 * hasAccessForRequests checks sign-in state before the deny security point, so a missing
 * organization or patient reports NOT_AUTHENTICATED even when a deny would also apply.
 */
package com.brivitra.patientengagement.requests;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IRequestsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;

import java.util.ArrayList;

public class RequestsComponentAPI implements IRequestsComponentAPI {

    @Override
    public Fragment getRequestsFragment(@NonNull EncounterContext encounterContext, @Nullable Context context, @Nullable String baseUrl) {
        IPEEncounter encounter = encounterContext.getEncounter();
        // With no encounter there is nothing to show, so callers must handle a null fragment.
        if (encounter == null) {
            return null;
        }

        ArrayList<Parameter> params = new ArrayList<>();
        // Parameter names are lowercased before being sent, so "NowEncounterCSN" goes out as
        // "nowencountercsn".
        params.add(new Parameter("NowEncounterCSN".toLowerCase(), encounter.getIdentifier()));
        params.add(new Parameter("NowEncounterUCI".toLowerCase(), encounter.getUniversalIdentifier()));

        // The one encounter context fills all three context arguments of the web args, and the
        // same context is stored in the manager so its tutorial can load later.
        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(encounterContext, encounterContext, encounterContext, "requests", params), RequestsWebViewFragmentManager.create(encounterContext), baseUrl, MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public ComponentAccessResult hasAccessForRequests(@NonNull EncounterContext encounterContext) {
        IPEOrganization org = encounterContext.getOrganization();
        IPEPerson patient = encounterContext.getPatient();

        if (org == null || patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // A patient holding DENYBEDSIDEREQUESTS is refused with MISSING_SECURITY; this is reached
        // only once both organization and patient exist.
        if (patient.hasSecurityPoint("DENYBEDSIDEREQUESTS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
