package com.dorvofen.mapping.manager;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A slimmed down set of Google Maps Utilities necessary for polyline rendering and camera focus
 */
public final class Utils {
    /**
     * The earth's mean radius, in meters.
     */
    private static final double EARTH_RADIUS = 6371009.0D;

    /**
     * Take the distance between two coordinates and return the angle between them.
     *
     * @param from The first lat,lng coordinates.
     * @param to   The second lat,lng coordinates.
     *
     * @return The distance in radians.
     */
    public static double computeAngleBetween(LatLng from, LatLng to) {
        // Central angle in radians on a unit sphere; multiply by EARTH_RADIUS to get meters.
        return distanceRadians(Math.toRadians(from.latitude),
                Math.toRadians(from.longitude),
                Math.toRadians(to.latitude),
                Math.toRadians(to.longitude));
    }

    /**
     * Returns the heading from one LatLng to another LatLng.
     * Headings are expressed in degrees clockwise from North.
     * The headings are normalized to be between -180 and 180 degrees.
     *
     * @param from Origin coordinate.
     * @param to   Target coordinate.
     *
     * @return The heading in degrees clockwise from north.
     */
    public static double computeHeading(LatLng from, LatLng to) {
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double toLat = Math.toRadians(to.latitude);
        double toLng = Math.toRadians(to.longitude);
        double dLng = toLng - fromLng;
        // atan2 of the east and north components gives a bearing measured clockwise from north, in
        // the range -pi to pi.
        double heading = Math.atan2(
                Math.sin(dLng) * Math.cos(toLat),
                Math.cos(fromLat) * Math.sin(toLat) - Math.sin(fromLat) * Math.cos(toLat) * Math.cos(dLng));
        // Wrapping keeps the result in [-180, 180), so a bearing of 180 comes back as -180.
        return MathUtils.wrap(Math.toDegrees(heading), -180, 180);
    }

    /**
     * A convenience method to offset a heading by the given number of degrees.
     * The heading will also be normalized to be between -180 and 180 degrees.
     */
    public static double computeHeadingOffset(double heading, double degrees) {
        // Example: a heading of 170 offset by 20 gives 190, which wraps to -170.
        return MathUtils.wrap(heading + degrees, -180, 180);
    }

    /**
     * Returns the length of the given path, in meters, on Earth.
     *
     * @param path The path to compute distance for.
     *
     * @return The calculated distance in meters.
     */
    public static double computeLength(List<LatLng> path) {
        // Fewer than two points has no segments, so the length is 0.
        if (path.size() < 2) {
            return 0;
        }
        double length = 0;
        LatLng prevCoordinate = path.get(0);
        double prevLat = Math.toRadians(prevCoordinate.latitude);
        double prevLng = Math.toRadians(prevCoordinate.longitude);
        // The first iteration measures the first point against itself and adds 0, so starting at
        // index 0 does not change the sum.
        for (LatLng point : path) {
            double lat = Math.toRadians(point.latitude);
            double lng = Math.toRadians(point.longitude);
            length += distanceRadians(prevLat, prevLng, lat, lng);
            prevLat = lat;
            prevLng = lng;
        }

        // Distances are summed in radians and scaled once. Example: 0.001 rad times 6371009 is
        // about 6371 m.
        return EARTH_RADIUS * length;
    }

    /**
     * Returns the LatLng reached by moving the given distance from the given
     * origin, heading in the given direction (in degrees clockwise from north).
     *
     * @param origin   Origin coordinate.
     * @param distance The distance in meters.
     * @param heading  The heading in degrees clockwise from north.
     */
    public static LatLng computeOffset(LatLng origin, double distance, double heading) {
        // The distance becomes an angle on the unit sphere; the heading is converted to radians on
        // the next line.
        distance /= EARTH_RADIUS;
        heading = Math.toRadians(heading);
        double fromLat = Math.toRadians(origin.latitude);
        double fromLng = Math.toRadians(origin.longitude);
        double cosDistance = Math.cos(distance);
        double sinDistance = Math.sin(distance);
        double sinFromLat = Math.sin(fromLat);
        double cosFromLat = Math.cos(fromLat);
        double sinLat = cosDistance * sinFromLat + sinDistance * cosFromLat * Math.cos(heading);
        double dLng = Math.atan2(
                sinDistance * cosFromLat * Math.sin(heading),
                cosDistance - sinFromLat * sinLat);
        // The longitude is not wrapped, so it can fall outside [-180, 180] when the path crosses
        // the antimeridian.
        return new LatLng(
                Math.toDegrees(Math.asin(sinLat)),
                Math.toDegrees(fromLng + dLng));
    }

