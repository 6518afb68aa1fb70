package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about the offer to sign up for paperless billing.
 */
public interface IWPPaperlessSignupAlert extends IWPAlert {
}
