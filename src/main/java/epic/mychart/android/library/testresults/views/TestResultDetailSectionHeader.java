/*
 * Shows a section title with an abnormal-value icon that can be hidden. The whole view is
 * clickable and reports taps to a listener that is held weakly and can be replaced through
 * setListener. Text is set either as a plain CharSequence with the themed callout style, or as a
 * spannable without restyling. Getters expose the icon visibility and the displayed name.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;

import java.lang.ref.WeakReference;

//Displays the title of a section.
public class TestResultDetailSectionHeader extends LinearLayout {
    private ImageView abnormalIcon;
    private TextView sectionName;
    /**
     * Weak so the header does not keep the listener alive. It is null until a non-null listener
     * reaches the constructor or setListener is called.
     */
    private WeakReference<TestResultSectionListener> listenerRef;

    public TestResultDetailSectionHeader(Context context, TestResultSectionListener listener) {
        super(context);
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
        initViews();
    }

    public TestResultDetailSectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), getLayoutId(), this);
        abnormalIcon = (ImageView)view.findViewById(R.id.wp_testdetail_abnormal_icon);
        sectionName = (TextView)view.findViewById(R.id.wp_testdetail_section_name);

        // Notifies the listener when the header is tapped
        InstrumentationCallbacks.setOnClickListenerCalled(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeakReference<TestResultSectionListener> weakRef = listenerRef;
                TestResultSectionListener listener = weakRef != null ? weakRef.get() : null;
                if (listener != null) {
                    listener.onSectionHeaderTapped(TestResultDetailSectionHeader.this);
                }
            }
        });
    }

    /**
     * Sets the section header text.
     * @param text The text.
     */
    public void setHeaderText(CharSequence text, boolean isAbnormal) {
        // Only hides the icon; for an abnormal section the icon keeps its current visibility.
        if (!isAbnormal) {
            this.abnormalIcon.setVisibility(GONE);
        }

        // The style is applied before the theme color so that the branded header color overrides
        // the color from the style.
        sectionName.setTextAppearance(getContext(), R.style.WP_Text_Callout_Header);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            sectionName.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        sectionName.setText(text);
    }

    /**
     * Sets the section header text with support for a SpannableStringBuilder.
     * @param spannable The spannable.
     */
    public void setSpannableHeaderText(SpannableStringBuilder spannable, boolean isAbnormal) {
        if (!isAbnormal) {
            this.abnormalIcon.setVisibility(GONE);
        }
        // Unlike setHeaderText, this applies no text style or theme color, so any formatting
        // beyond the current appearance comes from the spans in the builder.
        sectionName.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    private int getLayoutId() {
        return R.layout.wp_tes_test_detail_section_header;
    }

    /**
     * Returns a View visibility constant, for example GONE after header text was set with
     * isAbnormal false.
     */
    public int getAbnormalVisibility() {
        return abnormalIcon.getVisibility();
    }

    public CharSequence getSectionName() {
        return sectionName.getText();
    }

    public void setListener(TestResultSectionListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Sets the maximum number of lines of the section name.
     * @param lines The number of lines to allow.
     */
    public void setMaxLines(int lines) {
        sectionName.setMaxLines(lines);
    }
}
