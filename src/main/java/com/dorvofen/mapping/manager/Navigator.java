/*
 * Navigator runs turn-by-turn guidance for one route. It draws the route, snaps each incoming
 * location onto the route's line and works out which maneuver the user is on. A location flows
 * from onNewLocation through the floor check and locationWithinRouteThreshold, which projects the
 * route into planar coordinates and finds the nearest point on any segment. That point is written
 * back into the Location, routeNavigator turns it into a maneuver position, and setCurrentManeuver
 * redraws the maneuver, selects its floor, animates the camera and notifies listeners. The
 * constructor draws the route, and start() must then be called to show it and register the floor
 * listener. stop() undoes both.
 */
package com.dorvofen.mapping.manager;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.dorvofen.mapping.DorvofenMap;
import com.dorvofen.mapping.bluedot.LocationManager;
import com.dorvofen.mapping.bluedot.RouteNavigator;
import com.dorvofen.mapping.internal.animation.AnimatorPool;
import com.dorvofen.mapping.model.Building;
import com.dorvofen.mapping.model.ConnectedFloorsUtils;
import com.dorvofen.mapping.model.FloorOptions;
import com.dorvofen.mapping.model.Point;
import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.Route;
import com.dorvofen.mapping.model.RouteEndpointVisibilityUtils;
import com.dorvofen.mapping.model.RouteManeuverOptions;
import com.dorvofen.mapping.model.RouteOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * It is registered as the ModifyLocationListener in both constructors, but as a floor-changed
 * listener only in start().
 */
