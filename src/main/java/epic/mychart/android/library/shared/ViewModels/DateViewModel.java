package epic.mychart.android.library.shared.ViewModels;

import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;
import java.util.TimeZone;

/**
 * A simple view model to hold Date strings.
 * */
public class DateViewModel {
    private String month;
    private String contentDescription;
    private String day;
    private String year;


    /**
     * Every part is formatted in the given time zone, so the stacked parts describe the same
     * calendar day.
     */
    public DateViewModel(final Date date, final TimeZone timeZone) {
        // use short month i.e. Jan, Feb, Mar, Apr
        this.month = DateUtil.formatShortMonth(date, timeZone);
        // use full month for accessibility i.e. January
        this.contentDescription = DateUtil.formatFullMonth(date, timeZone);
        this.day = DateUtil.formatDayOfMonth(date, timeZone);
        this.year = DateUtil.formatYear(date, timeZone);
    }

    public String getDay() {
        return day;
    }

    public String getContentDescription() {
        return this.contentDescription;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }
}
