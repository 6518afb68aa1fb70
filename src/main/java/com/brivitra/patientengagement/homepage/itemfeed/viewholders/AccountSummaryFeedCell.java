/*
 * Renders a billing account summary into a feed cell. findViews caches the child views by resource
 * id. bind first lets the base class bind the shared parts, then fills those views from an
 * AccountSummaryFeedItem. Each optional piece (billing system, bad-debt badge, discount breakdown,
 * watermark) is set VISIBLE or GONE on every bind, so what an earlier item showed is overwritten.
 * The amount area has two layouts: a single full-amount line, or a title with a struck-through
 * original amount, a larger primary amount and discount help text. The service area icon comes
 * either from a remote logo URL or from a theme-tinted local icon looked up by key.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HomeImageUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AccountSummaryFeedItem;

/**
 * Cell for displaying a summary of an account.
 */
public class AccountSummaryFeedCell extends FeedCell {


    /**
     * Child views cached by findViews; each stays null until findViews runs, so bind depends on
     * findViews having been called first.
     */
    private MyChartTextView amountFullView;
    private MyChartTextView serviceAreaNameView;
    private MyChartTextView billingSystemView;
    private MyChartTextView guarantorNumberView;
    private ImageLoaderImageView serviceAreaIconView;
    private ImageView watermarkView;
    private MyChartTextView accountStatusBadgeView;
    private MyChartTextView amountTitleView;
    private MyChartTextView amountDueSecondaryView;
    private MyChartTextView amountDuePrimaryView;
    private MyChartTextView discountHelpTextView;

    public AccountSummaryFeedCell(@NonNull Context context) {
        super(context);
    }

