/*
 * Gson fills the badge count from the JSON BadgeCount field; a missing field reads as 0.
 */
package com.brivitra.patientengagement.mychartnow.models;

import com.google.gson.annotations.SerializedName;

public class BadgeCountResponse {
    @SerializedName("BadgeCount")
    private int _badgeCount;

    public BadgeCountResponse() {
    }

    public int getBadgeCount() {
        return _badgeCount;
    }
}
