package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of the date of an alert, formatted for display.
 */
public interface IWPFormattedDate {
    String getFormattedDate();

    String getFormattedTime();

    boolean isToday();
}
