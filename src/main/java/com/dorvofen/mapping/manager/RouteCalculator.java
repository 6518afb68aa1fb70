/*
 * Finds a route from startPoint to endPoint over a directed graph of NetworkPoints joined by
 * NetworkSegments, and turns it into RouteOptions with steps and maneuvers built by
 * ManeuverHelper. Call points and segments first. Then build the next-hop matrices with
 * calculateShortestPaths (which needs idIndexMap, so points must come before it) or supply them
 * through setPaths. Finally set startPoint and endPoint and call calculate. With complete matrices
 * and no excluded points, calculate walks the matrix for the chosen mode. Otherwise it runs
 * Dijkstra over the segment list, using the settled, unsettled, distance and predecessor fields as
 * shared working state that each run clears first.
 */
package com.dorvofen.mapping.manager;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.RouteManeuverOptions;
import com.dorvofen.mapping.model.RouteOptions;
import com.dorvofen.mapping.model.RouteStepOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class used for calculating shortest route between two PointOption objects.
 * <p>
 * To use, call startPoint(Point), endPoint(Point), and then calculate()
 */
public final class RouteCalculator {
    public static final String TAG = "RouteCalculator";

    /**
     * When true, only accessible points may be used, and the nextAccessible matrix is consulted
     * instead of next.
     */
    public boolean accessibleOnly = false;

    public NetworkPoint startPoint;
    public NetworkPoint endPoint;

    /**
     * These four collections hold Dijkstra's working state; they are public and persist between
     * runs until the next run clears them.
     */
    public final Set<NetworkPoint> settledNodes = new HashSet<>();
    public final Set<NetworkPoint> unSettledNodes = new HashSet<>();
    public final Map<NetworkPoint, NetworkPoint> predecessors = new ArrayMap<>();
    public final Map<NetworkPoint, Float> distance = new ArrayMap<>();

    public LongSparseArray<NetworkPoint> points;
    public List<NetworkPoint> pointList;
    /**
     * Points that Dijkstra never enters. Any entry at all forces the Dijkstra path, even when the
     * matrices exist.
     */
    public LongSparseArray<NetworkPoint> excludedPoints = new LongSparseArray<>();
    /**
     * Maps a point id to its index in pointList and to its row and column in both matrices.
     */
    public LongSparseArray<Integer> idIndexMap;
    public List<NetworkSegment> segments;

    /**
     * next[i][j] is the index of the point just before j on the shortest path from i, or -1 when
     * there is no path, including when i equals j.
     */
    public int[][] next;

    /**
     * The same layout as next, but built only from segments whose two end points are both
     * accessible.
     */
    public int[][] nextAccessible;

    public boolean landmarksEnabled = false;

    /**
     * Converts every known point, not only the points on the route; the result is passed to
     * createManeuvers.
     */
    private List<PointOptions> allPoints() {
        List<PointOptions> allPoints = new ArrayList<>();
        final List<NetworkPoint> points = pointList;
        if (points != null) {
            for (NetworkPoint point : points) {
                allPoints.add(NetworkTranslator.toPointOptions(point));
            }
        }
        return allPoints;
    }

    private RouteOptions execute() {
        // An inaccessible start or end point makes accessible-only routing fail at once, with no
        // search at all.
        if (accessibleOnly && (!startPoint.isAccessible || !endPoint.isAccessible)) {
            return null;
        }
        // Falls back to Dijkstra when points are excluded, or when the matrix for the requested
        // mode was never built or was set to null.
        if (excludedPoints.size() > 0
                || (!accessibleOnly && next == null) || (accessibleOnly && nextAccessible == null)) {
            return executeDijkstras();
        }
        // Both path helpers return the points in order from the target back to the source.
        List<NetworkPoint> path;
        if (accessibleOnly) {
            path = getAccessiblePath(startPoint.id, endPoint.id);
        } else {
            path = getPath(startPoint.id, endPoint.id);
        }
        if (path == null) {
            return null;
        }
        List<PointOptions> pathPoints = new ArrayList<>();
        // Iterating backwards puts the points in order from start to end.
        for (int i = path.size() - 1; i >= 0; i--) {
            pathPoints.add(NetworkTranslator.toPointOptions(path.get(i)));
        }
        List<RouteStepOptions> steps = ManeuverHelper.createSteps(pathPoints);
        List<RouteManeuverOptions> maneuvers = ManeuverHelper.createManeuvers(steps, allPoints(), landmarksEnabled);
        return new RouteOptions()
                .startPointId(startPoint.id)
                .endPointId(endPoint.id)
                .isAccessible(accessibleOnly)
                .points(pathPoints)
                .steps(steps)
                .maneuvers(maneuvers);
    }

