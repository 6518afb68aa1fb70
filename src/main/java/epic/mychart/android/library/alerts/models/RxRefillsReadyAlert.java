/*
 * Medication alert for refills that are ready: with a count of 1 it tries to open a single
 * medication's detail screen, and otherwise it opens the medications list. It is pinned, cannot be
 * dismissed, and is suppressed when outpatient medications are disabled. Its text is a fixed
 * string, with the nickname added for a proxy subject.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPRxRefillsReadyAlert;
import epic.mychart.android.library.medications.MedicationBodyActivity;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.MyChartRefComponentAPI;

public class RxRefillsReadyAlert extends AbstractAlert implements IWPRxRefillsReadyAlert
{
    public RxRefillsReadyAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);
    }

    @Override
    public Intent getIntent(Context context)
    {
        Intent intent = null;

        // If there's only one medication, go right to that medication's body
        int count = getCount();
        // Only a count of exactly 1 tries the detail screen, with a null medication; a null result
        // or any other count opens the list.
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
        // When outpatient medications are disabled, the base isHidden hides this alert whatever
        // its count.
        return new MyChartRefComponentAPI().shouldDisableOutpatientMeds();
    }

    @Override
    public String getDisplayString(Context context)
    {
        // The text ignores the count and varies only by whether the patient is a proxy subject.
        if (getPatient().isProxySubject())
            return context.getString(R.string.wp_alert_rxrrefill_pt, getPatient().getNickname());
        else
            return context.getString(R.string.wp_alert_rxrefill);
    }
}
