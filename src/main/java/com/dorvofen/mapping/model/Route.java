package com.dorvofen.mapping.model;

import android.content.Context;

import com.dorvofen.mapping.DorvofenMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The route model object.
 */
public class Route implements Building.OnFloorChangedListener {
    public long id;

    public long startPointId;

    public long endPointId;

    public boolean isAccessible;

    public final List<Point> points;

    public final List<RouteManeuver> maneuvers;

    public final List<RouteStep> steps;

    public boolean visible = false;

    public long currentFloorId = 0L;

    public List<Set<Long>> connectedFloorGroups = new ArrayList<>();

    public Route(Context context, RouteOptions options, Building building) {
        this.id = options.getId();
        this.startPointId = options.getStartPointId();
        this.endPointId = options.getEndPointId();
        this.isAccessible = options.isAccessible();
        // Each PointOptions becomes one Point in the same order, so points has the size of
        // options.getPoints().
        this.points = new ArrayList<>(options.getPoints().size());
        for(PointOptions pointOptions : options.getPoints()) {
            this.points.add(new Point(context, pointOptions));
        }
        this.maneuvers = new ArrayList<>(options.getManeuvers().size());
        for(RouteManeuverOptions routeManeuverOptions : options.getManeuvers()) {
            this.maneuvers.add(new RouteManeuver(context, routeManeuverOptions));
        }
        this.steps = new ArrayList<>(options.getSteps().size());
        for(RouteStepOptions stepOptions : options.getSteps()) {
            // This constructor builds steps with no polyline, so their setVisible calls do
            // nothing.
            this.steps.add(new RouteStep(stepOptions));
            // The listener is added once per step, not once per route, so a route with three steps
            // is registered three times, and none when steps is empty.
            if(building != null)
                building.addOnFloorChangedListener(this);
        }
    }

    public Route(DorvofenMap dorvofenMap, RouteOptions options, Building building) {
        this.id = options.getId();
        this.startPointId = options.getStartPointId();
        this.endPointId = options.getEndPointId();
        this.isAccessible = options.isAccessible();
        this.points = new ArrayList<>(options.getPoints().size());
        for(PointOptions pointOptions : options.getPoints()) {
            this.points.add(new Point(dorvofenMap, pointOptions));
        }
        this.maneuvers = new ArrayList<>(options.getManeuvers().size());
        for(RouteManeuverOptions routeManeuverOptions : options.getManeuvers()) {
            this.maneuvers.add(new RouteManeuver(dorvofenMap, routeManeuverOptions));
        }
        this.steps = new ArrayList<>(options.getSteps().size());
        for(RouteStepOptions stepOptions : options.getSteps()) {
            // These steps draw a polyline on the map at once, visible until the first displaySteps
            // call hides or shows it.
            this.steps.add(new RouteStep(dorvofenMap, stepOptions));
            if(building != null)
                building.addOnFloorChangedListener(this);
        }
    }

    /**
     * Gets the ID for this route.
     */
    public long getId() {
        return id;
    }

    /**
     * Gets the Platform ID for the starting point of this route.
     */
    public long getStartPointId() {
        return startPointId;
    }

    /**
     * Gets the Platform ID for the ending point of this route.
     */
    public long getEndPointId() {
        return endPointId;
    }

    /**
     * Whether this route is accessible.
     */
    public boolean isAccessible() {
        return isAccessible;
    }

    /**
     * A list of points for this route.
     */
    public List<Point> getPoints() {
        return points;
    }

    /**
     * A list of maneuvers for this route.
     */
    public List<RouteManeuver> getManeuvers() {
        return maneuvers;
    }

    /**
     * A list of the floors on which this route is drawn
     */
    public List<RouteStep> getSteps() {
        return steps;
    }

    /**
     * Sets whether or not this route is visible.
     * Along with the current floor, this determines which route step segment are visible.
     */
    public void setVisible(boolean visible) {
        // Visibility is applied straight away against currentFloorId, which stays 0 until the
        // first floor change.
        this.visible = visible;
        displaySteps();
    }

    /**
     * Helps configures the connected floor group for this route. Does not take effect on the map until
     * {@link #setVisible(boolean)} is called.
     */
    public void setConnectedFloorGroups(List<Set<Long>> connectedFloorGroups) {
        // The list is held by reference, not copied, so later changes by the caller, and clear()
        // in remove(), act on the shared list.
        this.connectedFloorGroups = connectedFloorGroups;
    }

    /**
     * Shows/hides the route step segments based on the selected floor
     * and the visibility of this route.
     */
    private void displaySteps() {
        // An empty group list means a step shows only when its floor ID equals the current floor
        // ID.
        if(connectedFloorGroups.isEmpty()) { // No connected floors, so show only steps on the current floor
            for(RouteStep step : steps) {
                step.setVisible(visible && currentFloorId == step.getFloorId());
            }
        } else {
            for(RouteStep step : steps) {
                // A step also shows when its floor's connected group holds the current floor, e.g.
                // groups {1,2} and current floor 2 make a floor 1 step visible.
                final boolean stepConnectedToSelectedFloor = ConnectedFloorsUtils.Companion
                        .getConnectedFloorGroupForFloor(step.getFloorId(), connectedFloorGroups)
                        .contains(currentFloorId);
                // Nothing shows while visible is false, whatever floor is current.
                step.setVisible(visible && (currentFloorId == step.getFloorId()
                        || stepConnectedToSelectedFloor));

            }
        }
    }

    /**
     * Clears the connected floor groups and takes every step polyline off the map; the building
     * listener stays registered.
     */
    public void remove() {
        connectedFloorGroups.clear();
        for(RouteStep step : steps) {
            step.remove();
        }
    }

    @Override
    public void onFloorChanged(Building building, long newFloorId) {
        // The floor ID is kept before redrawing so displaySteps compares against the new floor.
        currentFloorId = newFloorId;
        displaySteps();
    }
}