    /**
     * Plain Dijkstra: each round settles the unsettled node with the smallest distance, chosen by
     * a linear scan, and relaxes its outgoing segments. getNeighbors and getDistance scan the
     * whole segment list, so the cost grows with the number of nodes times the number of segments.
     */
    private RouteOptions executeDijkstras() {
        settledNodes.clear();
        unSettledNodes.clear();
        distance.clear();
        predecessors.clear();
        // Only the start point is seeded, with distance 0; every other point counts as infinitely
        // far away until it is relaxed.
        distance.put(startPoint, 0f);
        unSettledNodes.add(startPoint);
        while (unSettledNodes.size() > 0) {
            NetworkPoint node = getMinimum(unSettledNodes);
            // getMinimum returns null when every remaining candidate is excluded, for example when
            // the start point itself is excluded.
            if (node == null) {
                break;
            }
            settledNodes.add(node);
            unSettledNodes.remove(node);
            findMinimalDistance(node);
        }
        LinkedList<NetworkPoint> path = new LinkedList<>();
        NetworkPoint step = endPoint;
        // Check if a path exists
        if (predecessors.get(step) == null) {
            return null;
        }
        path.add(step);
        while (predecessors.get(step) != null) {
            step = predecessors.get(step);
            path.add(step);
        }
        // Put it into the correct order
        boolean isAccessible = true;
        List<PointOptions> pathPoints = new ArrayList<>();
        for (int i = path.size() - 1; i >= 0; i--) {
            PointOptions poi = NetworkTranslator.toPointOptions(path.get(i));
            isAccessible &= poi.isAccessible();
            pathPoints.add(poi);
        }
        List<RouteStepOptions> steps = ManeuverHelper.createSteps(pathPoints);
        List<RouteManeuverOptions> maneuvers = ManeuverHelper.createManeuvers(steps, allPoints(), landmarksEnabled);
        return new RouteOptions()
                .startPointId(startPoint.id)
                .endPointId(endPoint.id)
                .isAccessible(isAccessible)
                .points(pathPoints)
                .steps(steps)
                .maneuvers(maneuvers);
    }

    private List<NetworkPoint> getAccessiblePath(long source, long target) {
        List<NetworkPoint> path = new ArrayList<>();
        // A source or target id that is missing from idIndexMap unboxes a null Integer and throws.
        int i = idIndexMap.get(source);
        int j = idIndexMap.get(target);
        // -1 covers both "no path" and source equal to target.
        if (nextAccessible[i][j] == -1) {
            Log.e(TAG, "ERROR, there is no path from " + source + " to " + target);
            return null;
        }
        // Follows predecessor indices back from the target. For example, with the path 0→2→1,
        // where next[0][1]=2 and next[0][2]=0, the loop adds points 1 and 2, and then point 0 is
        // added after the loop.
        while (i != j) {
            path.add(pointList.get(j));
            j = nextAccessible[i][j];
        }
        path.add(pointList.get(i));
        return path;
    }

    private float getDistance(NetworkPoint startPoint, NetworkPoint endPoint) {
        // Segments are directed, so only an exact start-to-end match counts; when there are
        // duplicates, the first match wins.
        for (NetworkSegment route : segments) {
            if (route.startPointId == startPoint.id && route.endPointId == endPoint.id) {
                return route.distance;
            }
        }
        // Only reached if no segment joins the two points; callers pass only neighbours found
        // through a segment.
        throw new RuntimeException("Shouldn't happen");
    }

    private void findMinimalDistance(NetworkPoint node) {
        List<NetworkPoint> adjacentNodes = getNeighbors(node);
        for (NetworkPoint target : adjacentNodes) {
            if (excludedPoints.containsKey(target.id)) {
                continue;
            }
            float shortestDistance = getShortestDistance(node) + getDistance(node, target);
            // In accessible-only mode an inaccessible target is never relaxed, so it can never be
            // reached. Because the comparison is strict, a path of equal length keeps the earlier
            // predecessor.
            if ((!accessibleOnly || target.isAccessible) && Float.compare(getShortestDistance(target), shortestDistance) > 0) {
                distance.put(target, shortestDistance);
                predecessors.put(target, node);
                unSettledNodes.add(target);
            }
        }
    }

