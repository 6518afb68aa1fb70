/*
 * Names four time periods, day, week, month and year. Each gives its own start date from DateUtil
 * and shares an end at the close of the current day. Each also carries a position 0 to 3 that can
 * be read in reverse order.
 */
package epic.mychart.android.library.customobjects;

import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

public enum DayWeekMonthYear
{
    DAY(0)
    {
        @Override
        public Date getStartDate()
        {
            return DateUtil.getStartOfDay(new Date());
        }
    },
    WEEK(1)
    {
        @Override
        public Date getStartDate()
        {
            return DateUtil.getStartOfWeek();
        }
    },
    MONTH(2)
    {
        @Override
        public Date getStartDate()
        {
            return DateUtil.getStartOfMonth();
        }
    },
    YEAR(3)
    {
        @Override
        public Date getStartDate()
        {
            return DateUtil.getStartOfYear();
        }
    };

    public int _position;

    /**
     * Compares against getPosition(reverse), so with reverse true, position 0 gives YEAR
     * (4-1-3=0). A position with no match gives MONTH.
     */
    public static DayWeekMonthYear get(int position, boolean reverse)
    {
        for (DayWeekMonthYear dayWeekMonthYear : values())
        {
            if (dayWeekMonthYear.getPosition(reverse) == position)
            {
                return dayWeekMonthYear;
            }
        }
        return MONTH;
    }

    public abstract Date getStartDate();

    public Date getEndDate()
    {
        // Every period ends at the end of today, whatever its start date.
        return DateUtil.getEndOfDay(new Date());
    }

    public int getPosition(boolean reverse)
    {
        // Reversing mirrors the index, so DAY (0) becomes 3.
        return reverse ? values().length - 1 - _position : _position;
    }

    private DayWeekMonthYear(int position)
    {
        _position = position;
    }
}
