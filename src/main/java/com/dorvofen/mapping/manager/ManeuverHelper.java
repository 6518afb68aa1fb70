/*
 * Turns an ordered list of route points into route steps and maneuvers, using only static methods
 * and no shared state. createSteps splits the points into one step per run of same-floor points.
 * The list form of createManeuvers walks those steps, puts a floor-change maneuver between each
 * consecutive pair and numbers the whole result from zero. Within a step, each inner point is
 * classed by the angle between the segments entering and leaving it, after its coordinates are
 * projected through Utils.lon2x and Utils.lat2y into planar vectors. Straight runs build up until
 * a turn splits them, and landmark names met along the way are attached to the maneuver being
 * built.
 */
package com.dorvofen.mapping.manager;

import android.location.Location;
import android.text.TextUtils;

import com.dorvofen.mapping.model.LandmarkManeuverOptions;
import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.RouteManeuverOptions;
import com.dorvofen.mapping.model.RouteStepOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helper class for creating a route manually from a list of {@link PointOptions}.
 */
public final class ManeuverHelper {

    /**
     * Exclusive lower bound in degrees: a turn angle whose magnitude is above this but not above
     * MINIMUM_TURN_ANGLE is a bear, so 30 gives BEAR_RIGHT and -30 gives BEAR_LEFT.
     */
    public static final double MINIMUM_BEARING_ANGLE = 22.5;
    /**
     * Magnitudes above this many degrees are full LEFT or RIGHT turns; exactly 45 still counts as
     * a bear because the comparison is strict.
     */
    public static final double MINIMUM_TURN_ANGLE = 45;

    /**
     * A basic vector class used with ManeuverHelper.
     */
    public static class Vector {
        /**
         * The components are final, so every operation below returns a new Vector and never
         * changes the receiver.
         */
        public final double x;
        public final double y;

        public Vector(double x, double y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Scales both components by one factor; the parameter shadows the field, hence this.x for
         * the component.
         */
        public Vector multiply(double x) {
            return new Vector(this.x * x, this.y * x);
        }

        public double dotProduct(Vector otherVector) {

            return this.x * otherVector.x + this.y * otherVector.y;
        }

        public double length() {
            return Math.sqrt(this.x * this.x + this.y * this.y);
        }

        public Vector add(Vector rhs) {
            return new Vector(x + rhs.x, y + rhs.y);
        }

        /**
         * segmentVectorBetweenPoints calls this as end minus start, so the result points from the
         * first point toward the second.
         */
        public Vector subtract(Vector rhs) {
            return new Vector(x - rhs.x, y - rhs.y);
        }
    }

    /**
     * Heading of b as seen from a, in degrees. atan2 gives an angle in [-180, 180], IEEEremainder
     * keeps it in that range, and 90 is added, so results run from -90 to 270; dx = 1, dy = 0
     * gives 90, and dx = 0, dy = 1 gives 180.
     */
    public static double bearingBetweenMapPoints(Vector a, Vector b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;

        double radiansBearing = Math.atan2(dy, dx); // range [-PI, PI]
        double degreeBearing = convertRadiansToDegrees(radiansBearing); // range
        // [-180,
        // 180]
        degreeBearing = Math.IEEEremainder(degreeBearing, 360);
        return degreeBearing + 90;
    }

    /**
     * Method to convert radians to degrees.
     * @return Angle in degrees.
     */
    public static double convertRadiansToDegrees(double radians) {
        return radians * 180 / Math.PI;
    }

    public static double distanceBetweenPoints(List<PointOptions> points) {
        double distance = 0;
        // The first point is read before the loop, so an empty list throws; the first pass
        // measures that point against itself and adds zero.
        PointOptions previousPoint = points.get(0);
        for (PointOptions point : points) {
            // Distance between the two points
            float[] results = new float[4];
            Location.distanceBetween(point.getLocation().latitude,
                    point.getLocation().longitude,
                    previousPoint.getLocation().latitude,
                    previousPoint.getLocation().longitude, results);
            // Location.distanceBetween writes the distance in meters to results[0], so the sum is
            // the length in meters of the path through the points in list order.
            distance += results[0];
            previousPoint = point;
        }

        return distance;
    }

