package com.dorvofen.mapping.model;

/**
 * Utility class for transforming locations into world coordinates.
 */
public final class LocationUtils {
    private static final int TILE_SIZE = 256;

    public static double lat2y(double latitude) {
        // 2 to the power 0 is 1, so mapSize is always 256.
        float mapSize = TILE_SIZE * (float) Math.pow(2, 0);
        // Diverges toward infinity near the poles; a latitude of ±90 gives a non-finite y.
        double mercator = Math.log(Math.tan(latitude * Math.PI / 180) + 1 / Math.cos(latitude * Math.PI / 180));
        double y = (1 - (mercator / Math.PI)) / 2;
        return y * mapSize;
    }

    public static double lon2x(double longitude) {
        float mapSize = TILE_SIZE * (float) Math.pow(2, 0);
        // Longitude -180 maps to 0, 0 maps to 128 and 180 maps to 256.
        double x = (longitude + 180) / 360;
        return x * mapSize;
    }

    /**
     * Calculates the world coordinates of triangle coordinates
     *
     * @param coord1 First point of the triangle
     * @param coord2 Second point of the triangle
     * @param coord3 Third point of the triangle
     * @param out    Float array that will be mutated containing the world coordinates.
     */
    public static float[] getWorldCoordinates(LocationOptions coord1, LocationOptions coord2,
                                              LocationOptions coord3, float[] out) {

        // out needs at least 6 slots, filled as x,y pairs for each point in turn.
        out[0] = (float) lon2x(coord1.getLongitude());
        out[1] = (float) lat2y(coord1.getLatitude());

        out[2] = (float) lon2x(coord2.getLongitude());
        out[3] = (float) lat2y(coord2.getLatitude());

        out[4] = (float) lon2x(coord3.getLongitude());
        out[5] = (float) lat2y(coord3.getLatitude());
        return out;
    }
}
