/*
 * Medication alert for refills ready for pickup: with a count of 1 it tries to open a single
 * medication's detail screen, and otherwise it opens the medications list. It is pinned and cannot
 * be dismissed. Its suppression depends on the web-app jump setting and on the medications service
 * being available. Its text is a plural resource keyed by the count.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPRxRefillsReadyForPickupAlert;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.medications.MedicationBodyActivity;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.WebAppHelper;

public class RxRefillsReadyForPickupAlert extends AbstractAlert implements IWPRxRefillsReadyForPickupAlert
{
    public RxRefillsReadyForPickupAlert(DummyAlert dummyAlert)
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
        // Suppressed only when both hold: isNppJumpEnabled, called with false, returns false, and
        // ProxyUser reports MO_MEDICATIONS available. Example: if the jump check returns true, the
        // result is false whatever the feature state.
        return !WebAppHelper.isNppJumpEnabled(false) && ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.MO_MEDICATIONS);
    }

    @Override
    public String getDisplayString(Context context)
    {
        int count = getCount();
        // The count chooses the plural form and fills the number, after the nickname for a proxy
        // subject.
        if (getPatient().isProxySubject())
            return context.getResources().getQuantityString(R.plurals.wp_alert_rxrefillpickup_pt, count, getPatient().getNickname(), count);
        else
            return context.getResources().getQuantityString(R.plurals.wp_alert_rxrefillpickup, count, count);
    }
}
