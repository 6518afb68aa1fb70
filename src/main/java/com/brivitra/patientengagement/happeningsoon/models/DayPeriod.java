package com.brivitra.patientengagement.happeningsoon.models;

import android.content.Context;

import com.brivitra.patientengagement.happeningsoon.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public enum DayPeriod {
    MORNING, AFTERNOON, EVENING, NIGHT;

    /**
     * Maps the hour of the given date to a period of the day.
     *
     * @param date The (local) time to classify
     * @return A DayPeriod value for the hour of the date in the user's locale
     */
    public static DayPeriod fromDate(Date date) {
        // getCountry returns the region code, not the language, so the hour ranges depend on the
        // country. The comparison ignores case.
        final String locale = Locale.getDefault().getCountry();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (locale.equalsIgnoreCase("nl")) {
            return fromDateNL(hour);
        } else {
            // Default ranges: before 12 is morning, 12 to 15 is afternoon, 16 to 19 is evening, 20
            // onward is night. For example, 17:30 gives EVENING. Hours 0 to 5 count as morning
            // here.
            if (hour < 12) {
                return DayPeriod.MORNING;
            } else if (hour < 16) {
                return DayPeriod.AFTERNOON;
            } else if (hour < 20) {
                return DayPeriod.EVENING;
            } else {
                return DayPeriod.NIGHT;
            }
        }
    }

    /**
     * Hour ranges used for the Netherlands.
     *
     * @param hour The hour of the day (local time)
     * @return A DayPeriod value for the hour based on the NL ranges
     */
    private static DayPeriod fromDateNL(int hour) {
        // NL ranges: 0 to 5 is night, 6 to 11 morning, 12 to 17 afternoon, and 18 onward is
        // evening. For example, 21:00 gives EVENING, not NIGHT.
        if (hour < 6) {
            return NIGHT;
        }

        if (hour < 12) {
            return MORNING;
        }

        if (hour < 18) {
            return AFTERNOON;
        }

        return EVENING;
    }

    /**
     * Get the enum DayPeriod value's string representation
     *
     * @param dayPeriod DayPeriod enum value
     * @return String name for the dayPeriod
     */
    public static String getDisplayName(DayPeriod dayPeriod, Context context) {
        switch (dayPeriod) {
            case MORNING:
                return context.getString(R.string.wp_happening_soon_time_morning);
            case AFTERNOON:
                return context.getString(R.string.wp_happening_soon_time_afternoon);
            case EVENING:
                return context.getString(R.string.wp_happening_soon_time_evening);
            case NIGHT:
                return context.getString(R.string.wp_happening_soon_time_night);
        }
        // Reached only if the switch matches no case. Java needs a return after a switch without a
        // default.
        return "";
    }


}
