package epic.mychart.android.library.externalaccounts.shared.interfaces;

import epic.mychart.android.library.customobjects.ServiceResponse;

/**
 * A listener that performs an action after loading external accounts.
 */
public interface ExternalAccountLoadListener {
    /**
     * Exactly one of these two methods is expected per load attempt.
     */
    void onLoaded();
    void onError(ServiceResponse error);
}
