/*
 * Billing alert for autopay errors: it reads the account id and guarantor count from the alert's
 * extra values and opens the billing screen. It is pinned and dismissable, and it is suppressed
 * whenever the current user is not a patient. Its display text is a plural resource chosen by the
 * alert count.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPBillingAutopayErrorsAlert;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class BillingAutopayErrorsAlert extends AbstractAlert implements IWPBillingAutopayErrorsAlert
{
    private String accountId;
    /**
     * Never null after construction, because a parse failure falls back to 1.
     */
    private Integer guarantorCount;

    public BillingAutopayErrorsAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);

        // Reads the extra values straight from dummyAlert, so this constructor, unlike the base
        // one, needs a non-null argument.
        accountId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.ACCOUNT);
        String guarantorCountValue = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.GUARANTOR_COUNT);
        try
        {
            guarantorCount = Integer.valueOf(guarantorCountValue);
        }
        catch (NumberFormatException e)
        {
            // Fall back to a single guarantor when the value is missing or invalid
            guarantorCount = 1;
        }
    }

    @Override
    public Intent getIntent(Context context)
    {
        return BillingUtils.getBillingIntent(context, this);
    }

    @Override
    public Bitmap getBitmap() { return BaseFeatureType.BILLING_ACCOUNTS_LIST.getBitmap(); }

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
        // When this is true, the base isHidden hides the alert whatever its count.
        return !ProxyUser.getCurrentUserOrDefault().isPatient();
    }

    @Override
    public String getAccountId()
    {
        return accountId;
    }

    @Override
    public String getDisplayString(Context context)
    {
        int count = getCount();
        // Empty text only when there is at most one error and no account id. Example: count 2 with
        // a blank id still formats, passing the blank id and 2 as arguments and 2 as the plural
        // quantity.
        if(count <= 1 && StringUtils.isNullOrWhiteSpace(getAccountId()))
        {
            return "";
        }
        else
        {
            return context.getResources().getQuantityString(R.plurals.wp_alert_billingautopayerror, count, getAccountId(), count);
        }
    }

    @Override
    public Integer getGuarantorCount()
    {
        return guarantorCount;
    }
}
