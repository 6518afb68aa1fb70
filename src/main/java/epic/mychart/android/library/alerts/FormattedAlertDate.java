package epic.mychart.android.library.alerts;

import android.content.Context;

import androidx.annotation.NonNull;

import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.Date;
import java.util.TimeZone;

/**
 * A FormattedAlertDate stores a date and time string as well as an indicator to determine if
 * an alert is for the current date or a non-current date.
 *
 */
public class FormattedAlertDate implements IWPFormattedDate {

    /**
     * Each field stays null or false unless the alert supplies data for it.
     */
    private String formattedDate;
    private String formattedTime;
    private boolean today;

    /** Creates a FormattedAlertDate. */
    private FormattedAlertDate() {}

    /**
     * Initialize a FormattedAlertDate object with a specific formattedDate string.
     */
    public static FormattedAlertDate fromFormattedDate(String formattedDate) {
        // A date made this way has no time and is never marked as today.
        FormattedAlertDate date = new FormattedAlertDate();
        date.formattedDate = formattedDate;
        return date;
    }

    /**
     * Creates a FormattedAlertDate.
     *
     * @param context The context to use.
     * @param alert The alert to use.
     * @param alwaysShowSecondaryTime Whether to always show the secondary time.
     */
    private FormattedAlertDate(@NonNull Context context, @NonNull DummyAlert alert, boolean alwaysShowSecondaryTime) {
        // A preformatted date takes precedence
        if (!TextUtil.isEmpty(alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE))) {
            // A stored APP_FORMATTED_DATE is used as is, and no time is set.
            formattedDate = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE);
        }

        // Only alerts with a count of 1 or -1 are given a date
        else if (alert.getCount() == 1 || alert.getCount() == -1) {
            // Try the ISO format first, then fall back to server date and server time formats.
            String dateString = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.DATETIME_ISO);
            // A successful ISO parse means the string has both a time and a time zone.
            Date date = DateUtil.parseDate(dateString, DateUtil.DateFormatType.ISO_8601);
            boolean hasTime = true;
            TimeZone zone = null;
            if (date == null) {
                hasTime = false;
                date = DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_DATE);
            } else {
                // The zone is taken from the ISO string so "today" is checked in the alert's own
                // zone.
                zone = DateUtil.parseTimeZone(dateString);
            }
            if (date == null) {
                date = DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_TIME);
            }

            if (alert.getType() == AlertType.TELEMEDICINE) {
                // Telemedicine alerts always use the device's time zone, replacing any parsed
                // zone.
                zone = TimeZone.getDefault();
            }

            DateUtil.DateFormatType formatType = DateUtil.DateFormatType.FULL;
            if (DateUtil.isTodayInZone(date, zone)) {
                today = true;
                if (hasTime && !alwaysShowSecondaryTime) {
                    // For a timed alert today, only the time is shown unless
                    // alwaysShowSecondaryTime is set.
                    formatType = DateUtil.DateFormatType.TIME;
                }
            }
            formattedDate = DateUtil.formatDateInZone(context, date, formatType, zone);
            formattedTime = DateUtil.formatDateInZone(context, date, DateUtil.DateFormatType.TIME, zone);
        }
    }

    /**
     * Create a FormattedAlertDate object
     * @param context The context.
     * @param rootAlert The alert.
     */
    public static FormattedAlertDate create(@NonNull Context context, @NonNull DummyAlert rootAlert) {
        return createForDisplay(context, rootAlert, false);
    }

    /**
     * Create a FormattedAlertDate object.
     * @param context The context
     * @param rootAlert The alert
     * @param alwaysShowSecondaryTime Whether to always show secondary time
     */
    public static FormattedAlertDate createForDisplay(@NonNull Context context, @NonNull DummyAlert rootAlert, boolean alwaysShowSecondaryTime) {
        // Returns null when there is no preformatted date and no ISO date.
        FormattedAlertDate date = null;
        if (!rootAlert.getAlertInfo().isEmpty()) {
            if (!TextUtil.isEmpty(rootAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE))
                    || !TextUtil.isEmpty(rootAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.DATETIME_ISO)))  {
                date = new FormattedAlertDate(context, rootAlert, alwaysShowSecondaryTime);
            }
        }
        return date;
    }

    /**
     * Get the date in a readable format.
     *
     * @return See summary.
     */
    @Override
    public String getFormattedDate() {
        return formattedDate;
    }

    /**
     * Get the time in a readable format.
     *
     * @return See summary.
     */
    @Override
    public String getFormattedTime() {
        return formattedTime;
    }

    /**
     * Gets whether this date is for today.
     */
    @Override
    public boolean isToday() { return today; }

    @Override
    public String toString() {
        return getFormattedDate();
    }
}
