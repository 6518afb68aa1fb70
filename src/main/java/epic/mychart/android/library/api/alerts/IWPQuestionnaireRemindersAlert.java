package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about questionnaires waiting to be answered.
 */
public interface IWPQuestionnaireRemindersAlert extends IWPAlert {
}