public class Navigator implements LocationManager.ModifyLocationListener,
        Building.OnFloorChangedListener {

    /**
     * An interface that provides callbacks for when a maneuver has changed
     */
    public interface OnManeuverChangedListener {
        /**
         * Called from setCurrentManeuver only when the map is present and the position differs
         * from the current maneuver's. The position passed may already be advanced past a turn.
         */
        void onManeuverChanged(Navigator navigator, int position);

        /**
         * Called once per listener for each location that cannot be snapped, provided my-location
         * mode is nonzero and the location's floor is in the route.
         */
        void onRouteSnapFailed();

    }

    /**
     * MIN_DELAY and MAX_DELAY bound the configured delay; any metadata value outside this range
     * falls back to MAX_DELAY.
     */
    public static final int MIN_DELAY = 0;

    public static final int MAX_DELAY = 2000;

    public static final String TAG = "Navigator";

    // Application metadata key for the delay
    public static final String METADATA_DELAY =
            "com.dorvofen.mapping.delay";

    /**
     * Holds MAX_DELAY until setDelay reads the application metadata.
     */
    public int delay = MAX_DELAY;

    // Accuracy used when a location reports none.
    public static final float DEFAULT_ACCURACY = 7.0f;

    /**
     * Null when built with the Context constructor; then setCurrentManeuver and most of start() do
     * nothing.
     */
    public final DorvofenMap map;

    /**
     * Kept in registration order, and a listener added twice is notified twice.
     */
    public final List<OnManeuverChangedListener> onManeuverChangedListeners =
            new ArrayList<>();

    /**
     * Set when the drawn maneuver changes, and handed to routeNavigator.shouldSwitch on each
     * location; it stays 0 until the first change.
     */
    public long locationManeuverChangeTimestamp = 0;

    public final RouteOptions routeOptions;
    public final ConnectedFloorsUtils connectedFloorsUtils = new ConnectedFloorsUtils();
    /**
     * Filled by start(); a non-empty list marks a multi-building route.
     */
    public List<Set<Long>> connectedFloorGroups = new ArrayList<>();
    /**
     * Stays the empty list unless start() finds a multi-building route.
     */
    public List<FloorOptions> allFloorsInRoute = Collections.emptyList();
    public boolean isMultiBuildingRoute = false;
    /**
     * OFF disables snapping; any other value multiplies the location accuracy to give the snapping
     * radius.
     */
    public DorvofenMapManager.Tolerance routeSnappingTolerance;
    public final RouteEndpointVisibilityUtils routeEndpointVisibilityUtils = new RouteEndpointVisibilityUtils();
    /**
     * These are the start and end points forced visible on the current floor. They are cleared
     * before each recompute and on stop().
     */
    public RouteEndpointVisibilityUtils.ForcedVisibilityPoints forcedVisibilityPoints;

    /**
     * The drawn route. stop() sets it to null so that start() can add it again.
     */
    public Route route;
    /**
     * Null until the first effective setCurrentManeuver, and again after stop().
     */
    public NavigationUtils.Maneuver currentManeuver;
    public RouteNavigator routeNavigator;
    public LocationManager locationManager;
    public Building currentBuilding;
    public AnimatorPool animatorPool;
    public LatLng prevLatLng;

    /**
     * This constructor draws the route at once through the map, registers for location changes and
     * reads the delay. The route is only made visible by start().
     */
    public Navigator(DorvofenMap map, RouteOptions routeOptions,
                     LocationManager locationManager,
                     DorvofenMapManager.Tolerance routeSnappingTolerance,
                     Building building, AnimatorPool animatorPool) {
        this.map = map;
        this.routeOptions = routeOptions;
        this.currentBuilding = building;
        this.animatorPool = animatorPool;

        if (map != null) {
            route = map.addRoute(routeOptions);
        }
        this.locationManager = locationManager;
        this.routeSnappingTolerance = routeSnappingTolerance;
        if (this.locationManager != null) {
            this.locationManager.setModifyLocationListener(this);
        }

        // Built from the same RouteOptions, so the positions it returns index into getManeuvers().
        routeNavigator = new RouteNavigator(routeOptions);

        if (map != null && map.getContext() != null) {
            setDelay(map.getContext());
        }
    }

    /**
     * Registers an OnManeuverChangedListener that is notified when the maneuver changes
     * or when a location can't be snapped to the route.
     */
    public void addOnManeuverChangedListener(OnManeuverChangedListener listener) {
        onManeuverChangedListeners.add(listener);
    }


    /**
     * Turns a planar route coordinate back into latitude and longitude and measures the distance
     * in meters with Location.distanceBetween. A null input or an exception yields
     * Float.MAX_VALUE, which always fails the snapping threshold.
     */
    private float distanceBetweenLocationAndPoint(LatLng location, Vector2D coordinate) {
        if (location == null || coordinate == null) {
            return Float.MAX_VALUE;
        }

        try {
            float[] results = new float[1];
            Location.distanceBetween(location.latitude,
                    location.longitude, Utils.y2lat(coordinate.y),
                    Utils.x2lng(coordinate.x), results);
            return results[0];
        } catch (Exception e) {
            Log.e(TAG, "Error occurs in distanceBetweenLocationAndPoint: " + e.getMessage(), e);
            return Float.MAX_VALUE;
        }

    }

    /**
     * Gives the distance in meters between two LatLngs, or Float.MAX_VALUE for a null input or an
     * error.
     */
    private float distanceBetweenLocations(LatLng lastKnown, LatLng newLocation) {
        if (lastKnown == null || newLocation == null) {
            return Float.MAX_VALUE;
        }

        try {
            float[] results = new float[1];
            Location.distanceBetween(lastKnown.latitude,
                    lastKnown.longitude, newLocation.latitude,
                    newLocation.longitude, results);
            return results[0];
        } catch (Exception e) {
            Log.e(TAG, "Error occurs in distanceBetweenLocationAndPoint: " + e.getMessage(), e);
            return Float.MAX_VALUE;
        }

    }

    /**
     * Gives the Euclidean distance in planar units. A null argument yields Double.MAX_VALUE, so
     * the first candidate in getClosestCoordinateOnRoute always beats the initial null result.
     */
    private double distanceBetweenVector2D(Vector2D p1, Vector2D p2) {
        if (p1 == null || p2 == null) {
            return Double.MAX_VALUE;
        }

        return Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));
    }


    /**
     * Finds, over all consecutive segments, the point nearest to position by projecting it onto
     * each segment and clamping to the ends. For segment (0,0)-(10,0) and position (4,3), r =
     * 40/100 = 0.4, giving (4,0) at distance 3. For (-2,1), r = -20/100, clamped to (0,0). A route
     * with one point has no segments and returns null.
     */
    private Vector2D getClosestCoordinateOnRoute(Vector2D position, List<Vector2D> route) {
        if (position == null) {
            throw new IllegalArgumentException("searchPoint can't be null");
        }

        if (route == null) {
            throw new IllegalArgumentException("routePoints can't be null");
        }

        if (route.isEmpty()) {
            return null;
        }
        Vector2D result = null;

        int numPoints = route.size();

        // reused Vector2D object to avoid creating more Vector2D;
        Vector2D deltaP = new Vector2D();

        int i = 0;

        // A route of n points has n-1 segments.
        while (i < numPoints - 1) {
            Vector2D startPoint = route.get(i);
            Vector2D endPoint = route.get(i +1);

            double lengthSquared = 0;
            double r = 0;

            Vector2D delta = endPoint.subtract(startPoint);

            deltaP.x = position.x - startPoint.x;
            deltaP.y = position.y - startPoint.y;

            lengthSquared = delta.length();
            lengthSquared = lengthSquared * lengthSquared;
            // r is the projection's fraction along the segment: 0 at startPoint, 1 at endPoint.
            r = deltaP.dotProduct(delta) / lengthSquared;

            Vector2D closestPoint = startPoint;

            if (r < 0.0) {
                closestPoint = startPoint;
            } else if (r > 1.0) {
                closestPoint = endPoint;
            } else {
                delta = endPoint.subtract(startPoint);
                delta = delta.multiply(r);
                closestPoint = startPoint.add(delta);
                Vector2D tempPoint = new Vector2D();
                tempPoint.x = closestPoint.x;
                tempPoint.y = closestPoint.y;
                closestPoint = tempPoint;
            }

            double distance = distanceBetweenVector2D(position, closestPoint);
            // The strict comparison keeps the earliest segment when two segments are equally
            // close.
            if (distance < distanceBetweenVector2D(position, result)) {
                result = closestPoint;

            }

            i++;
        }

        return result;

    }

    /**
     * Returns the snapped LatLng, or null when the location is farther than accuracy times the
     * tolerance value. For example, with accuracy 5 and a tolerance value of 3, a point 12 m from
     * the route snaps and one 16 m away does not. A route with fewer than two points gives no
     * closest point and so returns null.
     */
    private LatLng locationWithinRouteThreshold(Route route, Location currentLocation) {
        if (currentLocation == null) {
            return null;
        }

        // With snapping off, the raw coordinates are returned, so a non-null location never counts
        // as a snap failure.
        if (routeSnappingTolerance == DorvofenMapManager.Tolerance.OFF) {
            return new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        }

        // Fall back to DEFAULT_ACCURACY when the location reports no accuracy.
        float accuracy = currentLocation.getAccuracy() > 0 ?
                currentLocation.getAccuracy() : DEFAULT_ACCURACY;

        List<LatLng> latLngs = new ArrayList<>();
        // Route points are projected to planar coordinates so the segment projection is linear.
        // The threshold check is still done in meters.
        List<Point> points = route.getPoints();
        for (Point point : points) {
            latLngs.add(point.getLocation());
        }
        List<Vector2D> routePoints = Utils.convertToPoint(latLngs);
        double currentLocationX = Utils.lon2x(currentLocation.getLongitude());
        double currentLocationY = Utils.lat2y(currentLocation.getLatitude());

        Vector2D currentLocationPlottedVector2D = new Vector2D(currentLocationX,
                currentLocationY);
        Vector2D closestPlottedVector2D = getClosestCoordinateOnRoute(currentLocationPlottedVector2D, routePoints);

        float distance = distanceBetweenLocationAndPoint(
                new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()),
                closestPlottedVector2D);
        // The threshold scales with the reported accuracy, so imprecise fixes snap from farther
        // away.
        if (distance >= 0 && distance <= accuracy * routeSnappingTolerance.getValue()) {
            double lat = Utils.y2lat(closestPlottedVector2D.y);
            double lng = Utils.x2lng(closestPlottedVector2D.x);
            return new LatLng(lat, lng);
        }

        // Too far from the route to snap.
        return null;
    }

    /**
     * A location without the FloorId extra counts as on the same floor, so missing floor data
     * never blocks a maneuver change.
     */
    private boolean onSameFloor(Location location, RouteManeuverOptions options) {
        if (location.getExtras() == null
                || !location.getExtras().containsKey("com.dorvofen.location.LocationExtras.FloorId")) {
            return true;
        }

        long currentFloorId = location.getExtras().getLong("com.dorvofen.location.LocationExtras.FloorId");
        return currentFloorId == options.getFloorId();
    }

    /**
     * Likewise, a location without the FloorId extra counts as being on a route floor.
     */
    private boolean routeContainsFloor(Location location) {
        if (location.getExtras() == null
                || !location.getExtras().containsKey("com.dorvofen.location.LocationExtras.FloorId")) {
            return true;
        }

        long currentFloorId = location.getExtras().getLong("com.dorvofen.location.LocationExtras.FloorId");
        return routeOptions.containsFloorId(currentFloorId);
    }

    /**
     * @return the current RouteOptions.Maneuver
     */
    public NavigationUtils.Maneuver getCurrentManeuver() {
        return currentManeuver;
    }

    /**
     * @return the current list of RouteOptions.Maneuver
     */
    public List<RouteManeuverOptions> getManeuvers() {
        // Returns the RouteOptions list itself. The positions from routeNavigator index into it.
        return routeOptions.getManeuvers();
    }

    /**
     * @return the current RouteOptions
     */
    public RouteOptions getRoute() {
        return routeOptions;
    }

    /**
     * A missing metadata bundle leaves -1, which is out of range, and an absent key defaults to
     * MAX_DELAY. So 500 is kept, while 3000, -5 or no metadata all give 2000.
     */
    private void setDelay(Context context) {
        Bundle bundle = context.getApplicationInfo().metaData;

        int configuredDelay = -1;
        if (bundle != null) {
            configuredDelay = bundle.getInt(METADATA_DELAY, MAX_DELAY);
        }

        if (configuredDelay < MIN_DELAY || configuredDelay > MAX_DELAY) {
            delay = MAX_DELAY;
        } else {
            delay = configuredDelay;
        }
        Log.d(TAG, "Using delay : " + delay);
    }

    /**
     * Requires currentManeuver to be non-null; both callers check. Each arrow and line pair is
     * toggled only when both parts exist.
     */
    private void setManeuverArrowVisibility(boolean isVisible) {
        if (currentManeuver.maneuverArrow != null &&
                currentManeuver.maneuverLine != null) {

            currentManeuver.maneuverArrow.setVisible(isVisible);
            currentManeuver.maneuverLine.setVisible(isVisible);
        }

        if (currentManeuver.directionArrow != null &&
                currentManeuver.directionLine != null) {
            currentManeuver.directionArrow.setVisible(isVisible);
            currentManeuver.directionLine.setVisible(isVisible);
        }
    }

    /**
     * Removes a previously registered OnManeuverChangedListener.
     */
    public void removeOnManeuverChangedListener(OnManeuverChangedListener listener) {
        onManeuverChangedListeners.remove(listener);
    }

    /**
     * Sets the current maneuver. If the current maneuver is new, onManeuverChanged is called.
     *
     * @param position the given maneuver position
     */
    public void setCurrentManeuver(int position) {
        // Any maneuver other than straight advances to the next maneuver, when there is one.
        RouteManeuverOptions maneuverOptions = routeNavigator.getManeuver(position);

        // Advances past any non-straight maneuver unless it is the last one. With 5 maneuvers, a
        // turn at 2 becomes 3, while a turn at 4 stays 4. The floor and camera below still use
        // maneuverOptions from the original position.
        if (maneuverOptions.getDirection() != RouteManeuverOptions.Direction.STRAIGHT) {
            position = position + 1 < routeOptions.getManeuvers().size() ?
                    position + 1 : position;
        }

        // The position check means repeated locations on the same maneuver neither redraw nor
        // notify.
        if (map != null && (currentManeuver == null || position != currentManeuver.position)) {
            // Just a safety, so we can ensure we don't notify our callbacks
            // multiple times for the current maneuver

            // Store off the current timestamp for routeNavigator.shouldSwitch.
            locationManeuverChangeTimestamp = System.currentTimeMillis();

            // Removes the old maneuver drawing first, so that only one maneuver is on the map at a
            // time.
            if (currentManeuver != null) {
                currentManeuver.remove();
            }

            currentManeuver = NavigationUtils.drawManeuver(map, routeOptions.getManeuvers(), position);
            long maneuverFloorId = maneuverOptions.getFloorId();

            // Make sure the user is looking at the floor that the user can accomplish the maneuver on.
            for (Building building : map.getBuildings()) {
                // Each building whose selected floor differs is switched to the maneuver's floor.
                if(maneuverFloorId != building.getSelectedFloor().getId()) {
                    building.selectFloor(maneuverFloorId);
                }
            }

            // Only animate when the maneuver has points.
            if (!maneuverOptions.getPoints().isEmpty()) {
                LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

                for (PointOptions point : maneuverOptions.getPoints()) {
                    boundsBuilder.include(point.getLocation());
                }

                // Keep the current camera, centered on the maneuver's first point and
                // rotated to the maneuver bearing.
                CameraPosition cameraPosition = CameraPosition.builder(
                        map.getGoogleMap().getCameraPosition()).target(
                        maneuverOptions.getPoints().get(0).getLocation()).
                        bearing(maneuverOptions.bearing()).build();

                // The camera keeps its zoom and tilt, takes the maneuver's bearing, and is queued
                // under the "navigation" task key.
                animatorPool.addTask("navigation", map.getGoogleMap(), cameraPosition);
            }

            Log.d(TAG, "Notifying onManeuverChanged listeners -- position = " + position);

            // Listeners receive the possibly advanced position, which matches
            // currentManeuver.position.
            for (OnManeuverChangedListener listener : onManeuverChangedListeners) {
                listener.onManeuverChanged(Navigator.this, position);
            }
        }
    }

    /**
     * Called to cleanup and stop navigator.
     * This removes the route, listeners, etc from the building and map
     */
    public void stop() {
        // Hide the connected floors shown for a multi-building route.
        if (isMultiBuildingRoute) {
            // Connected floors are hidden using the selected floor of the current building. This
            // runs before the route is removed.
            connectedFloorsUtils.hideConnectedFloors(currentBuilding,
                    currentBuilding.getSelectedFloor().getId(), allFloorsInRoute);
            allFloorsInRoute.clear();
        }

        if (forcedVisibilityPoints != null) {
            routeEndpointVisibilityUtils.clearForcedVisibilityPoints(forcedVisibilityPoints);
        }

        // Remove the drawn route, maneuver and listeners.
        if (route != null) {
            route.remove();
            // Nulling the route lets a later start() add it again.
            route = null;
        }
        if (currentManeuver != null) {
            currentManeuver.remove();
            currentManeuver = null;
        }

        if (locationManager != null) {
            // Both listeners are detached, so onNewLocation and onFloorChanged stop arriving after
            // stop().
            locationManager.removeFloorChangedListener(Navigator.this);
            locationManager.setModifyLocationListener(null);
        }

    }

    /**
     * Called to start the navigator.
     * This should only be called when you're ready to make the map show the route
     * and set the navigation listeners.
     */
    public void start() {
        // Without a map, start() only registers the floor listener.
        if (map != null) {
            if (route == null) {
                route = map.addRoute(routeOptions);
            }

            // Find groups of connected floors along the route.
            connectedFloorGroups = connectedFloorsUtils.getConnectedFloorGroups(currentBuilding.getId(),
                    routeOptions.getManeuvers());
            // A non-empty set of connected floor groups marks the route as multi-building, which
            // also governs the cleanup in stop() and the refresh in onFloorChanged.
            isMultiBuildingRoute = !connectedFloorGroups.isEmpty();

            if (isMultiBuildingRoute) {
                route.setConnectedFloorGroups(connectedFloorGroups);
                allFloorsInRoute = connectedFloorsUtils.getAllFloorsInRoute(
                        currentBuilding.getAllFloorOptions(), getManeuvers());
                connectedFloorsUtils.refreshConnectedFloors(currentBuilding,
                        currentBuilding.getSelectedFloor().getId(),
                        allFloorsInRoute, connectedFloorGroups);
            }

            // Forces the route's start and end POIs on the selected floor to stay visible. stop()
            // and onFloorChanged clear them again.
            forcedVisibilityPoints = routeEndpointVisibilityUtils.forceVisibilityForStartAndEndPoiOnFloor(
                    route, currentBuilding.getSelectedFloor().getId(), currentBuilding.getSelectedFloor().getPois());

            route.setVisible(true);
        }
        if (locationManager != null) {
            locationManager.addFloorChangedListener(Navigator.this);
        }
    }

    /**
     * This constructor has no map. It builds a Route directly for the building, so maneuver
     * drawing, floor selection, camera animation and maneuver notifications are skipped.
     */
    public Navigator(Context context, RouteOptions routeOptions,
                     LocationManager locationManager,
                     DorvofenMapManager.Tolerance routeSnappingTolerance,
                     Building currentBuilding, AnimatorPool animatorPool) {

        map = null;
        this.routeOptions = routeOptions;
        this.currentBuilding = currentBuilding;
        this.animatorPool = animatorPool;

        if (context != null) {
            route = new Route(context, routeOptions, currentBuilding);
        }
        this.locationManager = locationManager;
        this.routeSnappingTolerance = routeSnappingTolerance;
        if (this.locationManager != null) {
            this.locationManager.setModifyLocationListener(this);
        }

        routeNavigator = new RouteNavigator(routeOptions);

        if (context != null) {
            setDelay(context);
        }

    }

    /**
     * Called to cleanup and stop navigator.
     * This removes the route, listeners, etc from the building and map
     *
     * @deprecated Renamed to {@link #stop()}
     */
    @Deprecated
    public void terminate() {
        // Behaves exactly like stop().
        stop();
    }


    //region Building.OnFloorChangedListener

    @Override
    public void onFloorChanged(Building building, long floorId) {
        // Floors not on the route are ignored, so the last arrows and forced points stay as they
        // were.
        if (!routeOptions.containsFloorId(floorId)) {
            return;
        }

        if (currentManeuver != null) {
            // Refresh connected floors.
            if (isMultiBuildingRoute) {
                connectedFloorsUtils.refreshConnectedFloors(currentBuilding,
                        floorId, allFloorsInRoute, connectedFloorGroups);
            }

            // Maneuver arrows and lines show only while the maneuver's own floor is displayed.
            if (floorId != currentManeuver.maneuver.getFloorId()) {
                setManeuverArrowVisibility(false);
            } else {
                setManeuverArrowVisibility(true);
            }
        }

        if (forcedVisibilityPoints != null) {
            routeEndpointVisibilityUtils.clearForcedVisibilityPoints(forcedVisibilityPoints);
        }
        // Uses the POIs of the building's selected floor for the newly chosen floor.
        forcedVisibilityPoints = routeEndpointVisibilityUtils.forceVisibilityForStartAndEndPoiOnFloor(
                route, floorId, building.getSelectedFloor().getPois());
    }

    //endregion

    //region LocationManager.ModifyLocationListener

    @Override
    public void onNewLocation(Location location) {
        // When my-location mode is 0, locations pass through unchanged and no callbacks fire.
        if (locationManager.getMyLocationMode() != 0) {
            // If we're on a floor in our route we're good. otherwise ignore.
            if (!routeContainsFloor(location)) {
                return;
            }

            LatLng locationOnRoute = locationWithinRouteThreshold(route, location);

            // The snapped coordinates are written into the caller's Location object, so the
            // displayed position sits on the route.
            if (locationOnRoute != null) {
                location.setLatitude(locationOnRoute.latitude);
                location.setLongitude(locationOnRoute.longitude);
            }

            // A maneuver switch happens only if snapping succeeded and routeNavigator.shouldSwitch
            // allows it given the time of the last change.
            if (locationOnRoute != null && routeNavigator.shouldSwitch(locationManeuverChangeTimestamp)) {

                int position = routeNavigator.getPositionBySegment(locationOnRoute);
                // Lookup by segment is tried first; lookup by point is the fallback, and -1 from
                // both skips the switch.
                if (position == -1) {
                    position = routeNavigator.getPosition(locationOnRoute);
                }

                if (position != -1) {
                    RouteManeuverOptions maneuver = getManeuvers().get(position);

                    if (onSameFloor(location, maneuver)) {
                        setCurrentManeuver(position);
                    }

                    // A final floor-change maneuver is selected even when the floors differ.
                    if (position == getManeuvers().size() -1 &&
                            getManeuvers().get(position).getDirection() == RouteManeuverOptions.Direction.FLOOR_CHANGE) {
                        setCurrentManeuver(position);
                    }
                }
            } else if (locationOnRoute == null && !onManeuverChangedListeners.isEmpty()){
                for (OnManeuverChangedListener listener : onManeuverChangedListeners) {
                    listener.onRouteSnapFailed();
                }
            }
        }
    }

    //endregion
}