    /**
     * Returns the location of origin when provided with a LatLng destination,
     * meters travelled and original heading. Headings are expressed in degrees
     * clockwise from North.
     *
     * @param to          Destination coordinate.
     * @param distance    The distance in meters.
     * @param heading     The heading in degrees clockwise from north.
     *
     * @return The found origin coordinate or null if no solution was found.
     */
    public static LatLng computeOffsetOrigin(LatLng to, double distance, double heading) {
        // Solves computeOffset in reverse. Null is returned when no origin with a latitude in
        // [-90, 90] exists.
        heading = Math.toRadians(heading);
        distance /= EARTH_RADIUS;
        double n1 = Math.cos(distance);
        double n2 = Math.sin(distance) * Math.cos(heading);
        double n3 = Math.sin(distance) * Math.sin(heading);
        double n4 = Math.sin(Math.toRadians(to.latitude));
        // There are two solutions for b. b = n2 * n4 +/- sqrt(), one solution results
        // in the latitude outside the [-90, 90] range. We first try one solution and
        // back off to the other if we are outside that range.
        double n12 = n1 * n1;
        // A negative discriminant means the quadratic for b has no real root.
        double discriminant = n2 * n2 * n12 + n12 * n12 - n12 * n4 * n4;
        if (discriminant < 0) {
            // No real solution which would make sense in LatLng-space.
            return null;
        }
        // The '+' root is tried first. The '-' root is used only when this one gives a latitude
        // outside [-pi/2, pi/2].
        double b = n2 * n4 + Math.sqrt(discriminant);
        b /= n1 * n1 + n2 * n2;
        // a is computed once from the first b and is reused if b is replaced below.
        double a = (n4 - n2 * b) / n1;
        double fromLatRadians = Math.atan2(a, b);
        if (fromLatRadians < -Math.PI / 2 || fromLatRadians > Math.PI / 2) {
            b = n2 * n4 - Math.sqrt(discriminant);
            b /= n1 * n1 + n2 * n2;
            fromLatRadians = Math.atan2(a, b);
        }
        if (fromLatRadians < -Math.PI / 2 || fromLatRadians > Math.PI / 2) {
            // No solution which would make sense in LatLng-space.
            return null;
        }
        // The origin longitude is the destination longitude minus the longitude change the offset
        // would add. It is not wrapped to [-180, 180].
        double fromLngRadians = Math.toRadians(to.longitude) -
                Math.atan2(n3, n1 * Math.cos(fromLatRadians) - n2 * Math.sin(fromLatRadians));
        return new LatLng(
                Math.toDegrees(fromLatRadians),
                Math.toDegrees(fromLngRadians));
    }

    /**
     * Convert a list of LatLng values into a list of Point values.
     *
     * @param list list of LatLng values to convert
     *
     * @return the converted list of Points object
     */

    public static List<Vector2D> convertToPoint(List<LatLng> list) {
        // Returns null, not an empty list, for null or empty input. Callers must check for null.
        if (list == null || list.isEmpty()) {
            return null;
        }

        List<Vector2D> pointsList = new ArrayList<>();
        for (int i = 0, len = list.size(); i < len; i++) {
            LatLng location = list.get(i);

            // Null entries are skipped, so the result can be shorter than the input.
            if (location == null) {
                continue;
            }
            // Projects each point onto the 256-unit Mercator square, with x taken from longitude
            // and y from latitude.
            pointsList.add(new Vector2D(lon2x(location.longitude), lat2y(location.latitude)));
        }

        return pointsList;
    }

