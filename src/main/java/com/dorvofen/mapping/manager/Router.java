package com.dorvofen.mapping.manager;

import com.google.android.gms.maps.model.LatLng;
import com.dorvofen.mapping.model.RouteOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Given a list of multiple routes, provides helper methods to determine
 * which is the shortest.
 */
public class Router {

    public final List<RouteOptions> routes = new ArrayList<>();

    public Router(Collection<? extends RouteOptions> routes) {
        this.routes.addAll(routes);
    }

    /**
     * The routes provided to this Router.
     */
    public List<RouteOptions> routes() {
        // Returns the live list, so changes to it also change what shortestRoute returns.
        return routes;
    }

    /**
     * The shortest route provided to this Router.
     */
    public RouteOptions shortestRoute() {
        // Of routes of equal length the first given wins. An empty list throws
        // IndexOutOfBoundsException.
        RouteOptions shortest = this.routes.get(0);
        for (RouteOptions route : this.routes) {
            if (length(route) < length(shortest)) {
                shortest = route;
            }
        }
        return shortest;
    }

    /**
     * The length of a route in meters: the distances between its consecutive points, as the route
     * calculator measures its segments. Every point must have a location.
     */
    private static float length(RouteOptions route) {
        float length = 0f;
        for (int i = 1; i < route.points.size(); i++) {
            LatLng from = route.points.get(i - 1).location;
            LatLng to = route.points.get(i).location;
            length += Utils.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude);
        }
        return length;
    }

}