    /**
     * Method used to get a point from a List of Points.
     */
    public static PointOptions getPoint(Long id, List<PointOptions> list) {
        PointOptions returnPoint = null;
        // The loop does not stop at a match, so when several points compare equal on id the last
        // one is returned; null means none matched.
        for (PointOptions point : list) {
            if (point.getId() == id) {
                returnPoint = point;
            }
        }
        return returnPoint;
    }

    public static boolean isNewFloor(PointOptions previousPoint, PointOptions currentPoint) {
        // Reports false when either point is null, so only two real points on different floors
        // count as a floor change.
        return previousPoint != null && currentPoint != null
                && previousPoint.getFloorId() != currentPoint.getFloorId();
    }

    public static Vector segmentVectorBetweenPoints(PointOptions previousPoint, PointOptions nextPoint) {
        // Both ends are projected with Utils before subtracting, so angles taken from this vector
        // are measured in that planar projection.
        Vector startVector = new Vector(Utils.lon2x(previousPoint.getLocation().longitude),
                Utils.lat2y(previousPoint.getLocation().latitude));
        Vector endVector = new Vector(Utils.lon2x(nextPoint.getLocation().longitude),
                Utils.lat2y(nextPoint.getLocation().latitude));

        return endVector.subtract(startVector);
    }

    /**
     * Helper method used to group a list of route points into several different lists by their
     * building Id.
     */
    public static Map<Long, List<PointOptions>> groupByBuildingId(List<PointOptions> pointOptionsList) {
        // LinkedHashMap keeps buildings in the order they are first seen; points of one building
        // that are not next to each other in the input still end up in one list, in input order.
        Map<Long, List<PointOptions>> pointsMap = new LinkedHashMap<>();
        for (PointOptions point : pointOptionsList) {
            List<PointOptions> points = pointsMap.get(point.getBuildingId());
            if (points == null) {
                points = new ArrayList<>();
                pointsMap.put(point.getBuildingId(), points);
            }
            points.add(point);
        }

        return pointsMap;
    }

    /**
     * Helper method to split up points into separate route steps.
     */
    public static Map<Long, List<PointOptions>> groupPointsBySteps(List<PointOptions> pointOptionsList) {
        Map<Long, List<PointOptions>> pointsMap = new LinkedHashMap<>();
        // Step ids start at 0 and go up by one at each floor change between neighbours, so floors
        // [1, 1, 2, 2, 1] give {0: [p0, p1], 1: [p2, p3], 2: [p4]}; coming back to a floor starts
        // a new step. An empty input gives an empty map.
        Long stepId = 0L;
        PointOptions point;
        for (int i = 0; i < pointOptionsList.size(); i++) {
            point = pointOptionsList.get(i);
            List<PointOptions> points = pointsMap.get(stepId);
            if (points == null) {
                points = new ArrayList<>();
                pointsMap.put(stepId, points);
            }
            points.add(point);
            // The bound check keeps get(i + 1) in range, and the id is bumped only after the point
            // is added, so a floor's last point closes its own step.
            if (i < pointOptionsList.size() - 1 && isNewFloor(point, pointOptionsList.get(i + 1))) {
                stepId++;
            }
        }
        return pointsMap;
    }

    /**
     * Create a list of route maneuvers from a list of route steps.
     * @param routeSteps Portion of the route to map a list of maneuvers for.
     * @return List of route maneuvers created from the route steps.
     */
    public static List<RouteManeuverOptions> createManeuvers(List<RouteStepOptions> routeSteps,
            List<PointOptions> points, boolean includeLandmarks) {
        List<RouteManeuverOptions> maneuvers = new ArrayList<>();
        int index = 0;
        int i = 0;
        RouteStepOptions previousStep = null;
        while (i < routeSteps.size()) {
            RouteStepOptions step = routeSteps.get(i);

            // The first step gets no floor change; each later step is preceded by a portal
            // maneuver from the previous step's last point to this step's first point.
            if (previousStep != null) {
                maneuvers.add(createFloorChangeManeuver(previousStep, step));
            }
            maneuvers.addAll(createManeuvers(step, points, includeLandmarks));
            previousStep = step;
            i++;
        }

        //Set the indices for each of the maneuvers
        for (RouteManeuverOptions routeManeuverOptions : maneuvers) {
            // Indices are set only after all steps are flattened, so they run 0 to n-1 over the
            // whole route, floor changes included; two steps yielding 2 and 3 maneuvers get
            // indices 0 to 5, with the floor change at 2.
            routeManeuverOptions.index(index);
            index++;
        }

        return maneuvers;
    }

