/*
 * Wraps the QueryAndSyncInfo from a query-and-sync request, the same type that CovidStatus holds
 * and accepts through setQueryAndSyncInfo.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueryAndSyncExternalCovidVaccinesResponse implements Serializable {

    @SerializedName("QueryAndSyncInfo")
    private QueryAndSyncInfo _queryAndSyncInfo;

    public QueryAndSyncInfo getQueryAndSyncInfo() {
        return _queryAndSyncInfo;
    }
}
