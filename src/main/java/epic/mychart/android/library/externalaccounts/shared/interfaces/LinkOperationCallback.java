package epic.mychart.android.library.externalaccounts.shared.interfaces;

import epic.mychart.android.library.customobjects.ServiceResponse;

/**
 * A callback for linking external accounts, performs actions on success and error states of the
 * service call.
 */
public interface LinkOperationCallback {
    /**
     * Failure passes a ServiceResponse; success passes a waypoint ID string.
     */
    void onError(ServiceResponse error);
    void onSucceeded(String waypointID);
}
