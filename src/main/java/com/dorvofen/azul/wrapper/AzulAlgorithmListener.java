/*
 * Callback contract for results of the positioning algorithm: log text, compass bearing, floor
 * changes with that floor's beacons and edges, position fixes from several algorithms, the
 * corrected blue dot, raw and edge-snapped estimates, and debug dots.
 */
package com.dorvofen.azul.wrapper;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface AzulAlgorithmListener {

    void onSendLogString(String message);

    void onCompassUpdate(double bearing);

    void onFloorChanged(long newFloorID, BeaconSpec[] relevantBeacons, Edge[] edges);

    void onCMXAlgoPositionUpdate(double lat, double lon, double radius, long floorID);

    void onGPSAlgoPositionUpdate(double lat, double lon, double radius, long floorID);

    void onMistAlgoPositionUpdate(double lat, double lon, long floorID);

    void onColorDotPositionUpdate(double lat, double lon, double accuracy, long timestamp, int r, int g, int b, int alpha, String name);

    /**
     * Unlike the other position callbacks, this one receives a Maps LatLng with float orientation
     * and tolerance.
     */
    void onBluedotPositionUpdate(LatLng correctedPosition, float correctedOrientation, float correctedTolerance, long correctedFloor);

    void onRawEstimatePositionUpdate(LatLng position);

    void onEstimatedEdgePositionsUpdate(List<EstimatedEdgePosition> edgePositions);

    void onPrismDebugRedDotPositionsUpdate(PrismDebugDot[] prismDebugDots);
}
