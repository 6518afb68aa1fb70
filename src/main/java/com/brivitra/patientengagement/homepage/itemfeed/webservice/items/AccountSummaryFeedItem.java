/*
 * Holds the data for an account-summary card in the home feed. Gson fills each private field from
 * the JSON key named in its @SerializedName annotation, and the getters pass those values to the
 * view without change. getViewHolderLayoutId tells the feed which layout to inflate, and nothing
 * here computes or formats a value.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class AccountSummaryFeedItem extends FeedItem {
    @SerializedName("AccountStatusDisplayText")
    private String _accountStatusDisplayText;

    /**
     * Both amount fields stay strings exactly as the service sent them, so any parsing or currency
     * handling happens outside this class.
     */
    @SerializedName("AmountDueWithDiscount")
    private String _amountDueWithDiscount;

    @SerializedName("AmountDueWithoutDiscount")
    private String _amountDueWithoutDiscount;

    @SerializedName("AmountDueDisplayText")
    private String _amountDueDisplayText;

    @SerializedName("AmountLabelDisplayText")
    private String _amountLabelDisplayText;

    @SerializedName("BadDebtBadgeDisplayText")
    private String _badDebtBadgeDisplayText;

    @SerializedName("BillingSystemDisplayText")
    private String _billingSystemDisplayText;

    @SerializedName("DiscountDisplayText")
    private String _discountDisplayText;

    @SerializedName("GuarantorDisplayText")
    private String _guarantorDisplayText;

    @SerializedName("ServiceAreaDisplayText")
    private String _serviceAreaDisplayText;

    @SerializedName("ServiceAreaLogoUrl")
    private String _serviceAreaLogoUrl;

    @SerializedName("ServiceAreaLogoIconKey")
    private String _serviceAreaLogoIconKey;

    /**
     * This is a boxed Boolean rather than a boolean, so it stays null when the key is absent, and
     * a caller that unboxes a null value gets a NullPointerException.
     */
    @SerializedName("HideDiscountedAmountDue")
    private Boolean _hideDiscountedAmountDue;

    public String getAccountStatusDisplayText() {
        return _accountStatusDisplayText;
    }

    public String getAmountDueDisplayText() {
        return _amountDueDisplayText;
    }

    public String getAmountDueWithDiscount() {
        return _amountDueWithDiscount;
    }

    public String getAmountDueWithoutDiscount() {
        return _amountDueWithoutDiscount;
    }

    public String getAmountLabelDisplayText() {
        return _amountLabelDisplayText;
    }

    public String getBadDebtBadgeDisplayText() {
        return _badDebtBadgeDisplayText;
    }

    public String getBillingSystemDisplayText() {
        return _billingSystemDisplayText;
    }

    public String getDiscountDisplayText() {
        return _discountDisplayText;
    }

    public String getGuarantorDisplayText() {
        return _guarantorDisplayText;
    }

    /**
     * The getter name drops the field's trailing "Due" but returns the same, possibly null,
     * Boolean.
     */
    public Boolean getHideDiscountedAmount() {
        return _hideDiscountedAmountDue;
    }

    public String getServiceAreaDisplayText() {
        return _serviceAreaDisplayText;
    }

    public String getServiceAreaLogoIconKey() {
        return _serviceAreaLogoIconKey;
    }

    public String getServiceAreaLogoUrl() {
        return _serviceAreaLogoUrl;
    }


    /**
     * Each feed item subclass returns its own layout resource here, and that is how the feed picks
     * the view holder for this card.
     */
    @Override
    public int getViewHolderLayoutId(){
        return R.layout.wp_hmp_feed_account_summary;
    }

}