    public AccountSummaryFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountSummaryFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Fills every cached view from the item, choosing the amount layout and the icon source from
     * which strings on the item are blank.
     */
    @Override
    public void bind(AbstractFeedItem abstractFeedItem) {
        // Base binding runs first; displayText, used below for the status text, is inherited from
        // FeedCell.
        super.bind(abstractFeedItem);

        // Items of any other type get only the base binding and leave these views as they were.
        if (abstractFeedItem instanceof AccountSummaryFeedItem) {
            final AccountSummaryFeedItem feedItem = (AccountSummaryFeedItem) abstractFeedItem;

            displayText.setSemiBoldText(feedItem.getAccountStatusDisplayText());
            serviceAreaNameView.setText(feedItem.getServiceAreaDisplayText());
            // A null or whitespace-only billing system string collapses the row entirely instead
            // of showing an empty line.
            if (StringUtils.isNullOrWhiteSpace(feedItem.getBillingSystemDisplayText())) {
                billingSystemView.setVisibility(GONE);
            } else {
                billingSystemView.setVisibility(VISIBLE);
                billingSystemView.setText(feedItem.getBillingSystemDisplayText());
            }
            guarantorNumberView.setText(feedItem.getGuarantorDisplayText());


            // The badge appears only when bad-debt text exists and is then drawn in the theme's
            // error text color.
            if (StringUtils.isNullOrWhiteSpace(feedItem.getBadDebtBadgeDisplayText())) {
                accountStatusBadgeView.setVisibility(GONE);
            } else {
                accountStatusBadgeView.setVisibility(VISIBLE);
                accountStatusBadgeView.setText(feedItem.getBadDebtBadgeDisplayText());
                accountStatusBadgeView.setTextColor(getContext().getResources().getColor(R.color.wp_ErrorTextColor, null));
            }


            // The discount layout needs all three strings: label, undiscounted amount and discount
            // text. If any one is blank, the else branch shows the single full-amount line
            // instead.
            if (!StringUtils.isNullOrWhiteSpace(feedItem.getAmountLabelDisplayText()) &&
                    !StringUtils.isNullOrWhiteSpace(feedItem.getAmountDueWithoutDiscount()) &&
                    !StringUtils.isNullOrWhiteSpace(feedItem.getDiscountDisplayText())) {
                amountFullView.setVisibility(GONE);
                amountTitleView.setVisibility(VISIBLE);
                amountTitleView.setText(feedItem.getAmountLabelDisplayText());

                // When true, the struck-through original amount is hidden and the primary line
                // falls back to the undiscounted amount, as decided below.
                boolean hideSecondaryAmount = feedItem.getHideDiscountedAmount();
                if (!hideSecondaryAmount) {
                    amountDueSecondaryView.setVisibility(VISIBLE);
                    amountDueSecondaryView.setText(feedItem.getAmountDueWithoutDiscount());
                    amountDueSecondaryView.setTextColor(getContext().getResources().getColor(R.color.wp_SubtleTextColor, null));
                    // ORing in the strike-through flag keeps any paint flags already set on the
                    // view.
                    amountDueSecondaryView.setPaintFlags(amountDueSecondaryView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    amountDueSecondaryView.setTextSize(14);
                } else {
                    amountDueSecondaryView.setVisibility(GONE);
                }

                amountDuePrimaryView.setVisibility(VISIBLE);
                amountDuePrimaryView.setTextSize(22);

                // Example: without discount "$100", with discount "$90", hide false gives a struck
                // "$100" and a primary "$90". With hide true, or with a blank discounted amount,
                // the primary shows "$100".
                if (StringUtils.isNullOrWhiteSpace(feedItem.getAmountDueWithDiscount()) || hideSecondaryAmount) {
                    amountDuePrimaryView.setText(feedItem.getAmountDueWithoutDiscount());
                } else {
                    amountDuePrimaryView.setText(feedItem.getAmountDueWithDiscount());
                }

                discountHelpTextView.setVisibility(VISIBLE);
                discountHelpTextView.setText(feedItem.getDiscountDisplayText());
                discountHelpTextView.setTextColor(getContext().getResources().getColor(R.color.wp_SubtleTextColor, null));
                discountHelpTextView.setTextSize(14);
            } else {
                // Fallback layout: only the full amount line is shown, and every view of the
                // discount layout is set GONE so a previous item's breakdown does not remain.
                amountFullView.setVisibility(VISIBLE);
                amountFullView.setText(feedItem.getAmountDueDisplayText());
                amountTitleView.setVisibility(GONE);
                amountDuePrimaryView.setVisibility(GONE);
                amountDueSecondaryView.setVisibility(GONE);
                discountHelpTextView.setVisibility(GONE);
            }


            // Stays null for remote logos, so only the local-icon case gets recoloring.
            ImageLoaderImageView.IImageProcessor imageProcessor = null;
            IImageDataSource imageDataSource;
            if (StringUtils.isNullOrWhiteSpace(feedItem.getServiceAreaLogoUrl())) {
                // With no logo URL, the icon is a local image chosen by the item's icon key.
                imageDataSource = HomeImageUtils.getMenuImage(getContext(), feedItem.getServiceAreaLogoIconKey());

                //Recolor the icon to the tint color of the theme.
                imageProcessor = new ImageLoaderImageView.IImageProcessor() {
                    @Override
                    public Drawable processImage(BitmapDrawable image) {
                        // Tints the bitmap drawable in place with the current organization theme's
                        // branded tint color and returns that same drawable.
                        UiUtil.colorifyDrawable(image, ContextProvider.get().
                                getContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                        return image;
                    }
                };
                // Negative padding lets the local icon draw 20 pixels past each edge of the view.
                serviceAreaIconView.setPadding(-20, -20, -20, -20);
            } else {
                // Remote logo source; the URL is read from the item when the loader asks for it.
                imageDataSource = new ICacheableImageDataSource() {
                    @Override
                    public String getImageURL() {
                        return feedItem.getServiceAreaLogoUrl();
                    }
                };
                // Resets padding explicitly because the local-icon branch may have left negative
                // padding on this view from an earlier bind.
                serviceAreaIconView.setPadding(0, 0, 0, 0);
            }
            //Load the image
            serviceAreaIconView.setImage(imageDataSource, null, null, null, imageProcessor);

            if (!feedItem.shouldShowWatermark()) {
                watermarkView.setVisibility(GONE);
            } else {
                watermarkView.setVisibility(VISIBLE);
            }


        }

    }


    /**
     * Calls the base lookup first, then caches this layout's views; each cast throws
     * ClassCastException if an id resolves to a different view type.
     */
    @Override
    public void findViews() {
        super.findViews();
        amountFullView = (MyChartTextView) findViewById(R.id.wp_amount_full);
        serviceAreaNameView = (MyChartTextView) findViewById(R.id.wp_service_area_name);
        billingSystemView = (MyChartTextView) findViewById(R.id.wp_billing_system);
        guarantorNumberView = (MyChartTextView) findViewById(R.id.wp_guarantor_number);
        serviceAreaIconView = (ImageLoaderImageView) findViewById(R.id.wp_service_area_icon);
        watermarkView = (ImageView) findViewById(R.id.wp_watermark);
        accountStatusBadgeView = (MyChartTextView) findViewById(R.id.wp_account_status_badge);
        amountTitleView = (MyChartTextView) findViewById(R.id.wp_amount_title);
        amountDueSecondaryView = (MyChartTextView) findViewById(R.id.wp_amount_due_secondary);
        amountDuePrimaryView = (MyChartTextView) findViewById(R.id.wp_amount_due_primary);
        discountHelpTextView = (MyChartTextView) findViewById(R.id.wp_discount_help_text);

    }
}
