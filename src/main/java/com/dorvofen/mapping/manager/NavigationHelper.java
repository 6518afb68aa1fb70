package com.dorvofen.mapping.manager;

import android.location.Location;

import androidx.collection.LongSparseArray;

import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.RouteOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map manager's routing: holds the loaded building's points, segments and precomputed paths and
 * finds routes between points, or between the points nearest to given positions on a floor, with a
 * {@link RouteCalculator}. A custom POI (one the app adds, not part of the building's network) is
 * routed from or to the network point nearest to it on its floor.
 */
public class NavigationHelper {

    public List<NetworkPoint> points = new ArrayList<>();
    public LongSparseArray<NetworkPoint> pointsArray = new LongSparseArray<>();
    public List<NetworkSegment> segments = new ArrayList<>();
    public int[][] paths;
    public int[][] accessiblePaths;
    public boolean landmarksEnabled = false;
    /**
     * When false the routing graph also gets each segment reversed, so every segment can be walked
     * both ways; when true segments are only walked from their start to their end.
     */
    public boolean onewayRoutingEnabled = false;

    public void enableLandmarks(boolean enabled) {
        landmarksEnabled = enabled;
    }

    public void enableOnewayRouting(boolean enabled) {
        onewayRoutingEnabled = enabled;
    }

    /**
     * The segments of the routing graph: as loaded, plus each one reversed unless oneway routing
     * is enabled.
     */
    List<NetworkSegment> graphSegments() {
        if (onewayRoutingEnabled) {
            return segments;
        }
        List<NetworkSegment> graph = new ArrayList<>(segments);
        for (NetworkSegment segment : segments) {
            NetworkSegment reversed = new NetworkSegment(segment.endPointId, segment.startPointId, segment.distance);
            reversed.id = segment.id;
            reversed.floorId = segment.floorId;
            reversed.isActive = segment.isActive;
            reversed.isPortal = segment.isPortal;
            graph.add(reversed);
        }
        return graph;
    }

    public void setBuildingData(List<NetworkPoint> points, LongSparseArray<NetworkPoint> pointsArray,
                                List<NetworkSegment> segments) {
        this.points = points;
        this.pointsArray = pointsArray;
        this.segments = segments;
        // Paths computed for an earlier building no longer fit these points.
        this.paths = null;
        this.accessiblePaths = null;
    }

    public void setPaths(int[][] paths) {
        this.paths = paths;
    }

    public void setAccessiblePaths(int[][] accessiblePaths) {
        this.accessiblePaths = accessiblePaths;
    }

    /**
     * The network point nearest to the position on the floor, or null when the floor has none.
     */
    NetworkPoint nearestPoint(LatLng latLng, long floorId) {
        NetworkPoint nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        float[] results = new float[1];
        for (NetworkPoint point : points) {
            if (point.floorId != floorId || point.location == null) {
                continue;
            }
            Location.distanceBetween(latLng.latitude, latLng.longitude,
                    point.location.latitude, point.location.longitude, results);
            if (results[0] < nearestDistance) {
                nearestDistance = results[0];
                nearest = point;
            }
        }
        return nearest;
    }

    /**
     * The network point of the id, or for a custom POI of the id the network point nearest to it.
     */
    NetworkPoint resolvePoint(long pointId, List<PointOptions> customPoiOptions) {
        NetworkPoint point = pointsArray != null ? pointsArray.get(pointId) : null;
        if (point == null && customPoiOptions != null) {
            for (PointOptions custom : customPoiOptions) {
                if (custom.getId() == pointId && custom.getLocation() != null) {
                    return nearestPoint(custom.getLocation(), custom.getFloorId());
                }
            }
        }
        return point;
    }

    Router route(NetworkPoint start, NetworkPoint end, boolean isAccessible) {
        List<RouteOptions> routes = new ArrayList<>();
        if (start != null && end != null) {
            RouteOptions route = new RouteCalculator()
                    .points(pointsArray)
                    .segments(graphSegments())
                    .setPaths(paths, accessiblePaths)
                    .enableLandmarks(landmarksEnabled)
                    .accessibleOnly(isAccessible)
                    .startPoint(start)
                    .endPoint(end)
                    .calculate();
            if (route != null) {
                routes.add(route);
            }
        }
        return new Router(routes);
    }

    public Router findRoutes(long startPointId, long endPointId, boolean isAccessible, List<PointOptions> customPoiOptions) {
        return route(resolvePoint(startPointId, customPoiOptions), resolvePoint(endPointId, customPoiOptions), isAccessible);
    }

    public Router findRoutes(LatLng startLatLng, long endPointId, long startFloorId, boolean isAccessible,
                             List<PointOptions> customPoiOptions) {
        return route(nearestPoint(startLatLng, startFloorId), resolvePoint(endPointId, customPoiOptions), isAccessible);
    }

    public Router findRoutes(long startPointId, LatLng endLatLng, long endFloorId, boolean isAccessible,
                             List<PointOptions> customPoiOptions) {
        return route(resolvePoint(startPointId, customPoiOptions), nearestPoint(endLatLng, endFloorId), isAccessible);
    }

    public Router findRoutes(LatLng startLatLng, LatLng endLatLng, long endFloorId, long startFloorId, boolean isAccessible,
                             List<PointOptions> customPoiOptions) {
        return route(nearestPoint(startLatLng, startFloorId), nearestPoint(endLatLng, endFloorId), isAccessible);
    }
}
