package com.dorvofen.mapping.manager;

import androidx.core.content.ContextCompat;

import com.dorvofen.mapping.DorvofenMap;
import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.RouteConfig;
import com.dorvofen.mapping.model.RouteManeuverOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws the maneuver the user is on: its line with an arrow head at its end, each over a wider
 * "direction" line in the direction colour that outlines it, in the colours and widths of the map's
 * {@link RouteConfig}.
 */
final class NavigationUtils {

    /**
     * Length of each side of the arrow head, in metres.
     */
    static final double ARROW_HEAD_LENGTH = 2.0;

    /**
     * Angle between the maneuver's last segment and each side of the arrow head, in degrees.
     */
    static final double ARROW_HEAD_ANGLE = 150.0;

    private NavigationUtils() {}

    /**
     * The lines drawn for one maneuver of a route.
     */
    static class Maneuver {
        final int position;
        final RouteManeuverOptions maneuver;
        Polyline maneuverLine;
        Polyline maneuverArrow;
        Polyline directionLine;
        Polyline directionArrow;

        Maneuver(int position, RouteManeuverOptions maneuver) {
            this.position = position;
            this.maneuver = maneuver;
        }

        /**
         * Takes the maneuver's lines off the map.
         */
        void remove() {
            for (Polyline line : Arrays.asList(directionLine, directionArrow, maneuverLine, maneuverArrow)) {
                if (line != null) {
                    line.remove();
                }
            }
        }
    }

    /**
     * The two ends of an arrow head with its tip on the last point, or an empty list when the
     * points do not give a last segment.
     */
    static List<LatLng> arrowHead(List<PointOptions> points) {
        if (points.size() < 2) {
            return new ArrayList<>();
        }
        LatLng from = points.get(points.size() - 2).getLocation();
        LatLng tip = points.get(points.size() - 1).getLocation();
        double heading = SphericalUtil.computeHeading(from, tip);
        return Arrays.asList(
                SphericalUtil.computeOffset(tip, ARROW_HEAD_LENGTH, heading + ARROW_HEAD_ANGLE),
                tip,
                SphericalUtil.computeOffset(tip, ARROW_HEAD_LENGTH, heading - ARROW_HEAD_ANGLE));
    }

    static Maneuver drawManeuver(DorvofenMap map, List<RouteManeuverOptions> maneuvers, int position) {
        RouteManeuverOptions maneuverOptions = maneuvers.get(position);
        Maneuver maneuver = new Maneuver(position, maneuverOptions);

        List<LatLng> line = new ArrayList<>();
        for (PointOptions point : maneuverOptions.getPoints()) {
            line.add(point.getLocation());
        }
        List<LatLng> arrow = arrowHead(maneuverOptions.getPoints());

        GoogleMap googleMap = map.getGoogleMap();
        RouteConfig config = map.getRouteConfig();
        int maneuverColor = ContextCompat.getColor(map.getContext(), config.getManeuverColor());
        int directionColor = ContextCompat.getColor(map.getContext(), config.getManeuverDirectionColor());

        maneuver.directionLine = googleMap.addPolyline(new PolylineOptions().addAll(line)
                .color(directionColor).width(config.getManeuverDirectionStrokeWidth()).zIndex(1));
        maneuver.directionArrow = googleMap.addPolyline(new PolylineOptions().addAll(arrow)
                .color(directionColor).width(config.getManeuverDirectionStrokeWidth()).zIndex(1));
        maneuver.maneuverLine = googleMap.addPolyline(new PolylineOptions().addAll(line)
                .color(maneuverColor).width(config.getManeuverStrokeWidth()).zIndex(2));
        maneuver.maneuverArrow = googleMap.addPolyline(new PolylineOptions().addAll(arrow)
                .color(maneuverColor).width(config.getManeuverStrokeWidth()).zIndex(2));
        return maneuver;
    }
}
