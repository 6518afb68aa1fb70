/*
 * Position estimated on an edge, with strike and dead-end counters and the edge itself; the
 * two-argument constructor leaves both counters at 0 and edge null.
 */
package com.dorvofen.azul.wrapper;

public class EstimatedEdgePosition {
    public double lat;
    public double lon;
    public int strikes;
    public int hittingDeadendCount;
    public Edge edge;

    public EstimatedEdgePosition(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public EstimatedEdgePosition(double lat, double lon, int strikes, int hittingDeadendCount, Edge edge) {
        this.lat = lat;
        this.lon = lon;
        this.strikes = strikes;
        this.hittingDeadendCount = hittingDeadendCount;
        this.edge = edge;
    }
}
