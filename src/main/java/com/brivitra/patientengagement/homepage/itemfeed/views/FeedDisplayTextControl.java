package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.CareEverywhereInformation;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This control is used internally to display text and icons for display within a feed item.
 */

public class FeedDisplayTextControl extends LinearLayout {

    private ImageLoaderImageView feedIcon;
    private ImageLoaderImageView subIcon;
    private View iconContainer;
    private MyChartTextView displayText;
    private MyChartTextView subDisplayText;
    private ImageView topRightIcon;

    public FeedDisplayTextControl(Context context) {
        super(context);
    }


    public FeedDisplayTextControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedDisplayTextControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(final FeedItem item) {
        // Child views are looked up lazily on the first bind.
        if (displayText == null) { findViews(); }

        setDisplayText(item.getDisplayText());
        // The subtitle is cleared so a recycled control does not show an earlier item's subtitle.
        setSubDisplayText(null);

        Bitmap payorLogo = null;
        final CareEverywhereInformation ceInfo = item.getCareEverywhereInformation();
        if (ceInfo != null && ceInfo.shouldShowPayerInfo()) {
            byte[] payorLogoInfo = ceInfo.getPayerLogoData();
            // The logo is decoded once and reused both as the feed icon and as the top-right logo.
            // A null byte array throws NullPointerException. Undecodable bytes give a null bitmap.
            payorLogo = BitmapFactory.decodeByteArray(payorLogoInfo, 0, payorLogoInfo.length);
        }

        final IImageDataSource iconDataSource = item.getIcon(getContext());

        // Topic 99 with payer info shows the payer logo as the main icon. In that case the
        // top-right icon is hidden below, so the logo does not appear twice.
        if (item.getTopicId() == 99 &&
                ceInfo != null &&
                ceInfo.shouldShowPayerInfo()) {
            setFeedIconImageView(new BitmapDrawable(getResources(), payorLogo));
        } else {
            setFeedIconImageView(iconDataSource);
        }

        IImageDataSource subIconDataSource = item.getSubicon(getContext());
        // This must run after the feed icon is set, because it checks whether the icon container
        // was hidden.
        setSubIconImageView(subIconDataSource);

        if (ceInfo != null) {
            final PEOrganizationInfo ceOrgInfo = new PEOrganizationInfo(ceInfo);
            View.OnClickListener h2gClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCareEverywhereClick(ceInfo, v);
                }
            };
            // Three outcomes are possible: the topic 99 item has no top-right icon, a payer shows
            // its circular logo, and otherwise the organisation logo is loaded into the view.
            if (ImageLoader.shouldUseOrgLogoCE(ContextProvider.get().getContext())) {
                if (item.getTopicId() == 99) {
                    // do not show icon
                    hideTopRightIcon();
                } else if (ceInfo.shouldShowPayerInfo()) {
                    setTopRightPayerLogo(payorLogo, h2gClickListener);
                } else {
                    // Resource 0 clears any earlier image before the organisation logo loads
                    // asynchronously into the same view.
                    setTopRightIcon(0, h2gClickListener);
                    ImageLoader.displayOrganizationLogo(getContext(), ceOrgInfo, topRightIcon);
                }
            } else {
                // Without organisation logos, a fixed Care Everywhere icon is shown.
                setTopRightIcon(R.drawable.care_everywhere_gray, h2gClickListener);
            }
        } else {
            hideTopRightIcon();
        }
    }

    /**
     * Set an IImageDataSource to be used in the feed icon ImageLoaderImageView
     */
    public void setFeedIconImageView(@Nullable IImageDataSource image) {
        if (image == null) {
            feedIcon.setImage(null);
            feedIcon.setVisibility(GONE);
            iconContainer.setVisibility(GONE);
        } else {
            feedIcon.setImage(image, null, null, null, null);
            feedIcon.setVisibility(VISIBLE);
            iconContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Set a Drawable to be used in the feed icon ImageLoaderImageView
     */
    public void setFeedIconImageView(Drawable image) {
        if (image == null) {
            feedIcon.setImage(null);
            feedIcon.setVisibility(GONE);
            iconContainer.setVisibility(GONE);
        } else {
            feedIcon.setImage(image);
            feedIcon.setVisibility(VISIBLE);
            iconContainer.setVisibility(VISIBLE);
        }
    }

    private void onCareEverywhereClick(CareEverywhereInformation ceInfo, final View anchorView) {
        PEOrganizationInfo orgInfo = new PEOrganizationInfo(ceInfo);
        showH2GPopup(anchorView.getContext(), orgInfo);
    }

    /**
     * Set the top right icon of the FeedDisplayTextControl
     * @param icon The drawable id of the icon to be set.
     * @param onClickListener The {@link android.view.View.OnClickListener} which will be invoked when the top right icon
     *                        has been pressed/clicked.
     */
    public void setTopRightIcon(final int icon, final View.OnClickListener onClickListener) {
        topRightIcon.setVisibility(VISIBLE);
        topRightIcon.setImageResource(icon);
        InstrumentationCallbacks.setOnClickListenerCalled(topRightIcon, onClickListener);
    }

    public void setTopRightPayerLogo(final Bitmap bmp, final View.OnClickListener onClickListener) {
        final int DIAMETER_RATIO = 1;

        int defaultColor = getContext().getResources().getColor(com.brivitra.patientengagement.core.R.color.wp_portrait_default_background);
        // Both branches build the same drawable; a null bitmap is passed through as is.
        CircularBitmapDrawable drawable = (bmp == null) ? new CircularBitmapDrawable(
                getContext(), bmp, ' ', defaultColor, DIAMETER_RATIO) :
                new CircularBitmapDrawable(getContext(), bmp,
                ' ', defaultColor, DIAMETER_RATIO);
        topRightIcon.setVisibility(VISIBLE);
        topRightIcon.setImageDrawable(drawable);
        InstrumentationCallbacks.setOnClickListenerCalled(topRightIcon, onClickListener);
    }


    private void hideTopRightIcon() {
        topRightIcon.setVisibility(GONE);
        InstrumentationCallbacks.setOnClickListenerCalled(topRightIcon, null);
    }

    /**
     * Creates an H2G Popup used to notify the user when the item in the feed is an external item
     * @param anchorView The context used to find the fragment manager that shows the dialog.
     * @param orgInfo The PEOrganizationInfo object in which information is being pulled to show in the DialogFragment.
     */
    public void showH2GPopup(Context anchorView, final PEOrganizationInfo orgInfo) {
        List<PEOrganizationInfo> orgListH2g = new ArrayList<>();
        orgListH2g.add(orgInfo);
        DialogFragment h2gDialog = H2GDataSourceFragment.newInstance(
                orgListH2g,
                anchorView.getResources().getString(R.string.wp_home_information_from), true, false);
        FragmentManager fragmentManager = null;
        // A dialog is shown only when the given context is itself a FragmentActivity. A wrapped
        // context finds no manager, and the click does nothing.
        if (anchorView instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity)anchorView).getSupportFragmentManager();
        }
        if (fragmentManager != null) {
            h2gDialog.show(fragmentManager, "h2g2_pop_up");
        }
    }


    public enum BackgroundStyle {
        NEUTRAL,
        SUCCESS,
        WARNING
    }

    /**
     * Set the text on this view.
     *
     * @param displayStringTitle The body text displayed on this view.
     * @param displayStringSubtitle The subtitle text displayed on this view.
     */
    public void setTexts(@Nullable String displayStringTitle, @Nullable String displayStringSubtitle) {
        setDisplayTextWithRamp(displayStringTitle, FontRamp.H4);
        setSubDisplayText(displayStringSubtitle);
    }

    private void setDisplayTextWithRamp(final String str, final FontRamp fontRamp) {
        // A null ramp falls back to Body.
        FontRamp actualFontRamp = fontRamp != null ? fontRamp : FontRamp.Body;
        displayText.setFontRamp(actualFontRamp);

        if (StringUtils.isNullOrWhiteSpace(str)) {
            // Hide the display text, if there is nothing to show.
            displayText.setText("");
            displayText.setVisibility(GONE);
        } else {
            // Show the display text and set the text.
            displayText.setText(str);
            displayText.setVisibility(VISIBLE);
        }
    }

    private void findViews() {
        displayText = findViewById(R.id.wp_feed_display_string);
        subDisplayText = findViewById(R.id.wp_feed_sub_display_string);
        feedIcon = findViewById(R.id.wp_feed_icon);
        topRightIcon = findViewById(R.id.wp_feed_top_right);
        subIcon = findViewById(R.id.wp_feed_sub_icon);
        iconContainer = findViewById(R.id.wp_feed_icon_container);
    }

    /**
     * Set the sub display text.
     * @param stringSubDisplay The subdisplay text of this view.
     * If stringSubDisplay is null or whitespace, the subdisplay text on the view will be set to "" and
     * and the view will be hidden.
     */
    private void setSubDisplayText(@Nullable String stringSubDisplay) {
        if(StringUtils.isNullOrWhiteSpace(stringSubDisplay)) {
            subDisplayText.setText("");
            subDisplayText.setVisibility(GONE);
        } else {
            subDisplayText.setText(stringSubDisplay);
            subDisplayText.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the image of the sub icon.
     * @param iconDataSource The IImageDataSource for the sub icon.
     * If iconDataSource is null, the sub icon is hidden.
     */
    private void setSubIconImageView(@Nullable IImageDataSource iconDataSource) {
        if(iconDataSource != null) {
            // A sub icon needs the container shown. When no main icon exists, a clear drawable
            // fills the main icon slot so the sub icon still has its container.
            if (iconContainer.getVisibility() == GONE) {
                feedIcon.setVisibility(VISIBLE);
                iconContainer.setVisibility(VISIBLE);
                ColorDrawable clearColor = new ColorDrawable(getContext().getResources().getColor(R.color.wp_Clear));
                feedIcon.setImage(clearColor);
            }
            subIcon.setVisibility(VISIBLE);
            subIcon.setImage(iconDataSource, null, null, null, null);
        } else {
            subIcon.setVisibility(GONE);
        }
    }

    public MyChartTextView getDisplayStringTextView() {
        return displayText;
    }

    public MyChartTextView getSubtextTextView() {
        return subDisplayText;
    }

    public Drawable getTopRightDrawable() {
        return topRightIcon.getDrawable();
    }

    public void setDisplayText(@Nullable String displayString) {
        setDisplayTextWithRamp(displayString, FontRamp.Body);
    }

    public void setSemiBoldText(@Nullable String displayString) {
        setTexts(displayString, null);
    }

    public void setStyle(BackgroundStyle style) {
        final Context context = getContext();

        final IPETheme theme = ContextProvider.get().getContext().getOrganization().getTheme();
        switch (style) {
            case WARNING:
                setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
                break;
            case SUCCESS:
                setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR));
                break;
            case NEUTRAL:
            default:
                // Clear the background override on neutral
                setBackground(null);
                break;
        }

        // Padding is applied for every style, including neutral.
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
        setPadding(padding, padding, padding, padding);
    }
}