    /**
     * Helper method to return maneuvers from a single step
     */
    public static List<RouteManeuverOptions> createManeuvers(RouteStepOptions step,
            List<PointOptions> points, boolean includeLandmarks) {
        List<RouteManeuverOptions> maneuvers = new ArrayList<>();
        List<PointOptions> pointsInManeuver = new ArrayList<>();

        List<LandmarkManeuverOptions> landmarkList = new ArrayList<>();

        // Last point of the step
        PointOptions lastPoint = step.getPoints().get(step.getPoints().size() - 1);

        // Each pass handles the segment ending at point i. A step with one point skips the loop
        // and yields no maneuvers, and an empty step already throws when its last point is read
        // above.
        for (int i = 1; i < step.getPoints().size(); i++) {
            PointOptions startPoint = step.getPoints().get(i - 1);
            PointOptions centerPoint = step.getPoints().get(i);

            // After a turn the working list is cleared, so the next run starts again at the turn's
            // vertex, which is startPoint here.
            if (pointsInManeuver.isEmpty()) {
                pointsInManeuver.add(startPoint);
            }
            pointsInManeuver.add(centerPoint);

            // At the last point there is no following point to judge a turn, so everything
            // gathered since the last turn becomes one closing straight maneuver and the loop
            // ends.
            if (i >= step.getPoints().size() - 1) {
                // Remaining points form a final straight maneuver
                maneuvers.add(new RouteManeuverOptions()
                        .points(pointsInManeuver)
                        .direction(RouteManeuverOptions.Direction.STRAIGHT)
                        .floorId(step.getFloorId())
                        .portalManeuver(false)
                        .turnManeuver(false)
                        .bearing(calculateBearing(pointsInManeuver))
                        .landmarkManeuverOptions(landmarkList)
                        .distance(distanceBetweenPoints(pointsInManeuver)));
                break;
            }

            // Here i is below the last index, so i + 1 is in range; the three points give the
            // entering and leaving segments that direction() compares.
            PointOptions endPoint = step.getPoints().get(i + 1);

            // Calculate direction of the route at given segment
            RouteManeuverOptions.Direction direction = direction(startPoint,
                    centerPoint, endPoint);

            boolean searchForLandmarks = includeLandmarks;
            if (searchForLandmarks) {
                // A landmark is named only when it is not the step's final point, with getName
                // preferred and the metadata name as fallback; a landmark with neither name is
                // dropped.
                if (!centerPoint.equals(lastPoint) && centerPoint
                        .isLandmark()) { // don't show landmarks if they are the last point on the route
                    String name;
                    if (TextUtils.isEmpty(centerPoint.getName())) {
                        name = centerPoint.getNameFromMetadata();
                    } else {
                        name = centerPoint.getName();
                    }

                    if (!TextUtils.isEmpty(name)) {
                        LandmarkManeuverOptions landmarkManeuver = new LandmarkManeuverOptions(name,
                                LandmarkManeuverOptions.TYPE.LANDMARK);
                        // The distance is the length of the run so far, ending at this point, and
                        // the landmark is placed AFTER on a straight stretch or AT a turn.
                        landmarkManeuver.setDistance(distanceBetweenPoints(pointsInManeuver));
                        if (direction == RouteManeuverOptions.Direction.STRAIGHT) {
                            landmarkManeuver.setPosition(LandmarkManeuverOptions.POSITION.AFTER);
                        } else {
                            landmarkManeuver.setPosition(LandmarkManeuverOptions.POSITION.AT);
                        }
                        landmarkList.add(landmarkManeuver);
                    }
                }

                // -1 marks a point with no associated landmark. The lookup searches the full route
                // points, not just this step, and an id that is not found is ignored.
                long associatedLandmarkId = centerPoint.getAssociatedLandmarkId();
                if (associatedLandmarkId != -1) {
                    PointOptions associatedLandmarkPoint = getPoint(associatedLandmarkId,
                            points);
                    if (associatedLandmarkPoint != null) {
                        if (!associatedLandmarkPoint.equals(lastPoint)) {
                            String name;
                            if (TextUtils.isEmpty(associatedLandmarkPoint.getName())) {
                                name = associatedLandmarkPoint.getNameFromMetadata();
                            } else {
                                name = associatedLandmarkPoint.getName();
                            }

                            if (!TextUtils.isEmpty(name)) {
                                LandmarkManeuverOptions landmarkManeuver = new LandmarkManeuverOptions(
                                        name,
                                        LandmarkManeuverOptions.TYPE.ASSOCIATED_LANDMARK);
                                landmarkManeuver.setDistance(
                                        distanceBetweenPoints(pointsInManeuver));
                                if (direction == RouteManeuverOptions.Direction.STRAIGHT) {
                                    landmarkManeuver.setPosition(
                                            LandmarkManeuverOptions.POSITION.AFTER);
                                } else {
                                    landmarkManeuver.setPosition(
                                            LandmarkManeuverOptions.POSITION.AT);
                                }
                                // Unlike the point's own landmark, an associated landmark is
                                // skipped when an equal entry is already in the list, so several
                                // points sharing one landmark add it once.
                                if (!landmarkList.contains(landmarkManeuver)) {
                                    landmarkList.add(landmarkManeuver);
                                }
                            }
                        }
                    }
                }
            }

            // A non-straight center point ends the current run. First comes a straight maneuver up
            // to this vertex, with its bearing and distance taken before endPoint is added, then a
            // turn maneuver.
            if (direction != RouteManeuverOptions.Direction.STRAIGHT) {
                maneuvers.add(new RouteManeuverOptions()
                        .direction(RouteManeuverOptions.Direction.STRAIGHT)
                        .points(pointsInManeuver)
                        .bearing(calculateBearing(pointsInManeuver))
                        .floorId(step.getFloorId())
                        .portalManeuver(false)
                        .turnManeuver(false)
                        .landmarkManeuverOptions(landmarkList)
                        .distance(distanceBetweenPoints(pointsInManeuver)));
                // The turn's points go one past the vertex, so calculateTurnBearing can compare
                // the run's first segment with the segment leaving the vertex.
                pointsInManeuver.add(endPoint);
                // When more than one landmark was gathered, only the most recent one is kept for
                // the turn.
                if (!landmarkList.isEmpty() && landmarkList.size() > 1) {
                    LandmarkManeuverOptions lastLandmarkManeuver = landmarkList
                            .get(landmarkList.size() - 1);
                    landmarkList.clear();
                    landmarkList.add(lastLandmarkManeuver);
                }
                // The turn maneuver sets no distance, and its turnManeuver flag is true, which
                // tells it apart from the straight maneuvers around it.
                maneuvers.add(new RouteManeuverOptions().direction(direction)
                        .points(pointsInManeuver)
                        .bearing(calculateTurnBearing(pointsInManeuver))
                        .floorId(step.getFloorId())
                        .portalManeuver(false)
                        .landmarkManeuverOptions(landmarkList)
                        .turnManeuver(true));
                // Clearing both lists makes the next pass start a fresh run.
                pointsInManeuver.clear();
                landmarkList.clear();
            }
        }

        return maneuvers;
    }

