package epic.mychart.android.library.trackmyhealth.ui.sectionheaders;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

/**
 * A placeholder FlowsheetReading that only carries a date. It lets month headers sit in the same
 * list as the readings.
 */
public class FlowsheetReadingSectionHeader extends FlowsheetReading {

    private final Date date;

    public FlowsheetReadingSectionHeader(Date date) {
        this.date = date;
    }

    /**
     * Returns the date string for this section header. If the date represented
     * by this section header occurs this month, a String is returned that indicates that
     * this month contains the given date.
     *
     * @param context Context
     * @return Date String
     */
    public String getDateLabel(Context context) {
        // A null date gives an empty header label, not a formatting error.
        if (date == null) {
            return "";
        }

        // "Today" is taken when the label is built, so a header made for the current month changes
        // to month/year text once the month passes and the list is bound again.
        Date today = new Date();
        if (DateUtil.isSameMonth(date, today)) {
            // If this month/year contains today, then we want to display "This Month".
            return context.getString(R.string.wp_flowsheet_row_detail_this_month);
        } else {
            // Otherwise, display the month/year given some date.
            return DateUtil.formatDate(context, date, DateUtil.DateFormatType.MONTH_YEAR);
        }
    }
}
