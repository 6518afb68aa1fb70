/*
 * Shows a heading, a percentage and a progress bar for to-do completion. bindProgress looks up the
 * views and theme colors on first use. It computes a rounded percentage and sets the heading,
 * using a default string when the given one is blank. It then writes the percentage text and fills
 * the bar. Bar colors start from fixed RGB defaults and switch to the organization tint when a
 * theme is available.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProgressBar;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;

public class ToDoSummaryProgressView extends LinearLayout {

    public MyChartTextView headingText;
    private MyChartTextView percentageText;
    private ProgressBar progressBar;
    private int textColor;
    /**
     * toColor rounds each fraction of 255, so this is 0xFF45ABF2 (69, 171, 242) and the completion
     * default is 0xFF0D69AB (13, 105, 171).
     */
    private int backgroundBarColor = toColor(.27f, .67f, .95f);
    private int completionBarColor = toColor(.05f, .41f, .67f);

    public ToDoSummaryProgressView(Context context) {
        super(context);
    }

    /**
     * Returns the percent that the first number is out of the second number. If 0 and 0, returns 0
     * */
    private float percentOf(float v1, float v2) {
        if (v1 == 0 && v2 == 0) {
            return 0;
        }
        if (v2 == 0) {
            return Float.NaN;
        }
        return 100.0f * (v1 / v2);
    }

    /**
     * Fractions are assumed to be in 0..1. Each one is scaled to 0..255 and rounded by adding 0.5
     * before truncating, and the alpha is forced to fully opaque.
     */
    private static int toColor(float redPercent, float greenPercent, float bluePercent) {
        int r = (int) (redPercent * 255 + 0.5f);
        int g = (int) (greenPercent * 255 + 0.5f);
        int b = (int) (bluePercent * 255 + 0.5f);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private void initViews(){
        headingText = (MyChartTextView) findViewById(R.id.wp_top_heading);
        percentageText = (MyChartTextView) findViewById(R.id.wp_middle_percentage);
        progressBar = (ProgressBar)findViewById(R.id.wp_todo_progress_progress_bar);

        OrganizationContext context = ContextProvider.get().getContext();
        // Without an organization theme, textColor keeps its field default of 0 and the bars keep
        // the toColor defaults.
        if (context != null && context.getOrganization() != null && context.getOrganization().getTheme() != null){
            textColor = context.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            completionBarColor = textColor;
            // Alpha 0x4C is 76 of 255, about 30%, so the unfilled part of the bar is a faint
            // version of the tint.
            backgroundBarColor = ColorUtils.setAlphaComponent(textColor,0x4C);
        }
    }

    public ToDoSummaryProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ToDoSummaryProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Display a progress bar and set the heading text
     */
    public void bindProgress(int completedCount, int totalCount, String headingString) {
        if (null == headingText) {
            initViews();
        }
        // For example, 1 of 3 gives 33.33, which rounds to 33; 2 of 3 gives 66.67, which rounds to
        // 67.
        int percentage = Math.round(percentOf(completedCount, totalCount));
        if (!StringUtils.isNullOrWhiteSpace(headingString)) {
            setHeadingText(headingString, TextSize.NORMAL);
        } else {
            setHeadingText(getResources().getString(R.string.wp_homepage_todo_summary_completed), TextSize.NORMAL);
        }
        setPercentageText(percentage + "%", TextSize.LARGE);
        setBar(percentage);
    }

    public void setPercentageText(String text, TextSize textSize) {
        percentageText.setText(text);
        applyStyle(percentageText, textSize);
    }

    public void setHeadingText(String text, TextSize textSize) {
        headingText.setText(text);
        applyStyle(headingText, textSize);
    }

    private void applyStyle(MyChartTextView textView, TextSize textSize) {
        switch (textSize) {
            case LARGE:
                textView.setFontRamp(FontRamp.H1);
                break;

            case NORMAL:
                textView.setFontRamp(FontRamp.Body);
                break;
        }

        textView.setTextColor(textColor);
    }

    /**
     * The bar takes a fraction, so 75 becomes 0.75. The empty and background bar colors are given
     * the same value.
     */
    public void setBar(int progressPercentage) {
        progressBar.setCompletionPercentage(progressPercentage / 100f);
        progressBar.setEmptyBarColor(backgroundBarColor);
        progressBar.setBackgroundBarColor(backgroundBarColor);
        progressBar.setCompletionBarColor(completionBarColor);
    }

    /**
     * Also stored, so text styled later through applyStyle uses this color; the views must have
     * been looked up by a bindProgress call first.
     */
    public void setTextColor(@ColorInt int color) {
        this.textColor = color;
        headingText.setTextColor(color);
        percentageText.setTextColor(color);
    }

    public enum TextSize {
        LARGE,
        NORMAL
    }
}
