/*
 * Holds the styling values for drawn routes and maneuvers: three colors stored as color resource
 * IDs and three stroke widths, each with a getter and setter. A new instance starts from the
 * library's R.color defaults and fixed widths. RouteStep reads the route color through
 * ContextCompat.getColor and passes the route width to PolylineOptions.width, so routeColor must
 * stay a resource ID rather than an ARGB value.
 */
package com.dorvofen.mapping.model;

import com.dorvofen.mapping.R;

public class RouteConfig {

    public int routeColor;
    public int routeStrokeWidth;
    public int maneuverColor;
    public int maneuverStrokeWidth;
    public int maneuverDirectionColor;
    public int maneuverDirectionStrokeWidth;

    /**
     * Widths are plain ints with no unit conversion. For the route line, Google Maps treats the
     * value as screen pixels.
     */
    public RouteConfig() {
        routeColor = R.color.pw_route_color;
        routeStrokeWidth = 10;
        maneuverColor = R.color.pw_maneuver_color;
        maneuverStrokeWidth = 8;
        maneuverDirectionColor = R.color.pw_maneuver_direction_color;
        maneuverDirectionStrokeWidth = 24;
    }

    public int getManeuverColor() {
        return maneuverColor;
    }

    public void setManeuverColor(int maneuverColor) {
        this.maneuverColor = maneuverColor;
    }

    public int getManeuverDirectionColor() {
        return maneuverDirectionColor;
    }

    public void setManeuverDirectionColor(int maneuverDirectionColor) {
        this.maneuverDirectionColor = maneuverDirectionColor;
    }

    public int getManeuverDirectionStrokeWidth() {
        return maneuverDirectionStrokeWidth;
    }

    public void setManeuverDirectionStrokeWidth(int maneuverDirectionStrokeWidth) {
        this.maneuverDirectionStrokeWidth = maneuverDirectionStrokeWidth;
    }

    public int getManeuverStrokeWidth() {
        return maneuverStrokeWidth;
    }

    public void setManeuverStrokeWidth(int maneuverStrokeWidth) {
        this.maneuverStrokeWidth = maneuverStrokeWidth;
    }

    public int getRouteColor() {
        return routeColor;
    }

    public void setRouteColor(int routeColor) {
        this.routeColor = routeColor;
    }

    public int getRouteStrokeWidth() {
        return routeStrokeWidth;
    }

    public void setRouteStrokeWidth(int routeStrokeWidth) {
        this.routeStrokeWidth = routeStrokeWidth;
    }
}
