/*
 * Models a questionnaire-reminders alert built from a DummyAlert and keeps the now-encounter CSN
 * from its alert info. A tap resolves a destination through the questionnaires component. It tries
 * the inpatient (bedside) questionnaires screen first, when a CSN is present and access is
 * allowed. It then falls back to the patient questionnaires screen, and finally shows a "not
 * supported" dialog and returns null. The alert is hidden while mobile-optimized web is disabled,
 * is pinned and cannot be ignored.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPQuestionnaireRemindersAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.webapp.WebAppHelper;

public class QuestionnaireRemindersAlert extends AbstractAlert implements IWPQuestionnaireRemindersAlert
{
    /**
     * Set once in the constructor; a null or empty value makes getIntent skip the inpatient path
     * entirely.
     */
    private final String nowEncounterCsn;

    public QuestionnaireRemindersAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);

        nowEncounterCsn = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NOW_ENCOUNTER_CSN);
    }

    @Override
    public boolean isSuppressed()
    {
        // Depends only on the global mobile-optimized web setting, not on this alert's count,
        // patient or CSN.
        return !WebAppHelper.isMobileOptimizedWebEnabled();
    }

    @Override
    public Intent getIntent(Context context)
    {
        Intent returnValue = null;

        IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);

        // When the component API is null, both navigation paths are skipped and control reaches
        // the dialog below.
        if(questionnairesComponentAPI != null){
            //*If* nowEncounter is available - Show inpatient questionnaires first
            if (!TextUtil.isEmpty(nowEncounterCsn))
            {
                //Get inpatient bedside context
                BedsideContext bedsideContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(),
                        getPatient(), nowEncounterCsn);

                //Reachable - Navigate to the inpatient context screen
                if(bedsideContext != null && questionnairesComponentAPI.hasAccessForInpatientQuestionnaires(bedsideContext) == ComponentAccessResult.ACCESS_ALLOWED){
                    returnValue = ComponentActivity.createIntent(context, questionnairesComponentAPI.getInpatientQuestionnairesFragment(bedsideContext, context, ""));
                }
            }

            //Either the user doesn't have nowEncounter access or the bedside context was not built
            if (returnValue == null)
            {
                //Get patient context
                PatientContext patientContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(),
                        getPatient());

                //Reachable - Navigate to the patient context screen
                if (patientContext != null && questionnairesComponentAPI.hasAccessForPatientQuestionnaires(patientContext) == ComponentAccessResult.ACCESS_ALLOWED)
                {
                    // Reached when the inpatient path produced nothing, including a present CSN
                    // whose bedside context is null or whose access result is anything other than
                    // ACCESS_ALLOWED.
                    returnValue = ComponentActivity.createIntent(context, questionnairesComponentAPI.getPatientQuestionnairesFragment(patientContext, context));
                }
            }
        }

        //The user has no access to either patient context or inpatient context
        if(returnValue == null){
            // The dialog is a side effect of getIntent, so the caller receives a null intent while
            // the dialog is already showing and must not start an activity with it.
            DialogUtil.showMessageDialog(context, context.getString(R.string.wp_messagebody_unavailable_alert_title), context.getString(R.string.wp_deeplink_notsupported));
        }

        return returnValue;
    }

    @Override
    public Bitmap getBitmap()
    {
        return BaseFeatureType.QUESTIONNAIRES.getBitmap();
    }

    @Override
    public int getIconResId()
    {
        return R.drawable.branding_springboard_questionnaires;
    }

    @Override
    public boolean isPinned()
    {
        return true;
    }

    @Override
    public boolean isDismissable()
    {
        return false;
    }

    @Override
    public String getDisplayString(Context context)
    {
        int count = getCount();
        // For a proxy subject with count 3, the call passes the nickname and then 3. The count
        // both picks the plural form and fills the numeric format argument.
        boolean isProxyResult = getPatient().isProxySubject();
        int stringResource = isProxyResult ? R.plurals.wp_alert_questionnaire_pt : R.plurals.wp_alert_questionnaire;

        return isProxyResult ? context.getResources().getQuantityString(stringResource, count, getPatient().getNickname(), count) :
                context.getResources().getQuantityString(stringResource, count, count);
    }
}
