/*
 * Describes a pinned, non-dismissable alert for new cost estimates, which opens the estimates
 * screen through BillingUtils with this alert. Its wording depends only on the inherited count and
 * on whether the alert's patient is a proxy subject. It is never suppressed.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewEstimatesAlert;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Alert to notify when new estimates are available.
 */

public class NewEstimatesAlert extends AbstractAlert implements IWPNewEstimatesAlert {

    public NewEstimatesAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public Intent getIntent(Context context) {
        return BillingUtils.getEstimatesIntent(context, this);
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.PATIENT_ESTIMATES.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_estimates;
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
        // The count both selects the plural form and fills in the number. Example: a count of 2
        // for a proxy subject uses the plural form for 2 of wp_alerts_estimates_pt, with the
        // nickname and 2.
        int alerts = getCount();
        if (getPatient().isProxySubject()) {
            return context.getResources().getQuantityString(R.plurals.wp_alerts_estimates_pt,
                    alerts, getPatient().getNickname(), alerts);
        } else {
            return context.getResources().getQuantityString(R.plurals.wp_alerts_estimates,
                    alerts, alerts);
        }
    }
}
