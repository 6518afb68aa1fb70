/*
 * Builds a new-billing-statement alert from the alert info's account, guarantor count and
 * statement date, and opens the billing screen through BillingUtils when tapped. The constructor
 * needs a Context because the statement date is formatted there. getDisplayString later combines
 * these three values with the inherited count to pick a multi-guarantor message, a pluralized
 * message with date and account, or a generic fallback. The alert is hidden unless the current or
 * default user is the patient.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.FormattedAlertDate;
import epic.mychart.android.library.api.alerts.IWPNewBillingStatementsAlert;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtil;

public class NewBillingStatementAlert extends AbstractAlert implements IWPNewBillingStatementsAlert {

    private String accountId;
    /**
     * Formatted once at construction; when null and there is a single guarantor, getDisplayString
     * falls back to the generic string.
     */
    private FormattedAlertDate statementDate;
    /**
     * Stored as a primitive int; getGuarantorCount boxes it into an Integer for the interface.
     */
    private int guarantorCount;

    @Override
    public FormattedAlertDate getStatementDate() {
        return statementDate;
    }

    public NewBillingStatementAlert(Context context, DummyAlert dummyAlert)
    {
        super(dummyAlert);
        accountId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.ACCOUNT);
        statementDate = FormattedAlertDate.create(context, dummyAlert);
        if (dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.GUARANTOR_COUNT) != null) {
            // A non-numeric value throws NumberFormatException out of the constructor rather than
            // defaulting to 1.
            guarantorCount = Integer.valueOf(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.GUARANTOR_COUNT));
        } else {
            //Without a guarantor count, default to 1
            guarantorCount = 1;
        }

    }

    @Override
    public Intent getIntent(Context context) {
        return BillingUtils.getBillingIntent(context, this);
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
        return false;
    }

    @Override
    public boolean isDismissable() {
        return true;
    }

    @Override
    public boolean isSuppressed() {
        // Evaluated on every call, so the result follows whichever user is current at that moment.
        return !ProxyUser.getCurrentUserOrDefault().isPatient();
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getDisplayString(Context context) {
        int count = getCount();
        // Example: guarantorCount 2 selects the multi-guarantor string even if the account id or
        // date is missing. guarantorCount 1 with an account id and a date selects the plural
        // string, filled with date, account and count. guarantorCount 1 lacking either value falls
        // through to the generic string.
        if ((!TextUtil.isEmpty(getAccountId()) && getStatementDate() != null) || getGuarantorCount() > 1) {
            if (getGuarantorCount() > 1) {
                return context.getResources().getString(R.string.wp_alerts_newstatement_multiguarantor,
                        Integer.toString(getGuarantorCount()), Integer.toString(count));
            } else {
                return context.getResources().getQuantityString(R.plurals.wp_alerts_newstatement,
                        count, getStatementDate(), getAccountId(), count);
            }
        } else {
            return context.getResources().getString(R.string.wp_alerts_newstatement_2010);
        }
    }

    @Override
    public Integer getGuarantorCount()
    {
        return guarantorCount;
    }
}
