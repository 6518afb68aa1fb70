/*
 * An immutable list item that holds one date, with a static helper that turns a date into a header
 * label.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Actionable;

import java.util.Date;

public class DateHeader implements Actionable {
    private final Date date;

    public static DateHeader create(Date date) {
        return new DateHeader(date);
    }

    private DateHeader(Date date) {
        this.date = date;
    }

    /**
     * Always false, so a date header never matches any item, including another header for the same
     * date.
     */
    @Override
    public boolean matches(Actionable item) {
        return false;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Today is checked before tomorrow. A date that is neither gets the localized "today" or
     * "tomorrow" string replaced by the date formatted in the medium month, date and year style.
     */
    public static String getDisplayLabel(Context context, Date date) {
        if (DateUtil.isToday(date)) {
            return context.getString(R.string.wp_today);
        }
        else if (DateUtil.isTomorrow(date)) {
            return context.getString(R.string.wp_tomorrow);
        }
        return DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
    }
}
