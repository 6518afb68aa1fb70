/*
 * Entry point that other modules use to reach questionnaires. It answers access checks and builds
 * web fragments or web arguments for the questionnaire workflows. Access checks go in a fixed
 * order: a missing organization or patient, then missing security points, then the server lacking
 * the mobile-optimized web feature. Fragment builders choose the workflow name, parameters, title,
 * button style and the manager that handles the fragment's lifecycle.
 */
package com.brivitra.patientengagement.questionnaires;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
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
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;

public class QuestionnairesComponentAPI implements IQuestionnairesComponentAPI {

    /**
     * Inpatient access needs the deny-bedside point to be absent. When the organization has the
     * newer bedside security feature, it also needs the general questionnaire point. Outpatient
     * access needs either the general or the history point. For example, an inpatient without the
     * deny point or the general point passes unless that feature is on.
     */
    private ComponentAccessResult checkQuestionnaireAccess(PatientContext patientContext, boolean isInpatient) {
        IPEOrganization organization = patientContext.getOrganization();
        IPEPerson person = patientContext.getPatient();

        if (organization == null || person == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        boolean hasSecurity = false;
        if (isInpatient) {
            boolean hasDenyBedSideGeneralQuestionnaires = person.hasSecurityPoint("DENYBEDSIDEGENERALQUESTIONNAIRES");
            hasSecurity = !hasDenyBedSideGeneralQuestionnaires;
            if (organization.isFeatureAvailable(SupportedFeature.NEW_BDSD_QNR_SECURITY)) {
                hasSecurity = !hasDenyBedSideGeneralQuestionnaires && person.hasSecurityPoint("GENERALQUESTIONNAIRE");
            }
        } else {
            hasSecurity = person.hasSecurityPoint("GENERALQUESTIONNAIRE") || person.hasSecurityPoint("HISTORYQUESTIONNAIRE");
        }

        if (!hasSecurity) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if (!organization.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    private MyChartWebArgs buildWebArgs(PatientContext patientContext, ArrayList<Parameter> parameters, String workflow) {
        return new MyChartWebArgs(patientContext, patientContext, workflow, parameters);
    }

    /**
     * Same order as checkQuestionnaireAccess, but it needs only the one given security point.
     * MISSING_SECURITY therefore takes priority over MISSING_SERVER_UPDATE.
     */
    private ComponentAccessResult checkSecurityAndFeature(PatientContext patientContext, String securityPoint) {
        IPEOrganization organization = patientContext.getOrganization();
        IPEPerson person = patientContext.getPatient();

        if (organization == null || person == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!person.hasSecurityPoint(securityPoint)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if (!organization.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Prefers the organization's custom questionnaires string from the globally provided context.
     * It falls back to the module's title resource when that string is null, empty or whitespace.
     */
    private String getQuestionnaireTitle(Context context) {
        String questionnaireTitle = "";
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            questionnaireTitle = ContextProvider.get().getContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.QUESTIONNAIRES);
        }
        if (StringUtils.isNullOrWhiteSpace(questionnaireTitle)) {
            questionnaireTitle = context.getResources().getString(R.string.wp_questionnaires_activity_title);
        }
        return questionnaireTitle;
    }

    /**
     * FINISH_LATER is the default both when there is no organization and when the organization
     * lacks the decluttered-buttons feature. CLOSE is used only when that feature is on.
     */
    private MyChartWebViewFragment.ButtonStyle getButtonStyle(UserContext userContext) {
        if (userContext.getOrganization() == null) {
            return MyChartWebViewFragment.ButtonStyle.FINISH_LATER;
        }
        return userContext.getOrganization().isFeatureAvailable(SupportedFeature.DECLUTTERED_QNR_NAVIGATION_BUTTONS) ?
                MyChartWebViewFragment.ButtonStyle.CLOSE :
                MyChartWebViewFragment.ButtonStyle.FINISH_LATER;
    }

    /**
     * Returns null when the encounter has nothing loaded. Otherwise it passes the encounter's two
     * identifiers as lower-cased parameter names. It stores the encounter in the manager's
     * arguments so the manager can load the tutorial, fetch the title and invalidate the encounter
     * badge later.
     */
    @Override
    public Fragment getInpatientQuestionnairesFragment(EncounterContext encounter, Context context, String title) {
        IPEEncounter pEEncounter = encounter.getEncounter();

        if (pEEncounter == null) {
            return null;
        }

        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("NowEncounterCSN".toLowerCase(), pEEncounter.getIdentifier()));
        parameters.add(new Parameter("NowEncounterUCI".toLowerCase(), pEEncounter.getUniversalIdentifier()));

        MyChartWebArgs webArgs = new MyChartWebArgs(encounter, encounter, encounter, "Questionnaires", parameters);
        QuestionnairesWebViewFragmentManager qManager = new QuestionnairesWebViewFragmentManager();
        qManager.storeEncounterContext(encounter);
        return MyChartWebViewFragment.newInstance(webArgs, qManager, title, getButtonStyle(encounter));

    }

    /**
     * No parameters and no stored encounter are used, so the manager skips the tutorial, the title
     * lookup and the badge invalidation here.
     */
    @Override
    public Fragment getPatientQuestionnairesFragment(PatientContext patientContext, Context context) {
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "Questionnaires", null);
        return MyChartWebViewFragment.newInstance(webArgs, new QuestionnairesWebViewFragmentManager(), getQuestionnaireTitle(context), getButtonStyle(patientContext));
    }

    /**
     * Passes the given value through the handleepichttp workflow. It uses the answer manager, so
     * closing the fragment sends the questionnaires-complete broadcast.
     */
    @Override
    public Fragment getStartQuestionnaireFragment(PatientContext patientContext, Context context, String epicHttpValue) {
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("epichttp", epicHttpValue));
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "handleepichttp", parameters);
        return MyChartWebViewFragment.newInstance(webArgs, new QuestionnairesAnswerWebViewFragmentManager(), getQuestionnaireTitle(context), getButtonStyle(patientContext), true);
    }

    @Override
    public MyChartWebArgs getWebArgsForGeneralQuestionnaire(PatientContext patientContext, ArrayList<Parameter> parameters) {
        return buildWebArgs(patientContext, parameters, "questionnaire");
    }

    @Override
    public MyChartWebArgs getWebArgsForHistoryQuestionnaire(PatientContext patientContext, ArrayList<Parameter> parameters) {
        return buildWebArgs(patientContext, parameters, "historyquestionnaire");
    }

    /**
     * The questionnaire id does not affect the result.
     */
    @Override
    public ComponentAccessResult hasAccessForGeneralQuestionnaire(PatientContext patientContext, String questionnaireId) {
        // Every questionnaire id, "20" included, goes through the same authentication, security and
        // feature checks.
        return checkSecurityAndFeature(patientContext, "GENERALQUESTIONNAIRE");
    }

    @Override
    public ComponentAccessResult hasAccessForHistoryQuestionnaire(PatientContext patientContext) {
        return checkSecurityAndFeature(patientContext, "HISTORYQUESTIONNAIRE");
    }
    @Override
    public ComponentAccessResult hasAccessForInpatientQuestionnaires(EncounterContext context) {
        return checkQuestionnaireAccess(context, true);
    }
    @Override
    public ComponentAccessResult hasAccessForPatientQuestionnaires(PatientContext context) { 
        return checkQuestionnaireAccess(context, false);
    }
}
