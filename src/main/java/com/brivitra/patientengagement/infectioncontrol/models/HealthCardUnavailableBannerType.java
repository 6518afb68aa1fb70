/*
 * Lists health card banner kinds, each tied by @SerializedName to the wire value Gson reads;
 * CovidStatus returns NoBanner when the value is missing.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum HealthCardUnavailableBannerType {

    @SerializedName("0")
    NoBanner(0), // do not show banner

    @SerializedName("1")
    OrgUnsupportedBanner(1),

    @SerializedName("2")
    AllUnavailableBanner(2),

    @SerializedName("3")
    SomeUnavailableBanner(3),

    @SerializedName("4")
    AllUnreconciledBanner(4),

    @SerializedName("5")
    SomeUnreconciledBanner(5);

    private int _value;
    HealthCardUnavailableBannerType(int value) {
        _value = value;
    }

    /**
     * Returns null for any value outside 0 to 5.
     */
    public static HealthCardUnavailableBannerType fromValue(int value){
        for(HealthCardUnavailableBannerType status : HealthCardUnavailableBannerType.values()) {
            if(status.getValue() == value)
                return status;
        }
        return null;
    }

    public int getValue() {
        return _value;
    }

    /**
     * True only for SomeUnavailableBanner and SomeUnreconciledBanner. NoBanner,
     * OrgUnsupportedBanner and the two All banners give false.
     */
    public boolean isPartialGeneration() {
        return this == SomeUnavailableBanner || this == SomeUnreconciledBanner;
    }

}
