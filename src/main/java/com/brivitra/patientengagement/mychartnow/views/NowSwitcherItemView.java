/*
 * A selectable tab item that inflates a label, icon, count badge and underline from one layout,
 * and shows selection by recoloring the label and icon and fading the underline in or out. The
 * constructor takes the unselected color from resources and the selected color from the
 * organization theme when one is present (black otherwise), then puts the view in its unselected
 * look. Label and badge setters rebuild the accessibility content description after each change,
 * so it keeps matching what is shown. updateSelectedState either animates the three properties
 * together or sets them at once, while switcherContext is only held for callers to read back.
 */
package com.brivitra.patientengagement.mychartnow.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.mychartnow.R;

/**
 * A switcher view designed to be used with the MyChartNow page. It contains a title, an icon, an underline indicating
 * selected state, and an optional badge for displaying a count (eg number of unread messages).
 */
public class NowSwitcherItemView extends ConstraintLayout {

    /**
     * Looked up once by id in the constructor from the inflated layout, then reused by every
     * setter.
     */
    private final MyChartTextView labelView;
    private final TextView badgeView;
    private final ImageView imageView;
    private final View underlineView;

    private final int unselectedColor;
    /**
     * Not final because the constructor replaces the black default with the theme's branded color
     * when a theme is found; the underline is also painted in it.
     */
    private int selectedColor;

    private IMyChartNowComponentAPI.MyChartNowSwitcherContext switcherContext;

    /**
     * Builds the spoken description from the label alone, or from the label and the badge through
     * the wp_now_tab_acc_label format while the badge is not GONE; e.g. label "Messages" with
     * count 3 passes both "Messages" and "3", and count 0 gives just "Messages".
     */
    private void updateContentDescription() {
        // The label text is converted to a plain String, so styled text set through
        // setLabel(CharSequence) is read without its styling.
        String switcherText = labelView.getText().toString();
        Context parentContext = getContext();
        if (badgeView.getVisibility() != View.GONE && parentContext != null) {
            CharSequence badgeText = badgeView.getText();
            switcherText = parentContext.getString(R.string.wp_now_tab_acc_label, switcherText, badgeText);
        }
        setContentDescription(switcherText);
    }

    public void setLabel(CharSequence text) {
        labelView.setText(text);
        updateContentDescription();
    }

    public void setLabel(@StringRes int resId) {
        labelView.setText(resId);
        updateContentDescription();
    }

    public void setImage(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Any count of zero or below clears and hides the badge, so -1 behaves like 0, while 12 shows
     * "12"; the description is rebuilt last so it sees the new visibility.
     */
    public void setBadgeCount(int count) {
        if(count > 0) {
            badgeView.setText(String.valueOf(count));
            badgeView.setVisibility(View.VISIBLE);
        }
        else {
            badgeView.setText("");
            badgeView.setVisibility(View.GONE);
        }
        updateContentDescription();
    }

    /**
     * Both the icon and the label animate from the label's current text color to the same target,
     * and the underline from its current alpha, so a call made partway through an earlier
     * transition continues from the colors on screen.
     */
    public void updateSelectedState(boolean selected, boolean animate) {
        super.setSelected(selected);

        float fromAlpha = underlineView.getAlpha();
        float toAlpha = selected ? 1f : 0f;

        final int fromColor = labelView.getCurrentTextColor();
        final int toColor = selected ? selectedColor : unselectedColor;
        if (animate) {
            final long duration = 500;

            // ObjectAnimator finds setColorFilter(int) and setTextColor(int) from the
            // "colorFilter" and "textColor" property names, and ofArgb blends each ARGB channel
            // separately.
            ObjectAnimator imageColorAnimator = ObjectAnimator.ofArgb(imageView, "colorFilter",
                    fromColor, toColor);
            ObjectAnimator labelColorAnimator = ObjectAnimator.ofArgb(labelView, "textColor",
                    fromColor, toColor);
            ObjectAnimator underlineFadeAnimator = ObjectAnimator.ofFloat(underlineView, "alpha",
                    fromAlpha, toAlpha);
            // All three animators share the set's 500 ms duration and linear interpolator, so
            // color and underline finish together.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    imageColorAnimator,
                    labelColorAnimator,
                    underlineFadeAnimator);
            set.setDuration(duration);
            set.setInterpolator(new LinearInterpolator());
            set.start();
        }
        else {
            // Instant transition
            underlineView.setAlpha(toAlpha);
            imageView.setColorFilter(toColor);
            labelView.setTextColor(toColor);
        }
    }

    /**
     * Returns whatever setSwitcherContext last stored, or null until it is called.
     */
    public IMyChartNowComponentAPI.MyChartNowSwitcherContext getSwitcherContext() {
        return switcherContext;
    }

    public void setSwitcherContext(IMyChartNowComponentAPI.MyChartNowSwitcherContext context) {
        this.switcherContext = context;
    }

    /** @see ConstraintLayout#ConstraintLayout(Context) */
    public NowSwitcherItemView(Context context) {
        // Passes null attributes and style 0 so all setup happens in the three-argument
        // constructor.
        this(context, null, 0);
    }

    /** @see ConstraintLayout#ConstraintLayout(Context, AttributeSet, int) */
    public NowSwitcherItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout's views become children of this view and the returned
        // root is this view, so the lookups below search its own children.
        View hierarchyRoot = inflater.inflate(R.layout.wp_mychart_now_switcher_item, this, true);

        // Get sub-views from layout
        labelView = hierarchyRoot.findViewById(R.id.buttonLabel);
        badgeView = hierarchyRoot.findViewById(R.id.buttonBadge);
        imageView = hierarchyRoot.findViewById(R.id.buttonImage);
        underlineView = hierarchyRoot.findViewById(R.id.underlineView);

        // Get colors from theme
        final Resources res = context.getResources();
        // The selected color stays black unless the organization context, its organization and its
        // theme are all non-null.
        unselectedColor = res.getColor(R.color.wp_TabBarItemColor);
        selectedColor = Color.BLACK;
        OrganizationContext contextHolder = ContextProvider.get().getContext();
        if (contextHolder != null && contextHolder.getOrganization() != null) {
            IPETheme theme = contextHolder.getOrganization().getTheme();
            if (theme != null) {
                selectedColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
            }
        }

        // Set initial not-selected state
        underlineView.setAlpha(0f);
        // The underline always carries the selected color; whether it shows depends only on its
        // alpha, which starts at 0.
        underlineView.setBackgroundColor(selectedColor);
        labelView.setTextColor(unselectedColor);
        imageView.setColorFilter(unselectedColor);
        // Sets the first description from the layout's initial label, before any setter runs.
        updateContentDescription();

    }
}
