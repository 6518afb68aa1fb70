/*
 * NetworkLocation is a latitude and longitude pair; the no-argument constructor leaves both at
 * 0.0.
 */
package com.dorvofen.mapping.manager;

import androidx.annotation.Keep;

@Keep
public class NetworkLocation {
    public double latitude;
    public double longitude;

    public NetworkLocation() {
    }

    public NetworkLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
