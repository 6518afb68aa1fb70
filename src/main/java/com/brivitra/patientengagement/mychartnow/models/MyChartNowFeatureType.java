/*
 * Maps each server activity descriptor to a constant that carries its name string, its icon and
 * its alert types. Each constant decides access and launch by looking up a component API through
 * ComponentAPIProvider. Gson reads the constants by their SerializedName, while enumFromActivity
 * matches the same descriptor ignoring case. hasSecurityForEncounter and hasSecurityForPatient
 * compare encounterAccess or patientAccess with ACCESS_ALLOWED. The base versions of those checks
 * return null, so a constant that overrides neither is never allowed. OnboardingVideo and Custom
 * replace the encounter check with a plain non-null test.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.alerts.IPEAlert.PEAlertType;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentAPI;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI;
import com.brivitra.patientengagement.core.component.IWorkflowStepComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The activities that MyChart Now offers during an encounter. The server names each one by its
 * activity descriptor (for example "WB_PROBLEMS"); each type knows its component, whether the
 * patient may use it, and the fragment that opens it.
 */
public enum MyChartNowFeatureType {
    /**
     * Each SerializedName matches the descriptor passed to the constructor, so Gson parsing and
     * enumFromActivity agree on the name.
     */
    @SerializedName("WB_PROBLEMS")
    Problems("WB_PROBLEMS", R.string.wp_now_activity_name_problems, R.drawable.wp_now_icon_problems) {
        @Override
        public boolean isButtonPlus() {
            // Problems is the only constant that returns true here.
            return true;
        }

        @Override
        ComponentAccessResult encounterAccess(EncounterContext encounterContext) {
            // Every access and launch method looks up the API afresh. When the lookup returns
            // null, the access check yields null, which counts as not allowed, and
            // getLaunchFragment returns null, meaning no screen.
            IProblemListComponentAPI api = api(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            return api == null ? null : api.hasAccessForEncounterSpecificProblemList(encounterContext);
        }

        @Override
        ComponentAccessResult patientAccess(PatientContext patientContext) {
            IProblemListComponentAPI api = api(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            // Patient-wide access uses the outpatient problem list, so this activity can also be
            // offered outside the encounter.
            return api == null ? null : api.hasAccessForOutpatientProblemList(patientContext);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String title) {
            IProblemListComponentAPI api = api(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            return api == null ? null : api.getProblemListParentFragment(encounterContext, title);
        }
    },
    /**
     * AfterVisitSummary has no patientAccess override, so hasSecurityForPatient is always false
     * for it.
     */
    @SerializedName("WB_AVS")
    AfterVisitSummary("WB_AVS", R.string.wp_now_activity_name_after_visit_summary, R.drawable.wp_now_icon_after_visit_summary) {
        @Override
        ComponentAccessResult encounterAccess(EncounterContext encounterContext) {
            IVisitsComponentAPI api = api(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
            return api == null ? null : api.hasAccessForAfterVisitSummary(encounterContext);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String title) {
            IVisitsComponentAPI api = api(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
            // The visits API receives the encounter, the literal true and the title exactly as
            // given.
            return api == null ? null : api.getBedsideAfterVisitSummaryFragment(encounterContext, true, title);
        }
    },
    /**
     * Results is the only constant constructed with alert types, and it passes two. Both count on
     * the patient-wide badge, while the override below narrows the encounter badge to the
     * inpatient lab type.
     */
    @SerializedName("WB_RESULTS")
    Results("WB_RESULTS", R.string.wp_now_activity_name_results, R.drawable.wp_now_icon_results,
            PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB, PEAlertType.ALERT_TYPE_NEW_OUTPATIENT_LAB) {
        @Override
        ComponentAccessResult encounterAccess(EncounterContext encounterContext) {
            ITestResultsComponentAPI api = api(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            return api == null ? null : api.hasAccessForMOInpatientTestResults(encounterContext);
        }

        @Override
        ComponentAccessResult patientAccess(PatientContext patientContext) {
            ITestResultsComponentAPI api = api(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            return api == null ? null : api.hasAccessForMOTestResults(patientContext);
        }

        @Override
        public List<PEAlertType> getEncounterSpecificAlertTypes() {
            // Collections.singletonList gives a new immutable one-element list on each call.
            return Collections.singletonList(PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String title) {
            ITestResultsComponentAPI api = api(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            return api == null ? null : api.getInpatientTestResultsFragment(encounterContext, null, false);
        }
    },
    @SerializedName("WB_MEDICATIONS")
    Medications("WB_MEDICATIONS", R.string.wp_now_activity_name_medications, R.drawable.wp_now_icon_medications) {
        @Override
        ComponentAccessResult encounterAccess(EncounterContext encounterContext) {
            IMedicationsComponentAPI api = api(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            // Medications, Questionnaires and CareTeam follow the Problems pattern: one encounter
            // check, one patient-wide check and one launch fragment, all through the same
            // component API.
            return api == null ? null : api.hasAccessForEncounterSpecificMedications(encounterContext);
        }

        @Override
        ComponentAccessResult patientAccess(PatientContext patientContext) {
            IMedicationsComponentAPI api = api(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            return api == null ? null : api.hasAccessForOutpatientMedications(patientContext);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String title) {
            IMedicationsComponentAPI api = api(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            return api == null ? null : api.getEncounterSpecificMedicationsParentFragment(encounterContext, title);
        }
    },
    @SerializedName("WB_QUESTIONNAIRES")
    Questionnaires("WB_QUESTIONNAIRES", R.string.wp_now_activity_name_questionnaires, R.drawable.wp_now_icon_questionnaires) {
        @Override
        ComponentAccessResult encounterAccess(EncounterContext encounterContext) {
            IQuestionnairesComponentAPI api = api(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            return api == null ? null : api.hasAccessForInpatientQuestionnaires(encounterContext);
        }

        @Override
        ComponentAccessResult patientAccess(PatientContext patientContext) {
            IQuestionnairesComponentAPI api = api(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            return api == null ? null : api.hasAccessForPatientQuestionnaires(patientContext);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String title) {
            IQuestionnairesComponentAPI api = api(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            // Questionnaires, ContinuingCare, Consents and Messages pass the Context to their
            // launch fragment. The other constant bodies do not.
            return api == null ? null : api.getInpatientQuestionnairesFragment(encounterContext, context, title);
        }
    },
    @SerializedName("WB_CARETEAM")
    CareTeam("WB_CARETEAM", R.string.wp_now_activity_name_care_team, R.drawable.wp_now_icon_care_team) {
        @Override
        ComponentAccessResult encounterAccess(EncounterContext encounterContext) {
            ICareTeamComponentAPI api = api(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            return api == null ? null : api.hasAccessForTreatmentTeam(encounterContext);
        }

        @Override
        ComponentAccessResult patientAccess(PatientContext patientContext) {
            ICareTeamComponentAPI api = api(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            return api == null ? null : api.hasAccessForCareTeam(patientContext);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String title) {
            ICareTeamComponentAPI api = api(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            return api == null ? null : api.getTreatmentTeamFragment(encounterContext, title);
        }
    },
    /**
     * ContinuingCare, Consents, Messages, HappeningSoon and WorkflowStep define no patientAccess,
     * so, like AfterVisitSummary, they are allowed only inside an encounter.
     */
    @SerializedName("WB_CONTINUINGCARE")
    ContinuingCare("WB_CONTINUINGCARE", R.string.wp_now_activity_name_continuing_care, R.drawable.wp_now_icon_continuing_care) {
        @Override
        ComponentAccessResult encounterAccess(EncounterContext encounterContext) {
            IContinuingCareComponentAPI api = api(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
            return api == null ? null : api.hasAccessForContinuingCare(encounterContext);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String title) {
            IContinuingCareComponentAPI api = api(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
            return api == null ? null : api.getContinuingCareFragment(encounterContext, context, title);
        }
    },
    @SerializedName("WB_CONSENTS")
    Consents("WB_CONSENTS", R.string.wp_now_activity_name_consents, R.drawable.wp_now_icon_consents) {
        @Override
        ComponentAccessResult encounterAccess(EncounterContext encounterContext) {
            // Consents is checked against the MyDocuments component key, not a key of its own.
            IMyDocumentsComponentAPI api = api(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
            return api == null ? null : api.hasAccessForMyDocuments(encounterContext);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String title) {
            IMyDocumentsComponentAPI api = api(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
            // The trailing false is passed to the documents API as given.
            return api == null ? null : api.getInpatientMyDocumentsFragment(encounterContext, context, title, false);
        }
    },
    @SerializedName("WB_MESSAGES")
    Messages("WB_MESSAGES", R.string.wp_now_activity_name_messages, R.drawable.wp_now_icon_messages) {
        @Override
        ComponentAccessResult encounterAccess(EncounterContext encounterContext) {
            IMessagingComponentAPI api = api(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            return api == null ? null : api.hasAccessForInpatientMessages(encounterContext);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String title) {
            IMessagingComponentAPI api = api(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            return api == null ? null : api.getInpatientMessageListFragment(encounterContext, context, title);
        }
    },
    @SerializedName("WB_HAPPENING_SOON")
    HappeningSoon("WB_HAPPENING_SOON", R.string.wp_now_activity_name_happening_soon, R.drawable.wp_now_icon_happening_soon) {
        // HappeningSoon and WorkflowStep are the only constants that return true here. Their
        // launch fragments are widget fragments that receive only the encounter.
        @Override
        public boolean isWidget() {
            return true;
        }

        @Override
        ComponentAccessResult encounterAccess(EncounterContext encounterContext) {
            IHappeningSoonComponentAPI api = api(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            return api == null ? null : api.hasAccessForHappeningSoon(encounterContext);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String title) {
            IHappeningSoonComponentAPI api = api(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            return api == null ? null : api.getHappeningSoonTimelineWidgetteFragment(encounterContext);
        }
    },
    @SerializedName("WB_WORKFLOW_STEP")
    WorkflowStep("WB_WORKFLOW_STEP", R.string.wp_now_activity_name_workflow_step, R.drawable.wp_now_icon_workflow_step) {
        @Override
        public boolean isWidget() {
            return true;
        }

        @Override
        ComponentAccessResult encounterAccess(EncounterContext encounterContext) {
            IWorkflowStepComponentAPI api = api(ComponentAPIKey.WorkflowStep, IWorkflowStepComponentAPI.class);
            return api == null ? null : api.hasAccessForWorkflowStep(encounterContext);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String title) {
            IWorkflowStepComponentAPI api = api(ComponentAPIKey.WorkflowStep, IWorkflowStepComponentAPI.class);
            return api == null ? null : api.getWorkflowStepWidgetteFragment(encounterContext);
        }
    },
    /**
     * OnboardingVideo skips the component lookup: any non-null encounter is enough. Because it has
     * no getLaunchFragment override, it gets null from the base method.
     */
    @SerializedName("WB_ONBOARDING_VIDEO")
    OnboardingVideo("WB_ONBOARDING_VIDEO", R.string.wp_now_activity_name_onboarding_video, R.drawable.wp_now_icon_onboarding_video) {
        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            return encounterContext != null;
        }
    },
    /**
     * Custom also skips the component check. It is the only constant whose navigation type is
     * NEW_WORKFLOW instead of DRILLDOWN.
     */
    @SerializedName("WB_CUSTOM")
    Custom("WB_CUSTOM", R.string.wp_now_activity_name_custom, R.drawable.wp_now_icon_custom) {
        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            return encounterContext != null;
        }

        @Override
        public NavigationType getNavigationType() {
            return NavigationType.NEW_WORKFLOW;
        }
    };

    /**
     * This is the server's name for the activity. enumFromActivity compares it ignoring case, and
     * getFeatureActivityDescriptor returns it.
     */
    private final String activityDescriptor;
    private final @StringRes int defaultName;
    private final @DrawableRes int icon;
    /**
     * Arrays.asList wraps the varargs array, so this list has a fixed size and add or remove
     * throws. It is empty for every constant except Results.
     */
    private final List<PEAlertType> alertTypes;

    MyChartNowFeatureType(String activityDescriptor, @StringRes int defaultName, @DrawableRes int icon, PEAlertType... alertTypes) {
        this.activityDescriptor = activityDescriptor;
        this.defaultName = defaultName;
        this.icon = icon;
        this.alertTypes = Arrays.asList(alertTypes);
    }

    /**
     * Shared lookup used by the constant bodies. It returns whatever the provider gives for the
     * key and type, and callers treat null as the component being unavailable.
     */
    private static <T extends IComponentAPI> T api(ComponentAPIKey key, Class<T> type) {
        return ComponentAPIProvider.getComponentAPIProvider().get(key, type);
    }

    /**
     * @return the type the activity descriptor names, ignoring case, or null when none matches.
     */
    public static MyChartNowFeatureType enumFromActivity(String activityDescriptor) {
        // A null descriptor returns early. The loop would find no match anyway, since
        // equalsIgnoreCase(null) is false.
        if (activityDescriptor == null) {
            return null;
        }
        // Scans values() in declaration order and returns the first match. For example,
        // "wb_results" matches Results, and "WB_UNKNOWN" falls through to null.
        for (MyChartNowFeatureType type : values()) {
            if (type.activityDescriptor.equalsIgnoreCase(activityDescriptor)) {
                return type;
            }
        }
        return null;
    }

    /**
     * @return the activity descriptor of the type, or null for no type.
     */
    public static String getFeatureActivityDescriptor(MyChartNowFeatureType type) {
        return type == null ? null : type.activityDescriptor;
    }

    public String getDefaultName(Context context, PatientContext patientContext) {
        return context.getString(defaultName);
    }

    public @DrawableRes int getIcon() {
        return icon;
    }

    /**
     * Returns the same icon resource as getIcon.
     */
    public @DrawableRes int getClassicIcon() {
        return icon;
    }

    /**
     * Widgets are shown inline on the MyChart Now screen instead of as an activity button.
     */
    public boolean isWidget() {
        return false;
    }

    /**
     * Button-plus activities are offered from the header instead of the activity list.
     */
    public boolean isButtonPlus() {
        return false;
    }

    /**
     * Every constant except Custom uses this drilldown default.
     */
    public NavigationType getNavigationType() {
        return NavigationType.DRILLDOWN;
    }

    /**
     * @return the alert types counted on the patient-wide badge.
     */
    public List<PEAlertType> getAlertTypes() {
        // Gives every alert type passed to the constructor, which is the two lab types for Results
        // and empty for all others.
        return alertTypes;
    }

    /**
     * @return the alert types counted on the encounter badge.
     */
    public List<PEAlertType> getEncounterSpecificAlertTypes() {
        // Returns the same list as getAlertTypes unless overridden, as Results does to keep only
        // the inpatient type.
        return alertTypes;
    }

    /**
     * The base access checks return null, which never equals ACCESS_ALLOWED, so any constant that
     * does not override one is denied for that scope.
     */
    ComponentAccessResult encounterAccess(EncounterContext encounterContext) {
        return null;
    }

    ComponentAccessResult patientAccess(PatientContext patientContext) {
        return null;
    }

    /**
     * @return true when the activity's component allows it for the encounter.
     */
    public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
        // The null check runs first, so encounterAccess is never called with a null encounter.
        return encounterContext != null && encounterAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * @return true when the activity is also offered for the patient outside the encounter.
     */
    public boolean hasSecurityForPatient(PatientContext patientContext) {
        // The null check runs first, so patientAccess is never called with a null patient. For
        // constants without an override the check fails anyway.
        return patientContext != null && patientAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * @return the fragment that opens the activity, or null when its component is not available.
     */
    public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String title) {
        // This base version serves the constants that have no component screen, which are
        // OnboardingVideo and Custom.
        return null;
    }
}
