/*
 * Produces a financial-assistance-letters alert that opens the financial assistance web screen for
 * the alert's patient index. It is hidden when the current or default user is not the patient.
 * getDisplayString gathers the patient index and the current user's patient status and hands them
 * to buildDisplayString, which chooses between the user's own wording and the proxy-subject
 * wording.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewFinancialAssistanceLettersAlert;
import epic.mychart.android.library.billing.WebFinancialAssistanceActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Implementation of IWPNewFinancialAssistanceLettersAlert
 */
public class NewFinancialAssistanceLettersAlert extends AbstractAlert implements IWPNewFinancialAssistanceLettersAlert {

    /**
     * The patient index that buildDisplayString treats as the user's own record.
     */
    private static final int POSITION_OF_PROXY = 0;

    public String buildDisplayString(Context context, int proxyIndex, boolean isCurrentUserPatient) {
        // A zero count returns an empty string before any resource lookup.
        if (getCount() == 0) {
            return "";
        }
        // The user's own wording is used only when the index is 0 and the user is the patient.
        // Example: index 1, or index 0 with a non-patient user, uses the _pt form with
        // getPatient()'s nickname.
        if (proxyIndex == POSITION_OF_PROXY && isCurrentUserPatient) {
            return context.getResources().getQuantityString(R.plurals.wp_alert_newfaletter,
                    getCount(), getCount());
        } else {
            return context.getResources().getQuantityString(R.plurals.wp_alert_newfaletter_pt,
                    getCount(), getPatient().getNickname(), getCount());
        }
    }

    @Override
    public Intent getIntent(Context context) {
        return WebFinancialAssistanceActivity.createIntent(context, getPatientIndex());
    }

    public NewFinancialAssistanceLettersAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.BILLING_ACCOUNTS_LIST.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_billing;
    }

    @Override
    public boolean isPinned() {
        return true;
    }

    @Override
    public boolean isDismissable() {
        return true;
    }

    @Override
    public boolean isSuppressed() {
        return !ProxyUser.getCurrentUserOrDefault().isPatient();
    }

    @Override
    public String getDisplayString(Context context) {
        // Without a current user the alert is worded as the user's own, as in LettersAlert.
        return buildDisplayString(context, getPatientIndex(), ProxyUser.getCurrentUserOrNull() == null || ProxyUser.getCurrentUserOrNull().isPatient());
    }

    @Override
    public int getLettersCount() {
        // The letters count is the inherited alert count.
        return getCount();
    }
}
