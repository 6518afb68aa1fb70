package epic.mychart.android.library.externalaccounts.shared.interfaces;

import epic.mychart.android.library.customobjects.ServiceResponse;

/**
 * A listener that performs an action after an external account being linked, unlinked, or updated.
 */
public interface ExternalAccountActionListener {
    /**
     * Reports that a link, unlink or update finished, without returning any data.
     */
    void onSucceeded();
    void onError(ServiceResponse error);
}
