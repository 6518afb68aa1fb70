/*
 * An option card whose selected state is held entirely by its checkbox. The constructors inflate
 * the layout and keep references to the child views. setContent fills in the text and icon and
 * remembers the title and subtext, so updateAccessibilityDescription can rebuild the card's spoken
 * description. toggle also calls it after flipping the checkbox. applyTheme tints the icon and the
 * checkbox with the theme's branded tint color.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartCardView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.infectioncontrol.R;

public class SelectableOptionCard extends LinearLayout {

    private MyChartTextView titleView;
    private MyChartTextView subtextView;
    private ImageView icon;
    private CheckBox checkmark;
    private MyChartCardView cardRoot;
    private IPETheme theme;
    /**
     * Copies of the shown text, used to rebuild the accessibility description on every toggle.
     * They stay null until setContent runs.
     */
    private String title, subtext;

    public SelectableOptionCard(@NonNull Context context) {
        super(context);
        initViews();
    }

    public SelectableOptionCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SelectableOptionCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.selectable_option_card, this);
        cardRoot = rootView.findViewById(R.id.selectable_option_card_root);
        icon = rootView.findViewById(R.id.selectable_option_card_icon);
        titleView = rootView.findViewById(R.id.selectable_option_card_title);
        subtextView = rootView.findViewById(R.id.selectable_option_card_subtext);
        checkmark = rootView.findViewById(R.id.selectable_option_card_checkmark);
    }

    public void setContent(String title, String subtext, Drawable iconImage) {
        titleView.setText(title);
        subtextView.setText(subtext);
        icon.setImageDrawable(iconImage);
        this.title = title;
        this.subtext = subtext;
        // Sets the description for the current checked state right away, so it is correct before
        // the first toggle.
        updateAccessibilityDescription();
    }

    public void applyTheme(IPETheme theme) {
        this.theme = theme;
        // The color filter tints the icon drawable, and the tint list below colors the checkbox
        // button in every state.
        this.icon.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        this.checkmark.setButtonTintList(ColorStateList.valueOf(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR)));
    }

    public void hideCheckmark() {
        // Only hides the checkbox; toggle and isSelected still read and flip its checked state.
        this.checkmark.setVisibility(GONE);
    }

    private void select() {
        this.checkmark.setChecked(true);
    }

    private void deselect() {
        this.checkmark.setChecked(false);
    }

    /**
     * Flips the checkbox, for example from unchecked to checked. The description is refreshed
     * afterwards so it matches the new state.
     */
    public void toggle() {
        if(checkmark.isChecked()) {
            deselect();
        } else {
            select();
        }
        updateAccessibilityDescription();
    }

    /**
     * Overrides View's own selected flag to report the checkbox state instead, so calling
     * setSelected on the card does not change what this returns.
     */
    @Override
    public boolean isSelected() {
        return this.checkmark.isChecked();
    }

    /**
     * Picks one of two format strings by checked state and passes title and subtext to each. The
     * result goes on cardRoot, so a screen reader announces the card as one item.
     */
    private void updateAccessibilityDescription() {
        if(checkmark.isChecked()) {
            cardRoot.setContentDescription(getContext().getString(R.string.wp_infection_control_wallet_export_selection_selected_card_accessibility, title, subtext));
        } else {
            cardRoot.setContentDescription(getContext().getString(R.string.wp_infection_control_wallet_export_selection_unselected_card_accessibility, title, subtext));

        }

    }
}
