/*
 * Carries one provider's computed position (provider name, latitude, longitude and floor id) as a
 * Parcelable debug record. writeToParcel and the Parcel constructor form a matched pair, and
 * CREATOR uses that constructor to rebuild instances on the receiving side.
 */
package com.dorvofen.location_core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class that contains the provider and coordinates information for the debug info.
 *
 */
public class LocationDebugInfo implements Parcelable {

    /**
     * Provider name values meant for the provider field; the class itself never checks that
     * provider matches one of them.
     */
    public static final String PROVIDER_BEACON =  "beacon";
    public static final String PROVIDER_FINGERPRINT = "fingerprint";
    public static final String PROVIDER_EDGE = "edge";
    public static final String PROVIDER_GPS = "gps";
    public static final String PROVIDER_CMX = "cmx";
    public static final String PROVIDER_VBLE = "vble";
    public static final String PROVIDER_RAW = "raw";

    /**
     * Name of the provider that had its location calculated.
     */
    public String provider;
    public double latitude;
    public double longitude;
    public long floorId;

    public LocationDebugInfo(String provider, double latitude, double longitude, long floorId) {
        this.provider = provider;
        this.latitude = latitude;
        this.longitude = longitude;
        this.floorId = floorId;
    }

    public long getFloorId() {
        return floorId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvider() {
        return provider;
    }

    public static final Parcelable.Creator<LocationDebugInfo> CREATOR = new Parcelable.Creator<LocationDebugInfo>() {

        @Override
        public LocationDebugInfo createFromParcel(Parcel source) {
            return new LocationDebugInfo(source);
        }

        @Override
        public LocationDebugInfo[] newArray(int size) {
            return new LocationDebugInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is provider, latitude, longitude, floorId, and the Parcel constructor reads
        // in the same order; changing one side without the other shifts every later value.
        // writeString also accepts a null provider.
        dest.writeString(provider);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(floorId);
    }

    public LocationDebugInfo(Parcel in) {
        this.provider = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.floorId = in.readLong();
    }
}
