package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPAlert;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;

public class WebOnlyAlert extends AbstractAlert implements IWPAlert {

    private String alertText;
    private int itemCount;

    /**
     * Constructor for WebOnlyAlert
     * @param webAlertText The alert text unique to this alert type
     * @param patientItemCount The number of alert items for the patient who received this alert
     * @param patientIndex The index in the patient list of the patient who received this alert
     */
    public WebOnlyAlert(String webAlertText, int patientItemCount, int patientIndex) {
        // There is no backing alert, so the base fields are set directly here instead of coming
        // from it.
        super(null);
        this.patientIndex = patientIndex;
        super.count = 1;
        super.alertType = AlertType.WEB_ONLY;
        // The lowest possible priority, so under a priority ordering it sorts below every alert
        // with a real priority.
        super.priority = Integer.MIN_VALUE;
        this.alertText = webAlertText;
        this.itemCount = patientItemCount;
    }

    @Override
    public Intent getIntent(Context context) { return null; }

    @Override
    public Bitmap getBitmap() { return null; }

    @Override
    public int getIconResId() { return R.drawable.wp_alert_jump; }

    @Override
    public boolean isPinned() { return true; }

    @Override
    public boolean isDismissable() { return false; }

    @Override
    public boolean isSuppressed() { return false; }

    @Override
    public String getDisplayString(Context context) {
        boolean hasWebOnlyAlertJump = ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.WEB_ONLY_ALERT_JUMP);
        // A single patient viewing their own account gets a fixed sentence that ignores the alert
        // text and item count.
        if (WpPatient.getPatientList().size() <= 1 && ProxyUser.getCurrentUserOrDefault().isPatient()) {
            return context.getResources().getString(hasWebOnlyAlertJump ? R.string.wp_alert_webonly_jump : R.string.wp_alert_webonly);
        }

        // Otherwise the pluralized string is built with the alert text passed into it
        return context.getResources().getQuantityString(hasWebOnlyAlertJump ? R.plurals.wp_alert_webonly_pt_jump : R.plurals.wp_alert_webonly_pt, getItemCount(), getAlertText());
    }

    public String getAlertText() {
        return alertText;
    }

    public int getItemCount() {
        return itemCount;
    }
}
