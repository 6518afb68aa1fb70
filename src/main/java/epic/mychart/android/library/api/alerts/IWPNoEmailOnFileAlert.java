package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about a missing email address on the account.
 */
public interface IWPNoEmailOnFileAlert extends IWPAlert {
}
