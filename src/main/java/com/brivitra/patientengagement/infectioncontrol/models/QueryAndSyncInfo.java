/*
 * Holds the state of a vaccine query-and-sync run as Gson reads it: what may be queried or synced,
 * whether an update banner may show, how the last query went and which organizations it reached.
 * Every getter returns its field unchanged except canQueryRegistryOrSync, which combines two
 * flags.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QueryAndSyncInfo implements Serializable {

    @SerializedName("CanShowUpdateBanner")
    private boolean _canShowUpdateBanner;

    @SerializedName("LastQueryHadUnsupportedOrgs")
    private boolean _lastQueryHadUnsupportedOrgs;

    @SerializedName("LastQueryIncludedRegistries")
    private boolean _lastQueryIncludedRegistries;

    @SerializedName("QueryAndSyncTimedOut")
    private boolean _queryAndSyncTimedOut;

    @SerializedName("CanSyncH2GVaccines")
    private boolean _canSyncH2GVaccines;

    @SerializedName("CanQueryRegistry")
    private boolean _canQueryRegistry;

    /**
     * Each entry also carries hasUnreconciledVaccinations for its organization.
     */
    @SerializedName("LastQueriedOrganizations")
    private List<QueryAndSyncOrganizationInfo> _lastQueriedOrganizations;

    @SerializedName("QueryAndSyncStatus")
    private RegistryQueryStatus _queryAndSyncStatus;

    public boolean canQueryRegistry() {
        return _canQueryRegistry;
    }

    public boolean canShowUpdateBanner() {
        return _canShowUpdateBanner;
    }

    public boolean canSyncH2GVaccines() {
        return _canSyncH2GVaccines;
    }

    /**
     * True when either a registry query or an H2G sync is allowed. For example, CanQueryRegistry
     * false and CanSyncH2GVaccines true give true; only both false give false.
     */
    public boolean canQueryRegistryOrSync() {
        return _canQueryRegistry || _canSyncH2GVaccines;
    }

    public List<QueryAndSyncOrganizationInfo> getLastQueriedOrganizations() {
        return _lastQueriedOrganizations;
    }

    public RegistryQueryStatus getQueryAndSyncStatus() {
        return _queryAndSyncStatus;
    }

    public boolean lastQueryHadUnsupportedOrgs() {
        return _lastQueryHadUnsupportedOrgs;
    }

    public boolean lastQueryIncludedRegistries() {
        return _lastQueryIncludedRegistries;
    }

    public boolean queryAndSyncTimedOut() {
        return _queryAndSyncTimedOut;
    }
}