    /**
     * Helper method to split points into steps
     */
    public static List<RouteStepOptions> createSteps(List<PointOptions> points) {
        List<RouteStepOptions> routeSteps = new ArrayList<>();
        int i = 0;
        for (Map.Entry<Long, List<PointOptions>> entry : groupPointsBySteps(points)
                .entrySet()) {
            // groupPointsBySteps never yields an empty list, so reading the first point cannot
            // fail; it gives the step's floor and building, and step numbers follow the map's
            // order from 0.
            long floorId = entry.getValue().get(0).getFloorId();
            long buildingId = entry.getValue().get(0).getBuildingId();
            RouteStepOptions routeSetpOptions = new RouteStepOptions(i, buildingId, floorId,
                    entry.getValue());
            routeSteps.add(routeSetpOptions);
            i++;
        }

        return routeSteps;
    }

    public static RouteManeuverOptions createFloorChangeManeuver(RouteStepOptions firstStep,
                                                          RouteStepOptions secondStep) {
        // Joins the last point of the earlier step to the first point of the later one; the
        // distance is fixed at 0, and no floor, bearing or turn flag is set here.
        PointOptions startPoint = firstStep.getPoints().get(firstStep.getPoints().size() - 1);
        PointOptions endPoint = secondStep.getPoints().get(0);

        RouteManeuverOptions portalManeuver = new RouteManeuverOptions()
                .points(Arrays.asList(startPoint, endPoint))
                .direction(RouteManeuverOptions.Direction.FLOOR_CHANGE)
                .distance(0)
                .portalManeuver(true);

        return portalManeuver;
    }

