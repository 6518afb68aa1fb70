package epic.mychart.android.library.trackmyhealth.supportclasses;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitDataSources;
import epic.mychart.android.library.externalaccounts.healthconnect.ChangesTokenCache;
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils;
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry;
import epic.mychart.android.library.general.GeneralTheme;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRow;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Various utilities for TrackMyHealth functionality.
 */
public class TrackMyHealthUtils {
    //region Flowsheet Chart helper methods
    /**
     * @return the color associated with a normal acceptable range value.
     */
    public static int getNormalColor(Context context) {
        return ColorUtil.getColorOrBlack(context, R.color.wp_tmh_normal);
    }

    /**
     * @return the black color.
     */
    public static int getBlackColor(Context context) {
        return ColorUtil.getColorOrBlack(context, R.color.wp_Black);
    }

    /**
     * @return the branded negative text color.
     */
    public static int getNegativeTextColor(Context context) {
        // The server branding theme wins when present. Otherwise the app-wide theme supplies the
        // color.
        if (WebServer.currentServer != null && WebServer.currentServer.getBrandingTheme() != null) {
            return WebServer.currentServer.getBrandingTheme().getThemeColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
        } else {
            return GeneralTheme.getInstance().getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
        }
    }

    /**
     * @return the default text color for the title depending on whether or not we want it negative or black.
     */
    public static int getDefaultTextColor(Context context, boolean negative) {
        return (negative) ? getNegativeTextColor(context) : getBlackColor(context);
    }

    /**
     * Parse a string to an int.  This method sets the number to -1, which is the default value, if the text could not be parsed.
     * @param text  string value of an int to be parsed.
     * @return an int of the string.
     */
    public static int parseIntSafe(String text) {
        // Note that -1 is also a valid parsed value, so callers cannot tell it apart from a parse
        // failure.
        int num = -1;
        try {
            // A null string also throws NumberFormatException here, so null yields -1.
            num = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // Do nothing
        }
        return num;
    }

    /**
     * Parse a string to an double.  This method sets the number to -1, which is the default value, if the text could not be parsed.
     * @param text  string value of a double to be parsed.
     * @return an double of the string.
     */
    public static double parseDoubleSafe(String text) {
        double num = -1;
        try {
            // Double.parseDouble throws NullPointerException on null, and that is not caught here.
            num = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            // Do nothing
        }
        return num;
    }