    private NetworkPoint getMinimum(Set<NetworkPoint> vertexes) {
        NetworkPoint minimum = null;
        // Excluded points are skipped. Ties keep whichever point HashSet iteration reaches first.
        for (NetworkPoint vertex : vertexes) {
            if (excludedPoints.get(vertex.id, null) != null) {
                continue;
            }
            if (minimum == null || getShortestDistance(vertex) < getShortestDistance(minimum)) {
                minimum = vertex;
            }
        }
        return minimum;
    }

    private List<NetworkPoint> getNeighbors(NetworkPoint node) {
        List<NetworkPoint> neighbors = new ArrayList<>();
        // Follows only the segments that leave the node and skips end points that are already
        // settled.
        for (NetworkSegment route : segments) {
            NetworkPoint point = points.get(route.endPointId);
            if (route.startPointId == node.id && !isSettled(point)) {
                neighbors.add(point);
            }
        }
        return neighbors;
    }

    private List<NetworkPoint> getPath(long source, long target) {
        List<NetworkPoint> path = new ArrayList<>();
        int i = idIndexMap.get(source);
        int j = idIndexMap.get(target);
        if (next[i][j] == -1) {
            Log.e(TAG, "Error, there is no path from " + source + " to " + target);
            return null;
        }
        while (i != j) {
            path.add(pointList.get(j));
            j = next[i][j];
        }
        path.add(pointList.get(i));
        return path;
    }

    private float getShortestDistance(NetworkPoint node) {
        Float pathNodeDistance = distance.get(node);
        // An unreached node counts as Float.MAX_VALUE, so any real distance compares as shorter.
        return pathNodeDistance == null ? Float.MAX_VALUE : pathNodeDistance;
    }

    private boolean isSettled(NetworkPoint vertex) {
        return settledNodes.contains(vertex);
    }

    public RouteCalculator accessibleOnly(boolean accessibleOnly) {
        this.accessibleOnly = accessibleOnly;
        return this;
    }

    /**
     * Runs the synchronous calculate() on an AsyncTask worker thread and delivers the result in
     * onPostExecute on the main thread; a null route becomes onFailure with a generic exception.
     */
    @SuppressLint("StaticFieldLeak")
    public void calculate(final Callback<RouteOptions> callback) {
        new AsyncTask<Void, Void, RouteOptions>() {
            @Override
            public RouteOptions doInBackground(Void... params) {
                return calculate();
            }

            @Override
            public void onPostExecute(RouteOptions route) {
                if (route == null) {
                    callback.onFailure(new Exception("Failed to create routes"));
                } else {
                    callback.onSuccess(route);
                }
            }
        }.execute();
    }

