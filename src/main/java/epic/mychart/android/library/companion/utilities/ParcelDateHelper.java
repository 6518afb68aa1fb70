package epic.mychart.android.library.companion.utilities;

import android.os.Parcel;

import androidx.annotation.Nullable;

import epic.mychart.android.library.companion.model.NotificationGroup;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates in parcels (as their time in milliseconds, -1 for none) and the moment a dated task is
 * due at its notification group's time of day.
 */
public final class ParcelDateHelper {

    private ParcelDateHelper() {
    }

    public static void writeDate(Parcel dest, @Nullable Date date) {
        dest.writeLong(date == null ? -1 : date.getTime());
    }

    /**
     * Reads a date written by writeDate; a non-positive time reads back as none.
     */
    @Nullable
    public static Date readDate(Parcel in) {
        long time = in.readLong();
        return time > 0 ? new Date(time) : null;
    }

    /**
     * The day of date at the group's time of day (the patient's personalized time, else the
     * group's default); the date itself when there is no group or the group has no time.
     */
    @Nullable
    public static Date combine(@Nullable Date date, @Nullable NotificationGroup group) {
        if (date == null || group == null) {
            return date;
        }
        Date time = group.getPersonalizedTime() != null ? group.getPersonalizedTime() : group.getDefaultTime();
        if (time == null) {
            return date;
        }
        Calendar timeOfDay = Calendar.getInstance();
        timeOfDay.setTime(time);
        Calendar combined = Calendar.getInstance();
        combined.setTime(date);
        combined.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
        combined.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
        combined.set(Calendar.SECOND, timeOfDay.get(Calendar.SECOND));
        combined.set(Calendar.MILLISECOND, 0);
        return combined.getTime();
    }
}
