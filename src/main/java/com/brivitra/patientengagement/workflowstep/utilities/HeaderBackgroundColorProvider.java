/*
 * Picks a header background color resource from the device's current local hour, which is split
 * into three time-of-day bands.
 */
package com.brivitra.patientengagement.workflowstep.utilities;

import com.brivitra.patientengagement.workflowstep.R;

import java.util.Calendar;

import kotlin.NoWhenBranchMatchedException;

public final class HeaderBackgroundColorProvider {
    public static final HeaderBackgroundColorProvider INSTANCE = new HeaderBackgroundColorProvider();

    private HeaderBackgroundColorProvider() {
    }

    public static final int getHeaderBackgroundColor() {
        HeaderBackgroundColorProvider.TimeOfDay timeOfDay = getTimeOfDay();

        switch (timeOfDay) {
            case Morning:
                return R.color.header_background_morning;
            case Afternoon:
                return R.color.header_background_afternoon;
            case Evening:
                return R.color.header_background_evening;
            // getTimeOfDay never returns null and each of its three values has a case, so this
            // branch is not reached.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public static final HeaderBackgroundColorProvider.TimeOfDay getTimeOfDay() {
        // 11 is Calendar.HOUR_OF_DAY
        int currentHour = Calendar.getInstance().get(11);
        // Bands are half-open: 5 to 9 is Morning, 10 to 17 is Afternoon, and 18 to 23 plus 0 to 4
        // is Evening, so hour 10 gives Afternoon and hour 4 gives Evening.
        if (5 <= currentHour && currentHour < 10) {
            return HeaderBackgroundColorProvider.TimeOfDay.Morning;
        } else {
            return 10 <= currentHour && currentHour < 18 ? HeaderBackgroundColorProvider.TimeOfDay.Afternoon : HeaderBackgroundColorProvider.TimeOfDay.Evening;
        }
    }

    public static enum TimeOfDay {
        Morning,
        Afternoon,
        Evening;
    }
}
