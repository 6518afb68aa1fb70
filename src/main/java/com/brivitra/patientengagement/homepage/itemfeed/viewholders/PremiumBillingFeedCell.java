/*
 * Fills a premium billing feed card. The account status appears as semi-bold display text, and the
 * amount due and coverage are always set. The due date, invoice, delinquency and autopay lines
 * appear only when their text is non-blank, and a watermark is shown according to a flag on the
 * item. Every optional view is set to visible or gone on each bind, so rebinding to a different
 * item never leaves a line from the previous one showing.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PremiumBillingFeedItem;

/*
FeedCell which exemplifies the behavior associated with PremiumBillingFeedItems.
 */
public class PremiumBillingFeedCell extends FeedCell {
    /**
     * Looked up in findViews; bind uses these fields without null checks.
     */
    private MyChartTextView amountDueText, coverageText, invoiceText, dueDateText, delinquencyText, autoPayText;
    private ImageView watermarkIcon, autoPayIcon;

    public PremiumBillingFeedCell(@NonNull Context context) {
        super(context);
    }

    public PremiumBillingFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PremiumBillingFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
    Binds a PremiumBillingFeedItem to the views represented within this particular cell.
     */
    @Override
    public void bind(AbstractFeedItem feedItem) {
        super.bind(feedItem);
        // Other item types return after the base bind and leave these views untouched.
        if (!(feedItem instanceof PremiumBillingFeedItem)) { return; }

        PremiumBillingFeedItem premiumBillingFeedItem = (PremiumBillingFeedItem) feedItem;

        // Status and amount due are set unconditionally, and their visibility is never changed
        // here.
        displayText.setSemiBoldText(premiumBillingFeedItem.getAccountStatusDisplayText()); // Text of the account status
        amountDueText.setText(premiumBillingFeedItem.getAmountDueDisplayText()); // Text of the amount due

        // A null or whitespace-only due date such as "  " hides the view without clearing its
        // text, so the hidden view keeps its old text.
        if (StringUtils.isNullOrWhiteSpace(premiumBillingFeedItem.getDueDateDisplayText())) {
            dueDateText.setVisibility(GONE);
        } else {
            dueDateText.setVisibility(VISIBLE);
            dueDateText.setText(premiumBillingFeedItem.getDueDateDisplayText());  // Text of due date
        }

        // Text of issued coverage information
        coverageText.setText(premiumBillingFeedItem.getCoverageDisplayText());

        if (StringUtils.isNullOrWhiteSpace(premiumBillingFeedItem.getInvoiceDisplayText())) {
            invoiceText.setVisibility(GONE);
        } else {
            invoiceText.setVisibility(VISIBLE);
            invoiceText.setText(premiumBillingFeedItem.getInvoiceDisplayText());  // Text of invoice information
        }

        if (StringUtils.isNullOrWhiteSpace(premiumBillingFeedItem.getDelinquencyText())) {
            delinquencyText.setVisibility(GONE);
        } else {
            delinquencyText.setVisibility(VISIBLE);
            delinquencyText.setText(premiumBillingFeedItem.getDelinquencyText());  // Text describing delinquency information
        }

        String autoPayString = premiumBillingFeedItem.getAutoPayInfo(); // Text describing autopay information

        // The autopay text and icon share one check, so the icon never shows without its text.
        if (StringUtils.isNullOrWhiteSpace(autoPayString)) {
            autoPayText.setVisibility(GONE);
            autoPayIcon.setVisibility(GONE);
        } else {
            autoPayText.setVisibility(VISIBLE);
            autoPayIcon.setVisibility(VISIBLE);
            autoPayText.setText(autoPayString);
        }

        // Watermark visibility depends only on the item's flag, not on any of the text fields.
        if (premiumBillingFeedItem.shouldShowWatermark()) {
            watermarkIcon.setVisibility(VISIBLE);
        } else {
            watermarkIcon.setVisibility(GONE);
        }
    }

    @Override
    public void findViews() {
        super.findViews();

        amountDueText = findViewById(R.id.wp_premium_amount);
        coverageText = findViewById(R.id.wp_coverage);
        invoiceText = findViewById(R.id.wp_invoice);
        dueDateText = findViewById(R.id.wp_due_date);
        delinquencyText = findViewById(R.id.wp_delinquency);
        autoPayText = findViewById(R.id.wp_feed_autopay_display_string);
        autoPayIcon = findViewById(R.id.wp_feed_autopay_icon);
        watermarkIcon = findViewById(R.id.wp_watermark);
    }
}
