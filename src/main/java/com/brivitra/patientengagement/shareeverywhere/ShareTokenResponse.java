/*
 * Holds the share-token reply from the JSON response: the SerializedName keys map
 * ShareEverywhereToken and Expiration to the two fields, which the getters only read.
 */
package com.brivitra.patientengagement.shareeverywhere;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ShareTokenResponse {

    @SerializedName("ShareEverywhereToken")
    private String _shareEverywhereToken;

    @SerializedName("Expiration")
    private Date _expiration;

    public Date getExpiration() {
        return _expiration;
    }

    public String getShareEverywhereToken() {
        return _shareEverywhereToken;
    }
}
