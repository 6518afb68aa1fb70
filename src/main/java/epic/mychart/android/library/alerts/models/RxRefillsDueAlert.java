/*
 * Medication alert for refills coming due: it reads the number of days, prescription name and key
 * from the extra values and always opens the medications screen on its refill path. It is pinned,
 * cannot be dismissed, and is suppressed when outpatient medications are disabled. The display
 * text comes from one of four custom string templates, chosen by proxy subject and single or
 * multiple count, filled from a token map.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPRxRefillsDueAlert;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.MyChartRefComponentAPI;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.HashMap;
import java.util.Map;

public class RxRefillsDueAlert extends AbstractAlert implements IWPRxRefillsDueAlert
{
    /**
     * Null when the NUMBER_OF_DAY value is absent, which leaves the display text empty.
     */
    private Integer numberOfDays;
    private String rxName;
    private String key;

    public RxRefillsDueAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);

        // A present but non-numeric value throws NumberFormatException out of the constructor.
        if (dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NUMBER_OF_DAY) != null)
        {
            numberOfDays = Integer.valueOf(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NUMBER_OF_DAY));
        }
        else
        {
            numberOfDays = null;
        }
        rxName = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME);
        key = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
    }

    @Override
    public Intent getIntent(Context context)
    {
        // Opens the same refill path whatever the count.
        return MedicationsActivity.createIntentWithPath(context, this, "medrefill");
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
        return new MyChartRefComponentAPI().shouldDisableOutpatientMeds();
    }

    @Override
    public String getDisplayString(Context context)
    {
        int count = getCount();
        // Only show a string if there is a number of days given
        if (getNumberOfDays() == null || (count == 1 && TextUtil.isEmpty(getRxName())))
        {
            // A single refill also needs a name. Count 0 reaches the multiple branches below,
            // because only count 1 is treated as single.
            return "";
        }
        else if (getPatient().isProxySubject())
        {
            if(count == 1)
            {
                // The map keys are the token names the custom string template fills; the day count
                // is passed as text.
                Map<String, String> tempDict = new HashMap<>();
                tempDict.put("PatientNickname", getPatient().getNickname());
                tempDict.put("PrescriptionName", getRxName());
                tempDict.put("NumberOfDays", String.valueOf(getNumberOfDays()));
                return CustomStrings.getFormattedString(context, CustomStrings.StringType.RX_REFILL_DUE_ALERT_PROXY_SINGLE, tempDict);
            }
            else
            {
                // Example: a proxy subject with count 3 and 5 days gives PatientNickname,
                // NumberOfPrescriptions "3" and NumberOfDays "5" for the proxy multiple template.
                Map<String, String> tempDict = new HashMap<>();
                tempDict.put("PatientNickname", getPatient().getNickname());
                tempDict.put("NumberOfPrescriptions", String.valueOf(count));
                tempDict.put("NumberOfDays", String.valueOf(getNumberOfDays()));
                return CustomStrings.getFormattedString(context, CustomStrings.StringType.RX_REFILL_DUE_ALERT_PROXY_MULTIPLE, tempDict);
            }
        }
        else
        {
            // The patient's own alerts use the same keys without PatientNickname.
            if(count == 1)
            {
                Map<String, String> tempDict = new HashMap<>();
                tempDict.put("PrescriptionName", getRxName());
                tempDict.put("NumberOfDays", String.valueOf(getNumberOfDays()));
                return CustomStrings.getFormattedString(context, CustomStrings.StringType.RX_REFILL_DUE_ALERT_PATIENT_SINGLE, tempDict);
            }
            else
            {
                Map<String, String> tempDict = new HashMap<>();
                tempDict.put("NumberOfPrescriptions", String.valueOf(count));
                tempDict.put("NumberOfDays", String.valueOf(getNumberOfDays()));
                return CustomStrings.getFormattedString(context, CustomStrings.StringType.RX_REFILL_DUE_ALERT_PATIENT_MULTIPLE, tempDict);
            }
        }
    }

    @Override
    public Integer getNumberOfDays()
    {
        return numberOfDays;
    }

    @Override
    public String getRxName()
    {
        return rxName;
    }

    /**
     * Not marked as an override, unlike the other getters here.
     */
    public String getKey() { return key; }
}
