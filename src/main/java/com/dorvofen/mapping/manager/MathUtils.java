package com.dorvofen.mapping.manager;

/**
 * Spherical helpers of Utils: wrapping of angles and the haversine function.
 */
final class MathUtils {

    private MathUtils() {}

    /**
     * Wraps n into [min, max); a value already in range is returned as it is.
     */
    static double wrap(double n, double min, double max) {
        return (n >= min && n < max) ? n : (mod(n - min, max - min) + min);
    }

    /**
     * The non-negative remainder of x divided by m.
     */
    static double mod(double x, double m) {
        return ((x % m) + m) % m;
    }

    /**
     * Haversine of x: sin(x / 2) squared.
     */
    static double hav(double x) {
        double sinHalf = Math.sin(x * 0.5);
        return sinHalf * sinHalf;
    }

    /**
     * Inverse haversine: the angle whose haversine is x, for x in [0, 1].
     */
    static double arcHav(double x) {
        return 2 * Math.asin(Math.sqrt(x));
    }

    /**
     * Haversine of the angle between two points, from their latitudes and the difference of their
     * longitudes, all in radians.
     */
    static double havDistance(double lat1, double lat2, double dLng) {
        return hav(lat1 - lat2) + hav(dLng) * Math.cos(lat1) * Math.cos(lat2);
    }
}
