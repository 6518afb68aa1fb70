/*
 * Shows a date as three stacked text lines, arranged by how far the date is from now and by the
 * locale's field order. bind pulls preformatted weekday, month, day and year strings from
 * VisitDisplayDetails and passes them to bindDates. bindDates looks up the views on first use and
 * picks one of four arrangements. Each setter writes its text and then applies a font ramp and the
 * current text color. The color starts as the organization tint and is replaced by setTextColor,
 * which later setters also use.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.VisitDisplayDetails;

import java.util.Calendar;
import java.util.Date;

/**
 * Control that manages the display of dates in the format used in the home page Card views
 */
public class StackedDateView extends LinearLayout {

    public MyChartTextView topText;
    private MyChartTextView middleText;
    private MyChartTextView bottomText;
    /**
     * Color that applyStyle gives each line. It is set to the organization tint in initViews and
     * replaced by setTextColor.
     */
    private int textColor;

    public StackedDateView(Context context) {
        super(context);
    }

    /**
     * Runs only from bindDates, so setTextColor, clearText and the single-line setters need a bind
     * to have happened first.
     */
    private void initViews() {
        topText = (MyChartTextView) findViewById(R.id.wp_top_entry);
        middleText = (MyChartTextView) findViewById(R.id.wp_middle_entry);
        bottomText = (MyChartTextView) findViewById(R.id.wp_bottom_entry);

        textColor = ContextProvider.get().getContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
    }

    public void bind(VisitDisplayDetails visitDisplayDetails) {
        bind(visitDisplayDetails, false);
    }

    public StackedDateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds a set of date details to the Card views
     */
    public void bind(VisitDisplayDetails visitDisplayDetails, boolean showFullDate) {
        // The strings pass through unchanged; only their position and size are chosen here.
        bindDates(visitDisplayDetails.getWeekdayDisplayText(),
                visitDisplayDetails.getMonthDisplayText(),
                visitDisplayDetails.getDayDisplayText(),
                visitDisplayDetails.getYearDisplayText(),
                visitDisplayDetails.getDate(),
                showFullDate);
    }

    public StackedDateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindDates(String weekday, String month, String day, String year, Date date, boolean forceFullDate) {
        if (null == topText) {
            initViews();
        }
        // Four arrangements, with the day LARGE in all of them: a year or more apart gives
        // month/day/year or day/month/year; under a year gives month/day/weekday or
        // weekday/day/month.
        if (StackedDateView.isYearApart(date, forceFullDate)) {
            // The time passed/until something occurs is over a year. We default to different style
            // for showing if the order is month-day-year or day-month-year.
            if (LocaleUtil.isOrderMonthWeekday()) {
                setTopText(month, TextSize.NORMAL);
                setMiddleText(day, TextSize.LARGE);
                setBottomText(year, TextSize.NORMAL);
            } else {
                setTopText(day, TextSize.LARGE);
                setMiddleText(month, TextSize.NORMAL);
                setBottomText(year, TextSize.NORMAL);
            }
        } else {
            // The time passed/until something occurs is under a year
            if (LocaleUtil.isOrderMonthWeekday()) {
                setTopText(month, TextSize.NORMAL);
                setMiddleText(day, TextSize.LARGE);
                setBottomText(weekday, TextSize.NORMAL);
            } else {
                setTopText(weekday, TextSize.NORMAL);
                setMiddleText(day, TextSize.LARGE);
                setBottomText(month, TextSize.NORMAL);
            }
        }
    }

    public void setMiddleText(String text, TextSize textSize) {
        middleText.setText(text);
        applyStyle(middleText, textSize);
    }

    /**
     * A true flag always wins. A null date counts as under a year, and any other date is compared
     * with the current time.
     */
    public static boolean isYearApart(Date futureDate, boolean returnTrue) {
        if(returnTrue){
            return returnTrue;
        }
        if(futureDate != null) {
            return isYearApart(futureDate, Calendar.getInstance().getTime(), returnTrue);
        }
       return false;
    }

    public static boolean isYearApart(Date futureDate, Date newDate, boolean forceFullDateDisplay) {
        if(forceFullDateDisplay){
            return forceFullDateDisplay;
        }
        // The absolute difference makes past and future dates behave alike. Whole days are counted
        // by truncating, so 364 days and 23 hours counts as 364 and is under a year, while exactly
        // 365 days counts as a year.
        long diff = futureDate.getTime() - newDate.getTime();
        // 1000*60*60*24 is 86,400,000 ms per day, which fits in an int before it widens to divide
        // the long.
        long passedDays = Math.abs(diff) / (1000 * 60 * 60 * 24);
        return passedDays >= 365;
    }

    public void setBottomText(String text, TextSize textSize) {
        bottomText.setText(text);
        applyStyle(bottomText, textSize);
    }

    /**
     * LARGE maps to the H1 font ramp and NORMAL to Body. The stored textColor is applied after the
     * font ramp.
     */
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
     * Only the text is cleared; font ramps and colors stay as the last bind left them.
     */
    public void clearText() {
        topText.setText("");
        middleText.setText("");
        bottomText.setText("");
    }

    public void setTopText(String text, TextSize textSize) {
        topText.setText(text);
        applyStyle(topText, textSize);
    }

    /**
     * Stored as well as applied, so lines styled after this call also take this color.
     */
    public void setTextColor(@ColorInt int color) {
        this.textColor = color;
        topText.setTextColor(color);
        middleText.setTextColor(color);
        bottomText.setTextColor(color);
    }

    public enum TextSize {
        LARGE,
        NORMAL
    }
}
