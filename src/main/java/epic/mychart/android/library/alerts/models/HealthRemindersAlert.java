/*
 * Models a health reminder alert. The constructor keeps the reminder name from the alert info,
 * getIntent picks a destination by checking component access in a fixed order, and
 * getDisplayString picks one of four plural strings. The name and the patient's proxy-subject flag
 * decide which string is used, and the inherited count sets both the plural form and the number
 * shown. The alert is not pinned, not dismissable and never suppressed.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IPreventiveCareComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPHealthRemindersAlert;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.healthadvisories.HealthAdvisoriesActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class HealthRemindersAlert extends AbstractAlert implements IWPHealthRemindersAlert {
    /**
     * May be null or blank when the alert info carries no name; getDisplayString then falls back
     * to the strings that omit a name.
     */
    private String healthReminderName;

    public HealthRemindersAlert(DummyAlert alert) {
        super(alert);
        // Store the health reminder name, if it exists
        healthReminderName = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME);
    }

    @Override
    public Intent getIntent(Context context) {
        // Check if the Preventive Care component is accessible for the active patient
        PatientContext patientContext = ProxyUser.getActivePatientContext();
        IPreventiveCareComponentAPI preventiveCareComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.PreventiveCare, IPreventiveCareComponentAPI.class);
        // Preventive care wins whenever there is an active patient context and the component
        // grants access; the null checks come first, so no access call is made without a context
        // or an API.
        if (patientContext != null && preventiveCareComponentAPI != null && preventiveCareComponentAPI.hasAccessForPreventiveCare(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            return BaseFeatureType.PREVENTIVE_CARE.getComponentIntent(context, patientContext);
        }

        // If the home page is not accessible, we can attempt to launch the to-do component
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        // The to-do route is tried only when the home page component exists and denies access for
        // this patient; if the home page is allowed or the API is absent, the code goes straight
        // to the activity fallback.
        if (homePageComponentAPI != null &&
                homePageComponentAPI.hasAccessForHomePage(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            if (toDoComponentAPI != null && toDoComponentAPI.hasAccessForToDo(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                return BaseFeatureType.TODO.getComponentIntent(context, patientContext);
            }
        }

        // Otherwise, just resort to using the HealthAdvisoriesActivity
        return HealthAdvisoriesActivity.createIntent(context, this);
    }

    @Override
    public Bitmap getBitmap() {
        return (BaseFeatureType.HEALTH_REMINDERS_LIST).getBitmap();
    }

    @Override
    public String getHealthReminderName() {
        return healthReminderName;
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_healthadvisories;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

    @Override
    public boolean isSuppressed() {
        return false;
    }

    @Override
    public String getDisplayString(Context context) {
        // The count picks the plural form and is also passed as the last format argument. Example:
        // a reminder named X for a proxy subject with a count of 2 uses the proxy plural with the
        // nickname, X and 2.
        int plural = getCount();
        if (!StringUtils.isNullOrWhiteSpace(getHealthReminderName())) {
            if (getPatient().isProxySubject()) {
                return context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory_pt, plural, getPatient().getNickname(), getHealthReminderName(), plural);
            }

            return context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory, plural, getHealthReminderName(), plural);
        }

        // Reached only when the reminder name is null or whitespace.
        if (getPatient().isProxySubject()) {
            return context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory_pt_2010, plural, getPatient().getNickname(), plural);
        }

        return context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory_2010, plural, plural);
    }
}
