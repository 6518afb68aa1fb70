/*
 * Base class for one expandable row on the status screen: a headline with optional second and
 * third lines, an icon, a collapsible subtext section and an optional info banner. The constructor
 * records the patient context, listener and transition flag, then inflates the layout and looks up
 * every child view. Subclasses call setTheme and then setRowContent or setRowDetails, and
 * optionally setCustomSubtext and showInfoBanner. The expand toggle starts hidden and becomes
 * active only once a non-blank subtext or a custom subtext view is supplied. expandSubtext,
 * collapseSubtext and toggleSubtext keep the section, the toggle icon's rotation and the spoken
 * description in step.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusListener;
import com.brivitra.patientengagement.infectioncontrol.utilities.BannerUtils;

public abstract class CovidStatusDetailRow extends LinearLayout {

    /**
     * Shared with subclasses. theme stays null until setTheme receives a non-null value, and
     * banner styling and the subclass history view are skipped while it is null.
     */
    protected PatientContext patientContext;
    protected CovidStatusListener screeningListener;
    protected IPETheme theme;
    /**
     * Read during inflation, so it has to be set before initViews runs; when it is true, the root
     * gets no layout transition.
     */
    protected boolean suppressLayoutTransition;

    // Header views
    private LinearLayout rootLayout;
    /**
     * Holds the headline views. Its content description is what accessibility services read for
     * the row, and it is rebuilt whenever the text or the expansion state changes.
     */
    private LinearLayout primaryContent;
    protected MyChartTextView primaryText;
    private MyChartTextView secondaryText;
    private MyChartTextView tertiaryText;
    protected ImageView primaryIcon;
    protected ImageView toggleIcon;
    private ImageView externalDataIcon;

    /**
     * The whole expandable area; its visibility, GONE or VISIBLE, is the collapsed or expanded
     * state that toggleSubtext reads.
     */
    private LinearLayout subtextSection;
    private MyChartTextView simpleSubtext;
    /**
     * Holds at most one custom view, which setCustomSubtext replaces.
     */
    private LinearLayout customSubtextHolder;
    private LinearLayout infoBannerHolder;
    private LinearLayout infoBanner;
    private ImageView infoBannerIcon;
    private ProgressBar infoBannerLoading;
    protected MyChartTextView infoBannerTitle;
    private MyChartTextView infoBannerText;
    private LinearLayout infoBannerButtonHolder;
    private CoreButton infoBannerPrimaryButton;
    private CoreButton infoBannerSecondaryButton;

    /**
     * Chooses the banner's background color, icon, icon description and title color in
     * showInfoBanner.
     */
    public enum BannerStyle {
        INFORMATIONAL,
        SUCCESS,
        WARNING
    };

    public int getLayoutId() {
        return R.layout.covid_status_detail_row;
    }

    /**
     * Form without a second or third line, so both of those lines are hidden.
     */
    public void setRowContent(String primaryText, String subtext, Integer resId, Integer fontColor) {
        setRowDetails(primaryText, null, null, subtext, resId, fontColor);
    }

    /**
     * Blank second and third lines are set to GONE; this method does not make them visible again.
     */
    public void setRowDetails(final String primaryText, String secondaryText, String tertiaryText, String subtext, Integer resId, Integer fontColor) {
        this.primaryText.setText(primaryText);
        this.secondaryText.setText(secondaryText);
        this.tertiaryText.setText(tertiaryText);
        this.simpleSubtext.setText(subtext);

        if (StringUtils.isNullOrWhiteSpace(secondaryText)) {
            this.secondaryText.setVisibility(GONE);
        }
        if (StringUtils.isNullOrWhiteSpace(tertiaryText)) {
            this.tertiaryText.setVisibility(GONE);
        }

        // A non-blank subtext makes the row expandable by showing the toggle and wiring the click
        // handlers; a blank one leaves the toggle as it was.
        if (!StringUtils.isNullOrWhiteSpace(subtext)) {
            setupClickListeners();
        }

        // Without an icon id, the icon turns INVISIBLE rather than GONE, so it still takes its
        // space in the layout.
        if (resId != null) {
            primaryIcon.setImageResource(resId);
        } else {
            primaryIcon.setVisibility(INVISIBLE);
        }

        // fontColor tints both the headline text and the icon; null leaves both unchanged.
        if (fontColor != null) {
            this.primaryText.setTextColor(fontColor);
            primaryIcon.setColorFilter(fontColor);
        }

        // Built last so that the description holds the new texts and the collapsed or expanded
        // label matching the section's current visibility.
        primaryContent.setContentDescription(buildAccessibilityDescription(subtextSection.getVisibility() == GONE));
    }

    /**
     * Text-only banner with no title, no buttons and no loader; every overload ends in the
     * eight-argument version below.
     */
    public void showInfoBanner(String text, BannerStyle style) {
        showInfoBanner("", text, "", null, style);
    }

    public void showInfoBanner(String title, String text, String buttonText, View.OnClickListener buttonListener,
                               BannerStyle style) {
        showInfoBanner(title, text, buttonText, buttonListener, style, false);
    }

    public void showInfoBanner(String title, String text, String primaryButtonText, View.OnClickListener primaryButtonListener,
                                String secondaryButtonText, View.OnClickListener secondaryButtonListener,
                                BannerStyle style) {
        showInfoBanner(title, text, primaryButtonText, primaryButtonListener,
                secondaryButtonText, secondaryButtonListener,
                style, false);
    }

    public void showInfoBanner(String title, String text,
                               String buttonText, View.OnClickListener buttonListener,
                               BannerStyle style, boolean hasLoader) {
        showInfoBanner(title, text, buttonText, buttonListener, null, null, style, hasLoader);
    }

    /**
     * Showing a banner also expands the subtext section, without animation.
     */
    public void showInfoBanner(String title, String text,
                               String primaryButtonText, View.OnClickListener primaryButtonListener,
                               String secondaryButtonText, View.OnClickListener secondaryButtonListener,
                               BannerStyle style, boolean hasLoader) {
        boolean showButton = false;
        infoBannerHolder.setVisibility(VISIBLE);
        expandSubtext(false);

        // hasLoader swaps the banner icon for a progress spinner; this method never leaves both of
        // them visible.
        if (hasLoader) {
            infoBannerIcon.setVisibility(GONE);
            infoBannerLoading.setVisibility(VISIBLE);
        } else {
            infoBannerIcon.setVisibility(VISIBLE);
            infoBannerLoading.setVisibility(GONE);
        }

        // The title, the text and each button are shown only when their string is non-blank; a
        // blank button string also leaves that button's listener unset.
        if (StringUtils.isNullOrWhiteSpace(title)) {
            infoBannerTitle.setVisibility(GONE);
        } else {
            infoBannerTitle.setVisibility(VISIBLE);
            infoBannerTitle.setText(title);
        }

        if (StringUtils.isNullOrWhiteSpace(text)) {
            infoBannerText.setVisibility(GONE);
        } else {
            infoBannerText.setVisibility(VISIBLE);
            infoBannerText.setText(text);
        }

        if (StringUtils.isNullOrWhiteSpace(primaryButtonText)) {
            infoBannerPrimaryButton.setVisibility(GONE);
        } else {
            infoBannerPrimaryButton.setVisibility(VISIBLE);
            infoBannerPrimaryButton.setText(primaryButtonText);
            InstrumentationCallbacks.setOnClickListenerCalled(infoBannerPrimaryButton, primaryButtonListener);
            showButton = true;
        }

        if (StringUtils.isNullOrWhiteSpace(secondaryButtonText)) {
            infoBannerSecondaryButton.setVisibility(GONE);
        } else {
            infoBannerSecondaryButton.setVisibility(VISIBLE);
            infoBannerSecondaryButton.setText(secondaryButtonText);
            InstrumentationCallbacks.setOnClickListenerCalled(infoBannerSecondaryButton, secondaryButtonListener);
            showButton = true;
        }

        // The button row appears only when at least one of the two buttons is shown.
        if (showButton) {
            infoBannerButtonHolder.setVisibility(VISIBLE);
        } else {
            infoBannerButtonHolder.setVisibility(GONE);
        }

        // Without a theme, the content is filled in but the background color, icon image, icon
        // description and title color are left as they were.
        if (theme == null) {
            return;
        }

        // Set the style based on the type
        Drawable bg = infoBanner.getBackground();
        // The background is recolored only when it is a GradientDrawable. mutate() gives this view
        // its own drawable state, so the color change does not reach other drawables loaded from
        // the same resource.
        GradientDrawable shape = null;
        if (bg instanceof GradientDrawable) {
            // cast to 'GradientDrawable'
            shape = (GradientDrawable) bg.mutate();
        }

        switch (style) {
            case SUCCESS:
                if (shape != null) {
                    shape.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR));
                }
                infoBannerIcon.setImageResource(R.drawable.wp_icon_circle_check_outline);
                infoBannerIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_success_banner_icon_accessibility_text));
                infoBannerTitle.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_TEXT_COLOR));
                break;
            case WARNING:
                if (shape != null) {
                    shape.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
                }
                // title color is left unchanged for warning banner
                infoBannerIcon.setImageResource(R.drawable.warning_banner_icon);
                infoBannerIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
                break;
            case INFORMATIONAL:
            default:
                if (shape != null) {
                    shape.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
                }
                infoBannerIcon.setImageResource(R.drawable.information_circle_with_outline);
                infoBannerIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_information_banner_icon_accessibility_text));
                infoBannerTitle.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                break;
        }
    }

    public void hideInfoBanner() {
        infoBannerHolder.setVisibility(GONE);
    }

    /**
     * Makes the section visible and fades it to full opacity over 400 ms, and flips the toggle
     * icon to 180 degrees on the X axis, animating the flip only when showAnim is true. The row
     * description and a spoken announcement both report the expanded state.
     */
    public void expandSubtext(boolean showAnim) {
        subtextSection.setVisibility(VISIBLE);
        subtextSection.animate()
                .alpha(1.0f)
                .setDuration(400)
                .setListener(null);

        if (showAnim) {
            toggleIcon.animate().rotationX(180f);
        } else {
            toggleIcon.setRotationX(180f);
        }

        String label = getResources().getString(R.string.wp_core_ax_section_expanded);
        primaryContent.setContentDescription(buildAccessibilityDescription(false));
        announceForAccessibility(label);
    }

    /**
     * Hides the section at once, turns the toggle icon back to 0 degrees and announces the
     * collapsed state; the row description is rebuilt as collapsed.
     */
    public void collapseSubtext() {
        subtextSection.setVisibility(GONE);
        subtextSection.animate()
                .alpha(0.0f)
                .setDuration(400)
                .setListener(null);

        toggleIcon.animate().rotationX(0f);

        String label = getResources().getString(R.string.wp_core_ax_section_collapsed);
        primaryContent.setContentDescription(buildAccessibilityDescription(true));
        announceForAccessibility(label);
    }

    /**
     * Joins the three header texts with newlines, empty ones included. The collapsed or expanded
     * label is appended only while the toggle is visible, so a row that cannot expand announces no
     * state. Example: headline "A" with blank second and third lines and a visible toggle gives
     * "A", three newlines, then the label.
     */
    private String buildAccessibilityDescription(boolean isCollapsed) {
        String description = primaryText.getText() + "\n" + secondaryText.getText() + "\n" + tertiaryText.getText();
        if (toggleIcon.getVisibility() == GONE) {
            return description;
        }

        if (isCollapsed) {
            description += "\n" + getResources().getString(R.string.wp_core_ax_section_collapsed);
        } else {
            description += "\n" + getResources().getString(R.string.wp_core_ax_section_expanded);
        }

        return description;
    }

    /**
     * Fields are assigned before initViews because inflation reads suppressLayoutTransition.
     * getLayoutId is called during construction, so an override cannot rely on fields of the
     * subclass.
     */
    public CovidStatusDetailRow(Context context, PatientContext patientContext, CovidStatusListener screeningListener, boolean suppressLayoutTransition) {
        super(context);
        this.patientContext = patientContext;
        this.screeningListener = screeningListener;
        this.suppressLayoutTransition = suppressLayoutTransition;
        initViews(context);
    }

    private void initViews(Context context) {
        View v = View.inflate(context, getLayoutId(), this);

        // The CHANGING transition animates the row's size changes as the subtext section opens and
        // closes; it is attached only when transitions are not suppressed.
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        rootLayout = (LinearLayout)v.findViewById(R.id.wp_covid_status_detail_row_root);
        if (!suppressLayoutTransition) {
            rootLayout.setLayoutTransition(transition);
        }

        primaryContent = (LinearLayout)v.findViewById(R.id.wp_covid_status_detail_row_primary_content);
        primaryText = (MyChartTextView)v.findViewById(R.id.wp_covid_status_detail_row_primary_text);
        secondaryText = (MyChartTextView)v.findViewById(R.id.wp_covid_status_detail_row_secondary_text);
        tertiaryText = (MyChartTextView)v.findViewById(R.id.wp_covid_status_detail_row_tertiary_text);
        subtextSection = (LinearLayout)v.findViewById(R.id.wp_covid_status_detail_row_subtext_section);
        simpleSubtext = (MyChartTextView)v.findViewById(R.id.wp_covid_status_detail_row_simple_subtext);
        customSubtextHolder = (LinearLayout)v.findViewById(R.id.wp_covid_status_detail_row_custom_subtext_holder);
        primaryIcon = (ImageView)v.findViewById(R.id.wp_covid_status_detail_row_icon);
        toggleIcon = (ImageView)v.findViewById(R.id.wp_covid_status_detail_row_toggle);
        externalDataIcon = (ImageView)v.findViewById(R.id.wp_external_data_icon);

        infoBanner = (LinearLayout)v.findViewById(R.id.wp_covid_status_detail_row_info_banner);
        infoBannerHolder = (LinearLayout)v.findViewById(R.id.wp_covid_status_detail_row_info_banner_holder);
        infoBannerIcon = (ImageView)v.findViewById(R.id.wp_covid_status_detail_row_info_banner_icon);
        infoBannerLoading = (ProgressBar)v.findViewById(R.id.wp_covid_status_detail_row_info_banner_loading);
        infoBannerTitle = (MyChartTextView)v.findViewById(R.id.wp_covid_status_detail_row_info_banner_title);
        infoBannerText = (MyChartTextView)v.findViewById(R.id.wp_covid_status_detail_row_info_banner_text);
        infoBannerButtonHolder = (LinearLayout)v.findViewById(R.id.wp_covid_status_detail_row_info_banner_button_holder);
        infoBannerPrimaryButton = (CoreButton)v.findViewById(R.id.wp_covid_status_detail_row_info_banner_primary_button);
        infoBannerSecondaryButton = (CoreButton)v.findViewById(R.id.wp_covid_status_detail_row_info_banner_secondary_button);
        // Starts hidden, so toggleSubtext ignores taps until setupClickListeners runs.
        toggleIcon.setVisibility(GONE);
    }

    /**
     * Each call shows the toggle and installs fresh handlers in place of any earlier ones. Taps on
     * the root, on the toggle icon and on the custom subtext all toggle the section.
     */
    private void setupClickListeners() {
        toggleIcon.setVisibility(VISIBLE);
        InstrumentationCallbacks.setOnClickListenerCalled((View) rootLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubtext();
            }
        });
        InstrumentationCallbacks.setOnClickListenerCalled(toggleIcon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleClicked(v);
            }
        });

        // Tapping the custom subtext first moves accessibility focus to the headline, then toggles
        // the section.
        InstrumentationCallbacks.setOnClickListenerCalled((View) customSubtextHolder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                primaryText.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
                toggleSubtext();
            }
        });
    }

    private void onToggleClicked(View v) {
        toggleSubtext();
    }

    /**
     * Does nothing while the toggle is hidden; otherwise the section's current visibility decides
     * between an animated expand and a collapse.
     */
    public void toggleSubtext() {
        if (toggleIcon.getVisibility() == GONE) {
            return;
        }

        if (subtextSection.getVisibility() == GONE) {
            expandSubtext(true);
        } else {
            collapseSubtext();
        }
    }

    /**
     * Replaces any previous custom view, hides the plain subtext and makes the row expandable even
     * when no subtext string was given.
     */
    public void setCustomSubtext(View view) {
        customSubtextHolder.removeAllViews();
        simpleSubtext.setVisibility(GONE);
        customSubtextHolder.addView(view);
        setupClickListeners();
    }

    /**
     * A null or internal organization hides the external-data icon. For an external one, the icon
     * gets a description naming the organization and a click handler, and the logo image is loaded
     * only when ImageLoader.shouldUseOrgLogoCE allows it.
     */
    public void setOrg(PEOrganizationInfo org) {
        if (org == null || !org.isExternal()) {
            externalDataIcon.setVisibility(GONE);
            return;
        }

        if (ImageLoader.shouldUseOrgLogoCE(ContextProvider.get().getContext())) {
            ImageLoader.displayOrganizationLogo(getContext(), org, externalDataIcon);
        }
        externalDataIcon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label, org.getOrganizationName()));
        externalDataIcon.setVisibility(VISIBLE);
        InstrumentationCallbacks.setOnClickListenerCalled(externalDataIcon, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrgLogoClicked(org, v);
            }
        });
    }

    /**
     * Passes the organization and this view's context to BannerUtils.showH2GDialog.
     */
    private void onOrgLogoClicked(PEOrganizationInfo org, View v) {
        BannerUtils.showH2GDialog(getContext(), org);
    }

    /**
     * A null theme is ignored and any earlier theme is kept; otherwise the theme is stored for
     * banner styling, and the toggle icon takes the theme's tint color.
     */
    public void setTheme(IPETheme theme) {
        if (theme == null) {
            return;
        }

        this.theme = theme;
        toggleIcon.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }
}
