/*
 * Represents an alert for new insurance invoices on an account, read from the alert info's ACCOUNT
 * value at construction. Tapping opens the premium billing web screen with this alert. The alert
 * is suppressed when the server does not support premium billing. The text is a plural string
 * filled with the account id and the count.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPNewInsuranceInvoicesAlert;
import epic.mychart.android.library.premiumbilling.WebPremiumBillingActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Alert for when the user has new insurance invoices.
 */
public class NewInsuranceInvoicesAlert extends AbstractAlert implements IWPNewInsuranceInvoicesAlert {

    private String accountId;

    public NewInsuranceInvoicesAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);
        accountId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.ACCOUNT);
    }

    @Override
    public Intent getIntent(Context context) {
        return WebPremiumBillingActivity.createIntent(context, this);
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.PREMIUM_BILLING.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_premium_billing;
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
        // Checked on each call, so the result follows the current server's support.
        return !BaseFeatureType.PREMIUM_BILLING.isServerSupported();
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getDisplayString(Context context) {
        // Only a single alert without an account id yields an empty string. Example: a count of 3
        // with no account id still formats the plural string, passing the null or blank account id
        // as an argument.
        if (getCount() == 1 && StringUtils.isNullOrWhiteSpace(getAccountId())) {
            return "";
        } else {
            return context.getResources().getQuantityString(R.plurals.wp_alert_newinsuranceinvoice, getCount(), getAccountId(), getCount());
        }
    }
}
