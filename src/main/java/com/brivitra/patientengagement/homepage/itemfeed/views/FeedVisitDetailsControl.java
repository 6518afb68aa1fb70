/*
 * Binds a visit's date stack, start time, provider, department and arrival location into rows, and
 * hides each row whose text is null or blank. bind looks up child views lazily on first use. It
 * hands the details to the nested StackedDateView, recolors that stack with the organization tint
 * and restores the start-time color, then toggles each row. Null details clear the date text and
 * hide every row, so a reused control shows nothing stale. bindWithFullDate only rebinds the date
 * stack and relies on bind having run first.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.VisitDisplayDetails;

public class FeedVisitDetailsControl extends LinearLayout {

    private LinearLayout startsAtContainer;
    private LinearLayout providerContainer;
    private LinearLayout departmentContainer;

    private MyChartTextView departmentSubtext;
    private MyChartTextView startsAtText;
    private MyChartTextView providerName;
    private MyChartTextView departmentName;
    /**
     * Color of the start-time text as the layout defines it, captured once in initViews so each
     * bind can restore it.
     */
    private int timeTextColor;

    private StackedDateView dateStack;

    public FeedVisitDetailsControl(Context context) {
        super(context);
    }

    private void initViews() {
        departmentName = findViewById(R.id.wp_department_name);
        departmentSubtext = findViewById(R.id.wp_department_subtext);
        providerName = findViewById(R.id.wp_provider_name);
        startsAtText = findViewById(R.id.wp_starts_at);
        // Read before anything recolors the text, so it holds the layout's original color.
        timeTextColor = startsAtText.getCurrentTextColor();
        providerContainer = findViewById(R.id.wp_provider_container);
        departmentContainer = findViewById(R.id.wp_department_container);
        startsAtContainer = findViewById(R.id.wp_starts_at_container);
        dateStack = findViewById(R.id.wp_date_stack);
    }

    public FeedVisitDetailsControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedVisitDetailsControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds all the visit details data to the control's views
     */
    public void bind (VisitDisplayDetails visitDisplayDetails) {
        // A null departmentName marks that the views have not been looked up yet.
        if (null == departmentName) {
            initViews();
        }
        if(null != visitDisplayDetails) {
            dateStack.bind(visitDisplayDetails);

            // The date stack is recolored on every bind, so a color set through
            // setVerticalDateStackTextColor before bind is replaced; set it after bind to keep it.
            dateStack.setTextColor(ContextProvider.get().getContext().getOrganization().getTheme()
                    .getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            // Undoes any earlier setTimeTextColor, so a reused control starts from the layout's
            // start-time color.
            setTimeTextColor(timeTextColor);

            if(StringUtils.isNullOrWhiteSpace(visitDisplayDetails.getTimeDisplayText())) {
                startsAtContainer.setVisibility(GONE);
            } else {
                startsAtContainer.setVisibility(VISIBLE);
                startsAtText.setText(visitDisplayDetails.getTimeDisplayText());
            }

            if(StringUtils.isNullOrWhiteSpace(visitDisplayDetails.getProviderDisplayText())) {
                providerContainer.setVisibility(GONE);
            } else {
                providerContainer.setVisibility(VISIBLE);
                providerName.setText(visitDisplayDetails.getProviderDisplayText());
            }

            if(StringUtils.isNullOrWhiteSpace(visitDisplayDetails.getDepartmentDisplayText())) {
                departmentContainer.setVisibility(GONE);
            } else {
                departmentContainer.setVisibility(VISIBLE);
                departmentName.setText(visitDisplayDetails.getDepartmentDisplayText());
            }
            // The arrival-location line is decided separately from the department name, so either
            // can be visible without the other.
            if(StringUtils.isNullOrWhiteSpace(visitDisplayDetails.getArrivalLocationDisplayText())) {
                departmentSubtext.setVisibility(GONE);
            } else {
                departmentSubtext.setVisibility(VISIBLE);
                departmentSubtext.setText(visitDisplayDetails.getArrivalLocationDisplayText());
            }
        } else {
            // Clear the data in case we've been reused
            dateStack.clearText();
            startsAtContainer.setVisibility(GONE);
            providerContainer.setVisibility(GONE);
            departmentContainer.setVisibility(GONE);
            departmentSubtext.setVisibility(GONE);
        }
    }

    /**
    *   Same as #bind except uses full date instead of heuristic day of week/etc naming
    * */
    public void bindWithFullDate (VisitDisplayDetails visitDisplayDetails) {
        // Only the date stack is rebound here. The other rows keep their previous values, and
        // dateStack is only set once bind has run initViews.
        dateStack.bind(visitDisplayDetails, true);
    }

    /**
     * Applies the color right away; the next bind resets it to the captured layout color.
     */
    public void setTimeTextColor(@ColorInt int color) {
        startsAtText.setTextColor(color);
    }

    /**
     * Lasts only until the next bind, which applies the organization tint again.
     */
    public void setVerticalDateStackTextColor(@ColorInt int color) {
        dateStack.setTextColor(color);
    }

}
