/*
 * Billing alert for a balance due: it reads the amount due, account id and overdue flag from the
 * alert's extra values, opens the billing screen, is pinned and dismissable, and is suppressed
 * when the current user is not a patient. The display text is built from an overdue or a regular
 * plural resource, both formatted through a bidi-aware helper.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPBillingBalanceDueAlert;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtil;

public class BillingBalanceDueAlert extends AbstractAlert implements IWPBillingBalanceDueAlert
{
    private final String amountDue;
    private final String accountId;
    private final Boolean isOverdue;

    public BillingBalanceDueAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);
        amountDue = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.AMOUNT_DUE);
        accountId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.ACCOUNT);
        // The IS_OVERDUE text is not parsed: any non-empty value makes the flag true, and only an
        // empty or missing value makes it false.
        isOverdue = (!TextUtil.isEmpty(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.IS_OVERDUE)));
    }

    @Override
    public Intent getIntent(Context context)
    {
        return BillingUtils.getBillingIntent(context, this);
    }

    @Override
    public Bitmap getBitmap()
    {
        return BaseFeatureType.BILLING_ACCOUNTS_LIST.getBitmap();
    }

    @Override
    public int getIconResId()
    {
        return R.drawable.branding_springboard_billing;
    }

    @Override
    public boolean isPinned()
    {
        return true;
    }

    @Override
    public boolean isDismissable()
    {
        return true;
    }

    @Override
    public boolean isSuppressed()
    {
        return !ProxyUser.getCurrentUserOrDefault().isPatient();
    }

    @Override
    public String getAccountId()
    {
        return accountId;
    }

    @Override
    public String getBalanceDue()
    {
        return amountDue;
    }

    @Override
    public String getDisplayString(Context context)
    {
        int count = getCount();
        // A single alert needs both the account id and the balance, or the text is empty. For any
        // other count, such as 0 or 2, the strings are formatted even if a value is empty.
        if (count == 1 && (TextUtil.isEmpty(getAccountId()) || TextUtil.isEmpty(getBalanceDue())))
        {
            return "";
        }
        else
        {
            // Both resources take the same arguments, balance first, then account id, then count,
            // and the count also chooses the plural form.
            if (getIsOverdue())
            {
                return StringUtils.getBidiQuantityStringFromResources(context, R.plurals.wp_alert_billingbalancedue_overdue, count, getBalanceDue(), getAccountId(), count);
            }
            else
            {
                return StringUtils.getBidiQuantityStringFromResources(context, R.plurals.wp_alert_billingbalancedue, count, getBalanceDue(), getAccountId(), count);
            }
        }

    }

    @Override
    public boolean getIsOverdue()
    {
        // Unboxes the Boolean field, which the constructor always assigns.
        return isOverdue;
    }
}