    /**
     * Floyd–Warshall, run on the full graph and the accessible-only graph in the same loops. It
     * takes cubic time in the number of points and allocates four n×n matrices. points and
     * segments must be set beforehand.
     */
    public RouteCalculator calculateShortestPaths() {
        float[][] dist = new float[points.size()][points.size()];
        next = new int[points.size()][points.size()];
        float[][] distA = new float[points.size()][points.size()];
        nextAccessible = new int[points.size()][points.size()];

        for (float[] d : dist) {
            Arrays.fill(d, Float.POSITIVE_INFINITY);
        }

        for (float[] d : distA) {
            Arrays.fill(d, Float.POSITIVE_INFINITY);
        }

        for (int i = 0; i < dist.length; i++) {
            dist[i][i] = 0.0f;
            distA[i][i] = 0.0f;
        }

        // When several segments join the same ordered pair of points, the last one in the list
        // overwrites the earlier ones.
        for (NetworkSegment seg : segments) {
            int startIdx = idIndexMap.get(seg.startPointId);
            int endIdx = idIndexMap.get(seg.endPointId);
            dist[startIdx][endIdx] = seg.distance;
            NetworkPoint startPt = pointList.get(startIdx);
            NetworkPoint endPt = pointList.get(endIdx);
            // The accessible graph keeps only segments whose two end points are both accessible.
            if (startPt.isAccessible && endPt.isAccessible) {
                distA[startIdx][endIdx] = seg.distance;
            }
        }
        // We are using floyd warshall algorithm to find all shortest paths
        // Since it is an all pairs shortest path algorithm,
        // we shouldn't need to calculate this more than once
        // Initialize mapping of next
        for (int i = 0; i < next.length; i++) {
            for (int j = 0; j < next.length; j++) {
                // The diagonal is set to -1 as well, so a point routed to itself reads as
                // unreachable in getPath.
                if (i == j || dist[i][j] == Float.POSITIVE_INFINITY) {
                    next[i][j] = -1;
                    nextAccessible[i][j] = -1;
                } else {
                    next[i][j] = i;
                    nextAccessible[i][j] = i;
                }
            }
        }
        // Build the next path array
        for (int k = 0; k < pointList.size(); k++) {
            for (int i = 0; i < pointList.size(); i++) {
                for (int j = 0; j < pointList.size(); j++) {
                    if (dist[i][k] + dist[k][j] < dist[i][j]) {
                        dist[i][j] = dist[i][k] + dist[k][j];
                        next[i][j] = next[k][j];
                    }
                    if (distA[i][k] + distA[k][j] < distA[i][j]) {
                        distA[i][j] = distA[i][k] + distA[k][j];
                        nextAccessible[i][j] = nextAccessible[k][j];
                    }
                }
            }
        }

        return this;
    }


    public RouteCalculator enableLandmarks(boolean enabled) {
        this.landmarksEnabled = enabled;
        return this;
    }

    public RouteCalculator endPoint(NetworkPoint endPoint) {
        this.endPoint = endPoint;
        return this;
    }

    public RouteCalculator excludedPoints(LongSparseArray<NetworkPoint> excludedPoints) {
        // A null argument is ignored and the previous map stays; a non-null map is stored as
        // given, without copying.
        if (excludedPoints != null) {
            this.excludedPoints = excludedPoints;
        }
        return this;
    }

    /**
     * Indices follow the array's key order; idIndexMap is keyed by each point's own id. next and
     * nextAccessible are not cleared here, so after a change of points they must be rebuilt or set
     * again to match the new indices.
     */
    public RouteCalculator points(LongSparseArray<NetworkPoint> points) {
        this.points = points;
        pointList = new ArrayList<>();
        idIndexMap = new LongSparseArray<>();
        for (int i = 0; i < points.size(); i++) {
            long key = points.keyAt(i);
            NetworkPoint point = points.get(key);
            pointList.add(point);
            idIndexMap.put(point.id, i);
        }
        return this;
    }

    /**
     * Points are keyed by id, so a later point with a duplicate id replaces an earlier one.
     */
    public RouteCalculator points(Collection<? extends NetworkPoint> list) {
        points = new LongSparseArray<>(list.size());
        for (NetworkPoint point : list) {
            points.put(point.id, point);
        }
        return this.points(points);
    }

    /**
     * Resets the internal Dijkstra state used for tracking distances and
     * settled and unsettled nodes.
     */
    public void resetDijkstraState() {
        // predecessors is left as it is; executeDijkstras clears all four collections itself
        // before each run.
        distance.clear();
        unSettledNodes.clear();
        settledNodes.clear();
    }

    public RouteCalculator segments(List<NetworkSegment> list) {
        // The caller's list is copied into a new list, so later changes to that list do not reach
        // this calculator.
        segments = new ArrayList<>(list.size() * 2);
        segments.addAll(list);
        return this;
    }

    /**
     * The matrices must use the same indices as idIndexMap for the current points. A null matrix
     * makes the matching mode fall back to Dijkstra.
     */
    public RouteCalculator setPaths(@Nullable int[][] next, @Nullable int[][] nextAccessible) {
        this.next = next;
        this.nextAccessible = nextAccessible;
        return this;
    }

    public RouteCalculator startPoint(NetworkPoint startPoint) {
        this.startPoint = startPoint;
        return this;
    }

    /**
     * Runs on the calling thread. It returns null when either endpoint is unset, when
     * accessible-only routing is blocked, or when no path exists.
     */
    public RouteOptions calculate() {
        if (startPoint == null || endPoint == null) {
            return null;
        }

        return execute();
    }
}
