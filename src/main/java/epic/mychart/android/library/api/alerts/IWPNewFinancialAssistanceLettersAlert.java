package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about new financial assistance letters.
 */
public interface IWPNewFinancialAssistanceLettersAlert extends IWPAlert {
    int getLettersCount();
}
