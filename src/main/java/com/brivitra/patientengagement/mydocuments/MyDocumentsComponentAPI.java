/*
 * Builds web-view fragments that show the document center page, and decides whether the current
 * patient may open it. Both builders pair a MyChartWebArgs with a
 * MyDocumentsWebViewFragmentManager that carries the contexts in its arguments for later lifecycle
 * callbacks. The inpatient builder adds encounter identifiers as page parameters and picks an
 * admission page for pre-admission encounters, while the patient builder uses a title from the
 * organization's custom string or a resource fallback.
 */
package com.brivitra.patientengagement.mydocuments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;

import java.util.ArrayList;

/**
 * Public API specification for the MyDocuments component.  Allows for launching MyDocuments that
 * are displayed in a WebView.
 */
public class MyDocumentsComponentAPI implements IMyDocumentsComponentAPI {

    /**
     * Uses the organization's custom MyDocuments string unless it is null or whitespace; with no
     * organization context, or a blank custom string, the app's own title resource is used
     * instead.
     */
    private String getMyDocumentsTitle(Context context) {
      String orgTitle = "";
      if (ContextProvider.get().getContext() != null &&
          ContextProvider.get().getContext().getOrganization() != null) {
        orgTitle =
            ContextProvider.get().getContext().getOrganization().getCustomString(context,
                IPEOrganization.OrganizationCustomString.MyDocuments);
      }
      if (StringUtils.isNullOrWhiteSpace(orgTitle)) {
        orgTitle = context.getResources().getString(R.string.wp_mydocuments_activity_title);
      }
    return orgTitle;
  }

    /**
     * Returns null when the encounter context holds no encounter, so callers must handle a missing
     * fragment; otherwise the title is visitName and no close button is shown.
     */
    @Override public Fragment getInpatientMyDocumentsFragment(EncounterContext encounterContext, Context context,
            String visitName, boolean fromPreadmissionEncounter) {
        IPEEncounter encounter = encounterContext.getEncounter();
        if(encounter == null) {
            return null;
        }

        ArrayList<Parameter> parameters = new ArrayList<>();
        // The encounter's identifier and universal identifier are sent to the page as
        // NowEncounterCSN and NowEncounterUCI.
        parameters.add(new Parameter("NowEncounterCSN", encounter.getIdentifier()));
        parameters.add(new Parameter("NowEncounterUCI", encounter.getUniversalIdentifier()));
        // A pre-admission encounter opens "documentcenteradmission"; any other opens
        // "documentcenter".
        String inpatientMyDocumentsPage = fromPreadmissionEncounter ? "documentcenteradmission" : "documentcenter";
        // The encounter context fills all three context arguments, and is also stored under both
        // the encounter and patient keys, so the manager finds the same object for either lookup.
        MyChartWebArgs webArgs = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, inpatientMyDocumentsPage, parameters);
        MyDocumentsWebViewFragmentManager webviewFragmentInterface = new MyDocumentsWebViewFragmentManager();
        webviewFragmentInterface.storeEncounterContext(encounterContext);
        webviewFragmentInterface.storePatientContext(encounterContext);
        return MyChartWebViewFragment.newInstance(webArgs, webviewFragmentInterface, visitName,
          MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public Fragment getMyDocumentsFragment(PatientContext patientContext, Context context) {

        // Only the patient context is stored and no page parameters are passed, so the manager's
        // encounter-only steps (tutorial, consent badge) do not run for this fragment.
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "documentcenter", null);
        MyDocumentsWebViewFragmentManager webviewFragmentInterface = new MyDocumentsWebViewFragmentManager();
        webviewFragmentInterface.storePatientContext(patientContext);

        return MyChartWebViewFragment.newInstance(webArgs, webviewFragmentInterface, getMyDocumentsTitle(context), MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

  /**
   * Checks run in order: a missing organization or patient gives NOT_AUTHENTICATED, then an
   * unavailable server feature gives MISSING_SERVER_UPDATE, then a missing "MYDOCUMENTS" security
   * point gives MISSING_SECURITY; a patient lacking both the feature and the security point
   * therefore gets MISSING_SERVER_UPDATE.
   */
  @Override public ComponentAccessResult hasAccessForMyDocuments(PatientContext patientContext) {
    IPEOrganization iorg = patientContext.getOrganization();
    IPEPerson patient = patientContext.getPatient();
    if (iorg != null && patient != null) {
      if (!iorg.isFeatureAvailable(SupportedFeature.MO_MY_DOCUMENTS)) {
        return ComponentAccessResult.MISSING_SERVER_UPDATE;
      }
      if (!patient.hasSecurityPoint("MYDOCUMENTS")) {
        return ComponentAccessResult.MISSING_SECURITY;
      }
      return ComponentAccessResult.ACCESS_ALLOWED;
    }
    return ComponentAccessResult.NOT_AUTHENTICATED;
  }
}
