package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about a newly released document.
 */
public interface IWPNewReleasedDocumentAlert extends IWPAlert {
}
