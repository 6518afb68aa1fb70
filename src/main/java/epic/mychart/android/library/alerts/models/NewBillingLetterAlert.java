/*
 * Builds a billing-letter alert from the account and guarantor-count values in the alert info it
 * is handed, and words it for the alert list. The constructor reads both values once, and
 * getDisplayString reads them back to choose a multi-guarantor message when the count is above 1
 * or a pluralized per-account message otherwise. Tapping opens nothing, and the alert is pinned,
 * dismissable and reports itself as suppressed.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPNewBillingLettersAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtil;

public class NewBillingLetterAlert extends AbstractAlert implements IWPNewBillingLettersAlert {

    /**
     * Read from the ACCOUNT info value; when it is null or empty, getDisplayString returns an
     * empty string.
     */
    private String accountId;
    private Integer guarantorCount;

    public NewBillingLetterAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);
        accountId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.ACCOUNT);
        if (dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.GUARANTOR_COUNT) != null) {
            // Integer.valueOf throws NumberFormatException if the stored value is not a decimal
            // integer, so a malformed count fails construction instead of falling back to 1.
            guarantorCount = Integer.valueOf(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.GUARANTOR_COUNT));
        } else {
            //Without a guarantor count, default to 1
            guarantorCount = 1;
        }
    }

    @Override
    public Intent getIntent(Context context) {
        //This is a passive alert, so no intent.
        return null;
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.BILLING_ACCOUNTS_LIST.getBitmap();
    }

    @Override
    public int getIconResId() {
        // No drawable resource id is given (0); the image is supplied through getBitmap.
        return 0;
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
        return true;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getDisplayString(Context context) {
        int count = getCount();
        // guarantorCount is never null after construction, so only the account id decides this
        // test. Example: 3 guarantors and 2 letters give the multi-guarantor string with "3" and
        // "2"; 1 guarantor gives the plural form chosen by the letter count, filled with the
        // account id and count.
        if (!TextUtil.isEmpty(getAccountId()) && getGuarantorCount() != null) {
            if (getGuarantorCount() > 1) {
                return context.getResources().getString(R.string.wp_alert_newbillingletter_multiguarantor,
                        Integer.toString(getGuarantorCount()), Integer.toString(count));
            } else {
                return context.getResources().getQuantityString(R.plurals.wp_alert_newbillingletter, count,
                        getAccountId(), count);
            }
        } else {
            return "";
        }
    }

    @Override
    public Integer getGuarantorCount()
    {
        return guarantorCount;
    }
}
