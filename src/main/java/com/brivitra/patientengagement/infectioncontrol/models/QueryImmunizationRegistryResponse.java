/*
 * Wraps the QueryInfo from a registry query, the type CovidStatus accepts through setQueryInfo.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueryImmunizationRegistryResponse implements Serializable {

    @SerializedName("QueryInfo")
    private QueryInfo _queryInfo;

    public QueryInfo getQueryInfo() {
        return _queryInfo;
    }
}
