package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about research studies the patient is invited to join.
 */
public interface IWPJoinResearchStudiesAlert extends IWPAlert {
}
