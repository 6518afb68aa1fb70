/*
 * Holds registry query state as Gson reads it: whether a query is allowed, whether a query banner
 * may show, and the registry query status. Each getter returns its field unchanged.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueryInfo implements Serializable{

    @SerializedName("CanQueryRegistry")
    private boolean _canQueryRegistry;

    @SerializedName("CanShowQueryBanner")
    private boolean _canShowQueryBanner;

    /**
     * Uses the same RegistryQueryStatus type that QueryAndSyncInfo uses for its own status.
     */
    @SerializedName("RegistryQueryStatus")
    private RegistryQueryStatus _registryQueryStatus;

    public boolean canQueryRegistry() {
        return _canQueryRegistry;
    }

    public boolean canShowQueryBanner() {
        return _canShowQueryBanner;
    }

    public RegistryQueryStatus getRegistryQueryStatus() {
        return _registryQueryStatus;
    }
}
