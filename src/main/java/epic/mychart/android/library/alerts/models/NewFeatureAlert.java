/*
 * Wraps a caller-supplied text, icon, intent and feature key as an alert that is not built from
 * alert info. It passes null to the superclass and then sets the inherited count, type, patient
 * index and priority itself. The alert is pinned, not dismissable and never suppressed, and each
 * getter returns its stored value unchanged.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;

public class NewFeatureAlert extends AbstractAlert implements IWPNewFeatureAlert {

    private String displayText;
    private int iconResId;
    private Intent intent;
    private WPAPINewFeatureKey newFeatureKey;

    @Override
    public WpPatient getPatient() {
        // Always returns the current or default user's first patient, regardless of the
        // patientIndex passed to the constructor.
        return ProxyUser.getCurrentUserOrDefault().getPatientAt(0);
    }

    public NewFeatureAlert(String displayText, int iconResId, Intent intent, int patientIndex, WPAPINewFeatureKey newFeatureKey) {
        // The superclass receives null, so every inherited value this alert relies on must be
        // assigned in the lines that follow.
        super(null);
        this.count = 1;
        this.alertType  = AlertType.NEW_FEATURE;
        this.patientIndex = patientIndex;
        // Integer.MIN_VALUE is the lowest value an int priority can hold.
        this.priority = Integer.MIN_VALUE;
        this.displayText = displayText;
        this.iconResId = iconResId;
        this.intent = intent;
        this.newFeatureKey = newFeatureKey;
    }

    @Override
    public Intent getIntent(Context context) {
        // Returns the stored intent as given; the Context is not used, and the result is null if
        // null was passed in.
        return intent;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public int getIconResId() {
        return iconResId;
    }

    @Override
    public boolean isPinned() {
        return true;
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
        return displayText;
    }

    @Override
    public WPAPINewFeatureKey getNewFeatureKey() {
        return newFeatureKey;
    }

}
