/*
 * Stacked date display of month, day and year, ordered to suit the locale. On construction,
 * initViews inflates a month-day-year, day-month-year or year-month-day layout chosen by
 * getDateOrder, looks up the three text views and tints them with the organization theme.
 * setViewModel then fills them from a DateViewModel and gives the month the full month name as its
 * content description.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.utilities.DateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * A Compound view which shows 3 parts of a date in stacked form e.g. Mar on the top, 27 in the middle and 2018 at the bottom
 * */
public class DateView extends LinearLayout {

    private TextView monthView;
    private TextView dayView;
    private TextView yearView;

    public DateView(final Context context) {
        super(context);
        initViews();
    }

    public DateView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DateView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is chosen once, at construction; getDateOrder is not consulted again for an
        // existing view.
        final int viewToInflate = getDateOrder();
        View view = inflate(getContext(), viewToInflate, this);

        monthView = view.findViewById(R.id.wp_date_view_month);
        yearView = view.findViewById(R.id.wp_date_view_year);

        dayView = view.findViewById(R.id.wp_date_view_day);
        // The day view is made visible whatever the inflated layout sets.
        dayView.setVisibility(VISIBLE);

        final IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme, the layout's own text colors are kept.
        if (theme != null) {
            // date text uses the theme's tint color
            int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            monthView.setTextColor(tintColor);
            dayView.setTextColor(tintColor);
            yearView.setTextColor(tintColor);
        }
    }

    /**
     * Determine and return the R.layout to use for the Date.
     * @return Layout resource id for date order based on locale
     */
    private int getDateOrder() {
        // Arabic language and region always use day-month-year, skipping the pattern check.
        if (FormatterUtil.isArabicLangAndRegion()) {
            return R.layout.wp_general_card_date_dmy;
        }

        int dateOrder = R.layout.wp_general_card_date_mdy;
        DateFormat df = DateUtil.getDateFormat(DateUtil.DateFormatStringType.MEDIUM_DATE);
        // The order comes from the lower-cased first letter of the medium date pattern. A pattern
        // such as d MMM y starts with d and gives day-month-year, and y MMM d gives
        // year-month-day. MMM d, y starts with m, matches no case and keeps the month-day-year
        // default, as do blank patterns and formats that are not SimpleDateFormat.
        if (df instanceof SimpleDateFormat) {
            SimpleDateFormat sdf = (SimpleDateFormat) df;
            String format = sdf.toPattern();
            if (!StringUtils.isNullOrWhiteSpace(format)) {
                String char1 = format.substring(0, 1).toLowerCase();
                switch (char1) {
                    case "d":
                        dateOrder = R.layout.wp_general_card_date_dmy;
                        break;
                    case "y":
                        dateOrder = R.layout.wp_general_card_date_ymd;
                }
            }
        }

        return dateOrder;
    }

    public String getDayText() {
        return dayView.getText().toString();
    }

    public String getMonthText() {
        return monthView.getText().toString();
    }

    /**
     * The month shows the short name, while its content description carries the full name for
     * screen readers.
     */
    public void setViewModel(@NonNull final DateViewModel viewModel) {
        monthView.setText(viewModel.getMonth());
        monthView.setContentDescription(viewModel.getContentDescription());
        dayView.setText(viewModel.getDay());
        yearView.setText(viewModel.getYear());
    }
}
