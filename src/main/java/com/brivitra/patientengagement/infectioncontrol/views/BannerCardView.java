/*
 * A reusable banner card that inflates a fixed layout into itself and then fills in an icon, a
 * title and subtext when asked. Each constructor calls initViews, so the child view references are
 * set before any setter runs. setContent passes its subtext and icon on to setSubtextAndIcon, and
 * setBannerSize, setRootColor and hideTitle restyle the children that are already inflated.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.infectioncontrol.R;

public class BannerCardView extends LinearLayout {

    private MyChartTextView title;
    private MyChartTextView subtext;
    private ImageView icon;
    private LinearLayout bannerRoot;

    public enum BannerSize {
        Small,
        Normal
    }

    public BannerCardView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public BannerCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BannerCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this card as the root attaches the layout's views directly to this
        // LinearLayout, so the lookups below search this card's own children.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.wp_banner_card, this);
        bannerRoot = rootView.findViewById(R.id.wp_banner_root);
        icon = rootView.findViewById(R.id.wp_banner_icon);
        title = rootView.findViewById(R.id.wp_banner_title);
        subtext = rootView.findViewById(R.id.wp_banner_subtext);
    }

    public void setContent(String titleText, String subtextText, Drawable iconImage) {
        title.setText(titleText);
        setSubtextAndIcon(subtextText, iconImage);
    }

    /**
     * Separate from setContent so callers can change the subtext and icon while keeping a title
     * that was set earlier.
     */
    public void setSubtextAndIcon(String subtextText, Drawable iconImage) {
        subtext.setText(subtextText);
        icon.setImageDrawable(iconImage);
    }

    public void setupIconAx(String accessibilityDescription) {
        icon.setContentDescription(accessibilityDescription);
    }

    /**
     * Starts from the Normal values of a 16sp title, 13sp subtext and 30dp icon, and only Small
     * overrides them, to 13sp, 11sp and 24dp. SP text sizes follow the user's font scale.
     */
    public void setBannerSize(BannerSize bannerSize) {
        int iconSize = 30;
        float textSize = 16;
        float subtextSize = 13;
        switch (bannerSize) {
            case Small:
                textSize = 13;
                subtextSize = 11;
                iconSize = 24;
                break;
        }
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        subtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextSize);

        // The dp size is converted to pixels for this context and rounded, because layout params
        // take whole pixels.
        iconSize = Math.round(UiUtil.convertDPtoPX(getContext(), iconSize));
        // Width and height get the same value, so the icon stays square.
        icon.getLayoutParams().height = iconSize;
        icon.getLayoutParams().width = iconSize;
    }

    public void setRootColor(int color, int strokeColor) {
        Drawable background = bannerRoot.getBackground();
        if (background instanceof GradientDrawable) {
            // mutate() keeps the color change on this banner's background instead of on other
            // drawables that share its state. Backgrounds that are not a GradientDrawable are left
            // unchanged.
            GradientDrawable shape = (GradientDrawable) background.mutate();
            shape.setColor(color);
        }
    }

    public void hideTitle() {
        // GONE also removes the title from the layout, so it takes up no space.
        title.setVisibility(GONE);
    }
}
