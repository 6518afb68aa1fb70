package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about new letters.
 */
public interface IWPNewLettersAlert extends IWPAlert {
}
