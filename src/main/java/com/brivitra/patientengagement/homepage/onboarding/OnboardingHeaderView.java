/*
 * Shows the onboarding header: an inflated layout holding a skip button and a logo image, padded
 * from dimension resources. The constructors only inflate the layout and wire the click. bind must
 * then supply the user context and skip listener, after which the theme colors, logo request and
 * skip text are applied, and each skip click is forwarded to the listener.
 */
package com.brivitra.patientengagement.homepage.onboarding;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.HomepageUtil;
import com.brivitra.patientengagement.homepage.R;

/**
 * Custom view for displaying the organization logo and skip button in the homepage onboarding header.
 */
public class OnboardingHeaderView extends LinearLayout {

    public UserContext userContext;
    public SkipListener listener;
    public LinearLayout container;
    public TextView skipButton;
    public ImageView logoView;

    public OnboardingHeaderView(Context context) {
        super(context);
        initViews();
    }

    public OnboardingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OnboardingHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Apply header colors and load the organization's brand logo
     */
    private void applyTheme() {
        skipButton.setTextColor(getResources().getColor(R.color.wp_White));
        skipButton.setBackgroundColor(Color.TRANSPARENT);

        // The logo is requested only after a user context with an organization has been bound, and
        // a BrandLogoListener built around this view receives the result.
        if (userContext != null && userContext.getOrganization() != null) {
            userContext.getOrganization().getBrandLogo(getContext(), new BrandLogoListener(this), false);
        }
    }

    private void notifySkip() {
        // Reading the field once into a local makes the null check and the call use the same
        // listener; before bind, clicks do nothing.
        SkipListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onSkipped();
    }

    private void setSkipText() {
        skipButton.setText(R.string.wp_home_onboarding_skip);
    }

    private void initViews() {
        // Inflating with no parent ignores the layout root's own size params, so addView supplies
        // full width and content height.
        container = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_onboarding_header, null);
        addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Cache view references
        skipButton = container.findViewById(R.id.wp_skip_button);
        logoView = container.findViewById(R.id.wp_logo_view);

        int basePadding = (int) getResources().getDimension(R.dimen.wp_general_padding);
        // Left and right use the general padding, the top comes from HomepageUtil, and the bottom
        // uses the half-size padding.
        container.setPadding(
                basePadding,
                HomepageUtil.getHeaderTopPadding(getContext()),
                basePadding,
                (int) getResources().getDimension(R.dimen.wp_general_padding_half));

        // Notify when the skip button is clicked
        skipButton.setOnClickListener((v) -> { notifySkip(); });
    }

    /**
     * Sends a focus change semantics event to Skip Button
     */
    public void sendFocusEvent() {
        skipButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Binds this action listener for the skip button click and a user context for applying theme.
     */
    public void bind(UserContext userContext, SkipListener listener) {
        // Fields are set before applyTheme because it reads userContext.
        this.userContext = userContext;
        this.listener = listener;
        applyTheme();
        setSkipText();
    }
}