    /**
     * Returns the distance between two LatLngs, in meters.
     *
     * @param fromLat The from latitude.
     * @param fromLng The from longitude.
     * @param toLat   The to latitude.
     * @param toLng   The to longitude.
     *
     * @return The distance in meters.
     */
    public static float distanceBetween(double fromLat, double fromLng, double toLat, double toLng) {
        // Location.distanceBetween writes its result into the array; element 0 holds the distance
        // in meters.
        float[] results = new float[1];
        Location.distanceBetween(fromLat, fromLng, toLat, toLng, results);
        return results[0];
    }

    /**
     * Returns the distance between two latitude,longitude coordinates, measured in radians
     *
     * @param lat1 Latitude of the first point in radians
     * @param lng1 Longitude of the first point in radians
     * @param lat2 Latitude of the second point in radians
     * @param lng2 Longitude of the second point in radians
     *
     * @return distance in radians
     */
    public static double distanceRadians(double lat1, double lng1, double lat2, double lng2) {
        // Uses the haversine formula, which is stable for small distances. Only the difference in
        // longitude matters.
        return MathUtils.arcHav(MathUtils.havDistance(lat1, lat2, lng1 - lng2));
    }

    /**
     * Returns the LatLng which lies the given fraction of the way between the
     * origin LatLng and the destination LatLng.
     *
     * @param from     The LatLng from which to start.
     * @param to       The LatLng toward which to travel.
     * @param fraction The fraction of the distance to travel.
     *
     * @return The interpolated LatLng.
     */
    public static LatLng interpolate(LatLng from, LatLng to, double fraction) {
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double toLat = Math.toRadians(to.latitude);
        double toLng = Math.toRadians(to.longitude);
        double cosFromLat = Math.cos(fromLat);
        double cosToLat = Math.cos(toLat);
        // Computes Spherical interpolation coefficients.
        double angle = computeAngleBetween(from, to);
        double sinAngle = Math.sin(angle);
        // When from and to are almost the same or opposite points, sinAngle is near 0 and the
        // coefficients would divide by it. In that case the coordinates are interpolated linearly.
        if (sinAngle < 1E-6) {
            return new LatLng(
                    from.latitude + fraction * (to.latitude - from.latitude),
                    from.longitude + fraction * (to.longitude - from.longitude));
        }
        // Slerp weights for the two points. A fraction of 0 gives a=1, b=0 (the from point); a
        // fraction of 1 gives the to point.
        double a = Math.sin((1 - fraction) * angle) / sinAngle;
        double b = Math.sin(fraction * angle) / sinAngle;
        // Converts from polar to vector and interpolate.
        double x = a * cosFromLat * Math.cos(fromLng) + b * cosToLat * Math.cos(toLng);
        double y = a * cosFromLat * Math.sin(fromLng) + b * cosToLat * Math.sin(toLng);
        double z = a * Math.sin(fromLat) + b * Math.sin(toLat);
        // Converts interpolated vector back to polar.
        double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
        // The longitude comes from atan2, so the result is always in [-180, 180].
        double lng = Math.atan2(y, x);
        return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
    }

    //helpers: Mercator projection onto a 256 unit square
    public static double lat2y(double aLatitude) {
        double latRadians = aLatitude * Math.PI / 180;
        // pow(2, 0) fixes zoom level 0. Example: latitude 0 gives y=128; y grows southward and
        // diverges near the poles.
        return (1 - Math.log(Math.tan(latRadians) + 1 / Math.cos(latRadians)) / Math.PI) / 2 * Math.pow(2, 0) * 256;
    }

    public static double y2lat(double aY) {
        // Inverse of lat2y. Example: y=128 gives exp=1, which returns latitude 0.
        double exp = Math.pow(Math.E, (1 - aY / 128) * 2 * Math.PI);
        return Math.asin((exp - 1) / (exp + 1)) * 180 / Math.PI;
    }

    public static double lon2x(double aLongitude) {
        // Example: longitude 0 gives x=128; -180 gives 0 and 180 gives 256.
        return (aLongitude + 180) / 360 * 256;
    }

    public static double x2lng(double aX) {
        // Inverse of lon2x. Example: x=64 gives longitude -90.
        return aX * 360 / 256 - 180;
    }
}
