/*
 * Medication alert for delivered refills: with a count of 1 it tries to open a single medication's
 * detail screen, and otherwise it opens the medications list. It is pinned, cannot be dismissed,
 * and is suppressed when outpatient medications are disabled. The display text is a plural
 * resource keyed by the count, with the patient's nickname for a proxy subject.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPRxRefillsDeliveredAlert;
import epic.mychart.android.library.medications.MedicationBodyActivity;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.MyChartRefComponentAPI;

public class RxRefillsDeliveredAlert extends AbstractAlert implements IWPRxRefillsDeliveredAlert
{
    public RxRefillsDeliveredAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);
    }

    @Override
    public Intent getIntent(Context context)
    {
        Intent intent = null;

        // If there's only one medication, go right to that medication's body
        int count = getCount();
        // Only a count of exactly 1 tries the detail screen, passing a null medication; counts of
        // 0 or above 1 go straight to the list.
        if(count == 1)
        {
            // May be null, in which case the medications list is used instead
            intent = MedicationBodyActivity.createIntent(context, null, getPatientIndex());
        }

        if(intent == null)
        {
            intent = MedicationsActivity.createIntent(context, this);
        }

        return intent;
    }

    @Override
    public Bitmap getBitmap() { return BaseFeatureType.MEDICATIONS_LIST.getBitmap(); }
    @Override
    public int getIconResId()
    {
        return R.drawable.branding_springboard_medications;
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
    public boolean isSuppressed()
    {
        // A fresh component API object is asked on every call, so the result follows the current
        // setting.
        return new MyChartRefComponentAPI().shouldDisableOutpatientMeds();
    }

    @Override
    public String getDisplayString(Context context)
    {
        int count = getCount();
        // The count both chooses the plural form and fills the number. Example: count 3 for a
        // proxy subject passes the nickname and 3.
        if (getPatient().isProxySubject())
            return context.getResources().getQuantityString(R.plurals.wp_alert_rxrefilldelivered_pt, count, (getPatient().getNickname()), count);
        else
            return context.getResources().getQuantityString(R.plurals.wp_alert_rxrefilldelivered, count, count);
    }
}
