/*
 * Base for the typed alert models: each subclass passes a DummyAlert to this constructor, which
 * copies its patient index, type, count and priority into package-visible fields. Each subclass
 * then supplies its own intent, bitmap, icon, pinning, dismissal and suppression rules. The shared
 * code here resolves the alert's patient against the current proxy user and maps the internal
 * alert type to the engagement-layer alert type. It hides an alert when the subclass suppresses it
 * or its count is zero.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.alerts.IPEAlert;

import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPAlert;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.general.ProxyUser;

public abstract class AbstractAlert implements IWPAlert, IPEAlert
{
    int count;
    AlertType alertType;
    int patientIndex;
    int priority;

    public AlertType getAlertType()
    {
        return alertType;
    }

    /**
     * With a null argument every field keeps its Java default, so count stays 0 and isHidden
     * reports true.
     */
    public AbstractAlert(DummyAlert dummyAlert)
    {
        if(dummyAlert != null)
        {
            patientIndex = dummyAlert.getPatientIndex();
            alertType = dummyAlert.getType();
            count = dummyAlert.getCount();
            priority = dummyAlert.getPriority();
        }
    }

    public abstract Intent getIntent(Context context);
    public abstract Bitmap getBitmap();
    public abstract int getIconResId();
    public int getPatientIndex()
    {
        return  patientIndex;
    }
    public abstract boolean isPinned();
    public abstract boolean isDismissable();
    public abstract boolean isSuppressed();
    @Override
    public int getCount()
    {
        return count;
    }

    @Override
    public IWPPatient getPatient()
    {
        // Looks the patient up by the stored index on the current or default user at call time, so
        // the result follows whichever user is current when it is called.
        return ProxyUser.getCurrentUserOrDefault().getPatientAt(patientIndex);
    }

    @Override
    public PEAlertType getType()
    {
        // NEW_LABS and NEW_OUTPATIENT_LAB both map to the outpatient lab type; every other type
        // not listed falls to ALERT_TYPE_UNKNOWN.
        switch(getAlertType())
        {
            case TODO_TASKS:
                return PEAlertType.ALERT_TYPE_TASK;
            case TODO_CHANGE_TASKS:
                return PEAlertType.ALERT_TYPE_TASK_CHANGES;
            case HEALTH_REMINDERS:
                return PEAlertType.ALERT_TYPE_HEALTH_REMINDER;
            case NEW_LABS:
            case NEW_OUTPATIENT_LAB:
                return PEAlertType.ALERT_TYPE_NEW_OUTPATIENT_LAB;
            case NEW_INPATIENT_LAB:
                return PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB;
            default:
                return PEAlertType.ALERT_TYPE_UNKNOWN;
        }
    }
    
    public boolean isHidden()
    {
        // Example: an alert with count 3 whose subclass suppresses it is hidden, and an
        // unsuppressed alert with count 0 is hidden as well.
        return isSuppressed() || getCount() == 0;
    }
}
