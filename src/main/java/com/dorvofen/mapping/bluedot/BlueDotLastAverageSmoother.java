package com.dorvofen.mapping.bluedot;

import android.location.Location;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Smooths the blue dot by averaging the position of the last few locations it was fed; the
 * returned location is the newest one moved to that average. One instance is shared by the map.
 */
public class BlueDotLastAverageSmoother {

    public static final int MAX_LOCATIONS = 5;

    private static volatile BlueDotLastAverageSmoother instance;

    public final Deque<Location> locations = new ArrayDeque<>();

    public static BlueDotLastAverageSmoother getInstance() {
        if (instance == null) {
            synchronized (BlueDotLastAverageSmoother.class) {
                if (instance == null) {
                    instance = new BlueDotLastAverageSmoother();
                }
            }
        }
        return instance;
    }

    public synchronized void clearLocations() {
        locations.clear();
    }

    public synchronized Location addLocation(Location location) {
        locations.addLast(location);
        while (locations.size() > MAX_LOCATIONS) {
            locations.removeFirst();
        }
        double latitude = 0;
        double longitude = 0;
        for (Location l : locations) {
            latitude += l.getLatitude();
            longitude += l.getLongitude();
        }
        Location smoothed = new Location(location);
        smoothed.setLatitude(latitude / locations.size());
        smoothed.setLongitude(longitude / locations.size());
        return smoothed;
    }
}
