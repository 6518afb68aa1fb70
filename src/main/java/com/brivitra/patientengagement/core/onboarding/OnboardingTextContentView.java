package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

/**
 * The view which displays a title and a description.
 */
public class OnboardingTextContentView extends ScrollView {

    /**
     * The container view for all other views in the content.
     */
    private ScrollView _mainView;

    /**
     * The onboarding's title {@link MyChartTextView}.
     */
    private MyChartTextView _titleTextView;

    /**
     * The onboarding's description {@link MyChartTextView}.
     */
    private MyChartTextView _descriptionTextView;

    /**
     * {@inheritDoc}
     */
    public OnboardingTextContentView(Context context) {
        super(context);
        shareInit();
    }

    /**
     * {@inheritDoc}
     */
    public OnboardingTextContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shareInit();
    }

    /**
     * {@inheritDoc}
     */
    public OnboardingTextContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shareInit();
    }

    /**
     * Method to handle common constructor tasks.
     */
    private void shareInit() {
        // Inflated with no parent so the layout's root ScrollView becomes the single child, which
        // a ScrollView requires.
        _mainView = (ScrollView) LayoutInflater.from(getContext()).inflate(R.layout.wp_core_onboarding_text_content, null);
        addView(_mainView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        _titleTextView = _mainView.findViewById(R.id.wp_title_text_view);
        _descriptionTextView = _mainView.findViewById(R.id.wp_description_text_view);
    }

    /**
     * Method to move accessibility focus to the title. This focuses after a short delay.
     */
    public void focusTitle() {
        // The 500 ms delay gives the view time to attach and lay out before focus is requested.
        _titleTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the accessibility focus action, which moves the screen reader cursor rather
                // than input focus.
                _titleTextView.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
            }
        }, 500);
    }

    /**
     * Sets the strings that correspond to the title and description views.
     *
     * @param title The title to be set.
     * @param description The description to be set.
     */
    public void setViewStrings(String title, String description) {
        _titleTextView.setText(title);
        _descriptionTextView.setText(description);
    }
}