    public static boolean isNumericValue(String text) {
        // Blank text is checked first so that null never reaches Double.parseDouble.
        if (StringUtils.isNullOrWhiteSpace(text)) {
            return false;
        }
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Parse a string to a double, but handle the case in which the string is not parseable.
     * @param text Text to parse.
     * @return Text parsed to a double, or null if text is not parseable.
     */
    public static Double parseDoubleOrNull(String text) {
        if (StringUtils.isNullOrWhiteSpace(text)) {
            return null;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return returns true if value is outside of warning max or min range
     */
    public static boolean isOutOfRange(double value, FlowsheetRow row) {
        // Each bound applies only when the row has that bound set. Values equal to a bound count
        // as in range.
        return (row.hasWarningMaxValue() && value > row.getWarningMaxValue()) || (row.hasWarningMinValue() && value < row.getWarningMinValue());
    }
    //endregion

    //region Flowsheet Chart Range helper methods
    /**
     * @return loads the saved flowsheet range position stored in the AppPreferences.
     */
    public static int loadRangePosition(boolean isFlowsheetRecorded) {
        // The default depends on whether the flowsheet is recorded. The stored value is shared
        // across all flowsheets.
        return AppPreferences.getInt("epic.mychart.android.library.trackmyhealth.fragments.FlowsheetDetailFragment#KEY_RANGE_POSITION", DayWeekMonthYear.MONTH.getPosition(isFlowsheetRecorded));
    }

    /**
     * Saves a position for the flowsheet time range to the AppPreferences.
     * @param position the position to store
     */
    public static void saveRangePosition(int position) {
        // The save is asynchronous, so an immediate load may still see the old value.
        AppPreferences.putIntAsync("epic.mychart.android.library.trackmyhealth.fragments.FlowsheetDetailFragment#KEY_RANGE_POSITION", position);
    }
    //endregion

    //region Flowsheet adding readings helper methods
    /**
     * @return true if there is no recorded flowsheet reading in the day or minute that the user is trying to add,
     * false if there is one or the readings are not loaded
     */
    public static boolean hasReadingOnDate(Flowsheet mFlowsheet, Date dayToAdd) {
        Calendar cal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        cal.setTime(dayToAdd);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        Set dates = getRecordedDateKeys(mFlowsheet);
        if (dates == null) {
            return false;
        }
        // Day case
        if (mFlowsheet.isDayEntry()) {
            // The cast to long matches the Long keys built by getRecordedDateKeys. A boxed Integer
            // would never be equal to them.
            return !dates.contains((long)DateUtil.encodeDate(year, month, day));
        }
        // Minute case
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Minute entries are compared to the minute, while getReadingsMapForDate matches to the
        // second.
        return !dates.contains(DateUtil.encodeDateTime(year, month, day, hour, minute));
    }

    /**
     * @return the encoded readings map for a specified date and a flowsheet
     */
    public static HashMap getReadingsMapForDate(Flowsheet mFlowsheet, Date clickedDate) {
        boolean isDateMode = mFlowsheet.isDayEntry();
        HashMap readingsForDate = new HashMap();
        List<FlowsheetReading> readings = EpisodeReadingCache.readingsFor(mFlowsheet.getEpisodeId());
        if (readings == null || readings.isEmpty()) {
            return readingsForDate;
        }
        boolean satisfied = false;
        // Readings are scanned oldest to newest. Matches are assumed to be contiguous, so the scan
        // stops at the first miss after a hit.
        for (int i = readings.size() - 1; i >= 0; --i) {
            FlowsheetReading reading = readings.get(i);
            if (isSameUnit(clickedDate, reading.getInstantTaken(), isDateMode)) {
                // The map is keyed by row id, so a later reading in the same unit replaces an
                // earlier one for that row.
                readingsForDate.put(reading.getRowId(), reading);
                if (!satisfied) {
                    satisfied = true;
                }
            } else {
                if (satisfied) {
                    break;
                }
            }
        }
        return readingsForDate;
    }

    public static void openAddReadingsActivity(Fragment fragment, Flowsheet mFlowsheet, Date date) {
        // This is computed before the context check, and it reads the episode cache.
        boolean isNewReading = !hasReadingOnDate(mFlowsheet, date);
        if (fragment.getContext() == null) {
            return;
        }
        // The request code is 12345. The result handler must use the same number.
        fragment.startActivityForResult(AddFlowsheetReadingsActivity.createIntent(fragment.getContext(), mFlowsheet, date, getReadingsMapForDate(mFlowsheet, date), isNewReading), 12345);
    }

    /**
     * Determines if two instants are the same unit of time.
     *
     * @param dayMode whether flowsheet is measured in days vs. time
     * @param unit1 first date
     * @param unit2 second date
     * @return boolean for whether dates are in the same time interval
     */
    private static boolean isSameUnit(Date unit1, Date unit2, boolean dayMode) {
        if (dayMode) {
            return DateUtil.isSameDay(unit1, unit2);
        } else {
            return DateUtil.isSameTimeToSecond(unit1, unit2);
        }
    }

    /**
     * @return Set of dates associated with a flowsheet.
     */
    private static Set getRecordedDateKeys(Flowsheet flowsheet) {
        // Get all readings from the episode
        List<FlowsheetReading> readings = EpisodeReadingCache.readingsFor(flowsheet.getEpisodeId());
        if (readings == null) {
            return null;
        }
        boolean isDateMode = flowsheet.isDayEntry();
        Set<Long> dates = new HashSet<>();
        // Encode each date, then add
        Iterator itr = readings.iterator();
        while (itr.hasNext()) {
            FlowsheetReading reading = (FlowsheetReading) itr.next();
            // Editable readings are skipped, so they never block a date from being treated as new.
            if (reading.isEditable()) {
                continue;
            }
            Date instant = reading.getInstantTaken();
            Calendar cal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            cal.setTime(instant);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // Day case
            if (isDateMode) {
                dates.add((long)DateUtil.encodeDate(year, month, day));
            } else {// Minute case
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                dates.add(DateUtil.encodeDateTime(year, month, day, hour, minute));
            }
        }
        return dates;
    }

    /**
     * Looks up a date of the flowsheet's episode by a String key.
     * @param flowsheet The flowsheet to get keys for
     * @param key The key to get.
     * @return Date associated with the key.
     */
    public static Date getDateByKey(Flowsheet flowsheet, String key) {
        // This throws if the episode has no data map cached. A missing key returns null.
        return (Date) EpisodeReadingCache.dataMapFor(flowsheet.getEpisodeId()).get(key);
    }
    //endregion


    /**
     * @return the text for a health network link button based off whether or not a source is currently connected
     */
    public static String getHealthLinkButtonText(Context context, boolean hasPreviouslyConnected) {
        if (context == null) {
            return "";
        }
        ExternalAccountInfo info = ExternalAccountRegistry.getInfoForContext(context);
        if (info == null) {
            // With no registered account info, the generic connected label is used.
            return context.getString(R.string.wp_launch_health_links_button_connected);
        }

        boolean hasNoLinkedDevices = info.getLinkedDevices().isEmpty();
        boolean shouldShowWebSourceNames = WebServer.currentServer != null && WebServer.currentServer.isFeatureAvailable(SupportedFeature.MO_TRACK_MY_HEALTH);

        // Set text to "connected devices" if currently connected
        String framework = HealthConnectUtils.getReadingSourceName(context, info.getExternalSource());
        // A previous connection or any linked device counts as connected.
        if (hasPreviouslyConnected || !hasNoLinkedDevices) {
            return (shouldShowWebSourceNames)
                    ? context.getString(R.string.wp_track_my_health_web_manage_framework, framework)
                    : context.getString(R.string.wp_launch_health_links_button_connected);
        } else {
            return (shouldShowWebSourceNames)
                    ? context.getString(R.string.wp_track_my_health_web_link_framework, framework)
                    : context.getString(R.string.wp_launch_health_links_button_disconnected, framework);
        }
    }

    public static void showRelinkDialog(Context context, FlowsheetReadingExternalSource externalSource, DialogUtil.ConfirmDialogCallback callback) {
        DialogUtil.showConfirmDialog(context,
                null,
                context.getString(R.string.wp_health_links_upgrade_app_relink, HealthConnectUtils.getReadingSourceName(context, externalSource)),
                context.getString(R.string.wp_health_links_upgrade_app_relink_positive),
                context.getString(R.string.wp_health_links_upgrade_app_relink_negative),
                callback);
    }

    public static String getLinkedUserKey(FlowsheetReadingExternalSource externalSource) {
        // Every source other than Health Connect shares the Google Fit key.
        return (externalSource == FlowsheetReadingExternalSource.HEALTH_CONNECT) ? "epic.mychart.android.library.trackmyhealth#KEY_HEALTH_CONNECT_LINKED_USER" : "epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER";
    }

    /**
     * Returns systolic and diastolic summary values in the format "110/70"
     */
    public static String formatBloodPressure(double newSystolic, double newDiastolic) {
        // Locale.US keeps ASCII digits and rounds each value to a whole number. For example, 119.6
        // and 70.4 give "120/70".
        return String.format(Locale.US, "%.0f/%.0f", newSystolic, newDiastolic);
    }

    public static void linkExternalAccount(String changesToken, int userIndex, String uriString, FlowsheetReadingExternalSource externalSource) {
        if (externalSource == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            ChangesTokenCache.setChangesToken(changesToken, userIndex, uriString);
        } else {
            GoogleFitDataSources.setChangesToken(changesToken, userIndex, uriString);
        }
    }

    /**
     * Normalize the given array of glucose condition codes:
     *
     * - The "fasting" code (32007) is kept only if the GTT code (32008) is also given; in that
     * case the "random" code (32105) is dropped.
     * - The GTT code (32008) itself is never returned.
     */
    public static int[] normalizeGlucoseCodes(int[] codes) {
        Set<Integer> normalizedCodes = new HashSet<>();
        for (int code : codes) {
            // Duplicate codes collapse in the set, and the output order follows set iteration, not
            // the input order.
            normalizedCodes.add(code);
        }

        // The remove order matters. The random code 32105 is dropped only while the GTT code 32008
        // is still present to be seen.
        if (normalizedCodes.contains(32007)) {
            if (!normalizedCodes.contains(32008)) {
                // Without GTT, Fasting is dropped
                normalizedCodes.remove(32007);
            } else {
                // With GTT, Random is dropped
                normalizedCodes.remove(32105);
            }
        }

        // GTT is never passed on
        normalizedCodes.remove(32008);

        int[] array = new int[normalizedCodes.size()];
        int i = 0;
        Iterator<Integer> iter = normalizedCodes.iterator();
        while (iter.hasNext()) {
            array[i] = iter.next();
            i++;
        }

        return array;
    }

    /**
     * Whether or not the given code corresponds to one of the glucose codes (fasting, GTT,
     * random).
     */
    public static boolean isGlucoseCode(int conditionCode) {
        return (conditionCode == 32007 || conditionCode == 32008 || conditionCode == 32105);
    }
}