    public static RouteManeuverOptions.Direction direction(PointOptions startPoint,
            PointOptions centerPoint, PointOptions endPoint) {
        Vector firstVector = segmentVectorBetweenPoints(startPoint, centerPoint);
        Vector secondVector = segmentVectorBetweenPoints(centerPoint, endPoint);

        // Each segment's heading comes from atan2, and their difference is the signed turn. Values
        // beyond ±π are wrapped by one full turn, so headings of 170° then -170° give -340°, which
        // wraps to 20° and is STRAIGHT.
        double turnAngle = Math.atan2(secondVector.y, secondVector.x) - Math
                .atan2(firstVector.y, firstVector.x);
        if (Math.abs(turnAngle) > Math.PI) {
            turnAngle = turnAngle + (turnAngle >= 0 ? -2 * Math.PI : 2 * Math.PI);
        }

        turnAngle = convertRadiansToDegrees(turnAngle);

        // Positive angles map to the RIGHT variants and negative angles to LEFT; 60 gives RIGHT,
        // -30 gives BEAR_LEFT and 20 gives STRAIGHT.
        if (Math.abs(turnAngle) > MINIMUM_TURN_ANGLE) {
            return turnAngle > 0 ? RouteManeuverOptions.Direction.RIGHT
                    : RouteManeuverOptions.Direction.LEFT;
        } else if (Math.abs(turnAngle) > MINIMUM_BEARING_ANGLE) {
            return turnAngle > 0 ? RouteManeuverOptions.Direction.BEAR_RIGHT
                    : RouteManeuverOptions.Direction.BEAR_LEFT;
        }

        return RouteManeuverOptions.Direction.STRAIGHT;
    }

    /**
     * Uses only the first and last points, so bends between them do not change the bearing; one
     * point gives atan2(0, 0) = 0 plus 90, that is 90, and an empty list throws.
     */
    public static float calculateBearing(List<PointOptions> points) {
        PointOptions firstPoint = points.get(0);
        PointOptions lastPoint = points.get(points.size() - 1);

        Vector startVector = new Vector(Utils.lon2x(firstPoint.getLocation().longitude),
                Utils.lat2y(firstPoint.getLocation().latitude));
        Vector endVector = new Vector(Utils.lon2x(lastPoint.getLocation().longitude),
                Utils.lat2y(lastPoint.getLocation().latitude));

        return (float) bearingBetweenMapPoints(startVector, endVector);
    }

    public static float calculateTurnBearing(List<PointOptions> points) {
        // At least two segments are needed; with fewer points the bearing is reported as 0.
        if (points.size() < 3) {
            return 0;
        }

        int lastIndex = points.size() - 1;
        // Compares the run's first segment with its last, wraps the difference into [-180, 180]
        // degrees the same way as direction(), and returns that signed angle rather than a
        // heading.
        Vector firstVector = segmentVectorBetweenPoints(points.get(0), points.get(1));
        Vector secondVector = segmentVectorBetweenPoints(points.get(lastIndex - 1),
                points.get(lastIndex));

        double turnAngle = Math.atan2(secondVector.y, secondVector.x) - Math
                .atan2(firstVector.y, firstVector.x);
        if (Math.abs(turnAngle) > Math.PI) {
            turnAngle = turnAngle + (turnAngle >= 0 ? -2 * Math.PI : 2 * Math.PI);
        }

        return (float) convertRadiansToDegrees(turnAngle);
    }
}
