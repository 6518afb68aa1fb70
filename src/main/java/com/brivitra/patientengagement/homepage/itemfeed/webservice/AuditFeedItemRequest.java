/*
 * Holds the fields of one feed-item audit call, which Gson serializes under the annotated JSON
 * names. The service factory sends an instance as the Request parameter of the audit call.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AuditFeedItemRequest {
    @SerializedName("TopicID")
    private int topicID;
    @SerializedName("OrganizationID")
    private String organizationID;
    @SerializedName("UriId")
    private String uriId;
    @SerializedName("Identifier")
    private String identifier;
    @SerializedName("AuditLppId")
    private String auditLppId;
    /**
     * The extras map is serialized through the named adapter instead of Gson's default map
     * handling.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("AuditExtras")
    private Map<String,String> auditExtras;


    public AuditFeedItemRequest(int topicID, String organizationID, String uriId, String identifier , String auditLppId, Map<String,String> auditExtras) {
        this.topicID = topicID;
        this.organizationID = organizationID;
        this.uriId = uriId;
        this.identifier = identifier;
        this.auditLppId = auditLppId;
        this.auditExtras = auditExtras;
    }
}
