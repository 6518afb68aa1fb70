package com.brivitra.patientengagement.homepage.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.homepage.R;

/**
 * Onboarding content view that represents the text content for an onboarding page.
 */
public class OnboardingTextContentView extends ScrollView {

    public ScrollView container;
    public TextView titleView;
    public TextView descriptionView;

    public OnboardingTextContentView(Context context) {
        super(context);
        initViews();
    }

    public OnboardingTextContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OnboardingTextContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout root is itself a ScrollView, so the content sits in a ScrollView nested in
        // this one.
        container = (ScrollView) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_onboarding_text_content, null);
        addView(container, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Cache view references
        titleView = container.findViewById(R.id.wp_title_text_view);
        descriptionView = container.findViewById(R.id.wp_description_text_view);
    }

    /**
     * Apply colors from organization theme
     */
    public void applyTheme(IPETheme theme) {
        // Only the title is themed; the description keeps its color from the layout.
        titleView.setTextColor(
                theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }

    /**
     * Set the content for this view.
     *
     * @param title the title text for display
     * @param content the content description text for display
     */
    public void setContent(String title, String content) {
        titleView.setText(title);
        descriptionView.setText(content);
    }
}
