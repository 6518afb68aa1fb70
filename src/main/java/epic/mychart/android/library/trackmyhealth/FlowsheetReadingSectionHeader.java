package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

/**
 * Represents a section header for Flowsheet readings
 *
 */
class FlowsheetReadingSectionHeader extends FlowsheetReading
{
    /**
     * A header carries only a date. All inherited reading fields keep the defaults set by the
     * FlowsheetReading no-argument constructor.
     */
    private final Date sectionDate;

    /**
     * Creates a new Flowsheet reading section header
     *
     * @param sectionDate the date to reference in the date header text
     */
    public FlowsheetReadingSectionHeader(Date sectionDate)
    {
        this.sectionDate = sectionDate;
    }

    /**
     * Gets the header text
     *
     * @return the header text, the month and year
     */
    public String getHeaderText(Context context)
    {
        // A null date gives an empty header. A date in the current month shows the localized "this
        // month" string; any other date shows its month and year.
        if (sectionDate == null)
        {
            return "";
        }
        else if (DateUtil.isSameMonth(sectionDate, new Date()))
        {
            return context.getString(R.string.wp_flowsheet_row_detail_this_month);
        }
        else
        {
            return DateUtil.formatDate(context, sectionDate, DateUtil.DateFormatType.MONTH_YEAR);
        }
    }
}
