/*
 * A feed entry for a premium bill, holding the amount due, due date, account status, coverage,
 * invoice, autopay and delinquency text as the server formatted them. Nothing is computed locally:
 * each getter returns its parsed string, or null when the key is absent, and the item uses the
 * premium billing layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class PremiumBillingFeedItem extends FeedItem {
    @SerializedName("AmountDueDisplayText")
    private String _amountDueDisplayText;
    @SerializedName("DueDateDisplayText")
    private String _dueDateDisplayText;
    @SerializedName("AccountStatusDisplayText")
    private String _accountStatusDisplayText;
    @SerializedName("CoverageDisplayText")
    private String _coverageDisplayText;
    @SerializedName("InvoiceDisplayText")
    private String _invoiceDisplayText;
    /**
     * Mapped as a plain string, so any autopay details reach the view only as text.
     */
    @SerializedName("AutoPayInfo")
    private String _autoPayInfo;
    @SerializedName("DelinquencyText")
    private String _delinquencyText;

    public String getAmountDueDisplayText() {
        return _amountDueDisplayText;
    }

    public String getDueDateDisplayText() {
        return _dueDateDisplayText;
    }

    public String getAccountStatusDisplayText() { return _accountStatusDisplayText; }

    public String getCoverageDisplayText() {
        return _coverageDisplayText;
    }

    public String getInvoiceDisplayText() {
        return _invoiceDisplayText;
    }

    public String getAutoPayInfo() {
        return _autoPayInfo;
    }

    public String getDelinquencyText() {
        return _delinquencyText;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_premium_billing;
    }
}
