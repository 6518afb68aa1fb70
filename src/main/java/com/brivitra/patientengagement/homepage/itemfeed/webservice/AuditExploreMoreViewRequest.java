package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * WebService request class for auditing an explore-more view.
 *
 */
public class AuditExploreMoreViewRequest {

    /**
     * Serialized as "EncryptedCctIds". It holds whatever list was passed in and may be null.
     */
    @Nullable
    @SerializedName("EncryptedCctIds")
    List<String> _encryptedCctIds;


    /**
     * Constructor.
     *
     * @param encryptedCctIds a list of encrypted CCT IDs.
     */
    public AuditExploreMoreViewRequest(List<String> encryptedCctIds) {
        _encryptedCctIds = encryptedCctIds;
    }
}
