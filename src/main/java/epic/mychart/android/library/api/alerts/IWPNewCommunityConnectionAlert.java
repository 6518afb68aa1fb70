package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about a new connection to another organization.
 */
public interface IWPNewCommunityConnectionAlert extends IWPAlert {
}
