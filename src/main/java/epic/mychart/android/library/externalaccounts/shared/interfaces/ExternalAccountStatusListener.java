package epic.mychart.android.library.externalaccounts.shared.interfaces;

import java.util.Map;

/**
 * A listener that performs an action after receiving the linked data status of all external
 * accounts.
 */
public interface ExternalAccountStatusListener {
    /**
     * Both maps are raw; one holds device types that are not linked and the other holds linked
     * devices.
     */
    void onResult(Map unlinkedDeviceTypes, Map linkedDevices);
    /**
     * Reports whether the linked status requires a refresh.
     */
    void onRefreshRequired(boolean refreshRequired);
}
