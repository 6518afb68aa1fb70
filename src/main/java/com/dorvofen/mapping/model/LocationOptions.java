/*
 * Holds a latitude and longitude as public doubles that can be set directly or through chained
 * setters, turned into a map LatLng by toLatLng, and sent through a Parcel as two doubles,
 * latitude first. Equality compares both values with Double.compare, so two NaN latitudes count as
 * equal while 0.0 and -0.0 do not, and hashCode uses the same two values.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A latitude/longitude pair with fluent setters, used for the corners of floor reference points.
 */
public class LocationOptions implements Parcelable {

    public static final Parcelable.Creator<LocationOptions> CREATOR = new Parcelable.Creator<LocationOptions>() {
        @Override
        public LocationOptions createFromParcel(Parcel in) {
            return new LocationOptions(in);
        }

        @Override
        public LocationOptions[] newArray(int size) {
            return new LocationOptions[size];
        }
    };

    public double latitude;
    public double longitude;

    public LocationOptions() {
    }

    /**
     * Must read in the order writeToParcel writes, latitude then longitude; swapping either side
     * would exchange the two coordinates.
     */
    public LocationOptions(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public double getLatitude() {
        return latitude;
    }

    public LocationOptions latitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public LocationOptions longitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    /**
     * No range check is made here; the LatLng constructor itself clamps latitude to [-90, 90] and
     * wraps longitude into [-180, 180).
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LocationOptions that = (LocationOptions) o;
        return Double.compare(that.latitude, latitude) == 0 && Double.compare(that.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Example: latitude 1.0 and longitude 2.0 give 31 * Double.hashCode(1.0) +
        // Double.hashCode(2.0); objects equal under equals always get the same hash.
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "LocationOptions{latitude=" + latitude + ", longitude=" + longitude + '}';
    }
}
