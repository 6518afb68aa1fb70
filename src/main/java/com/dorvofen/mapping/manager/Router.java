package com.dorvofen.mapping.manager;

import com.google.android.gms.maps.model.LatLng;
import com.dorvofen.mapping.model.PointOptions;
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
        double shortestLength = length(shortest);
        for (RouteOptions route : this.routes) {
            double length = length(route);
            if (length < shortestLength) {
                shortest = route;
                shortestLength = length;
            }
        }
        return shortest;
    }

    /**
     * The length of a route in meters: the path through its points' locations. Every point must
     * have a location.
     */
    private static double length(RouteOptions route) {
        List<LatLng> path = new ArrayList<>(route.points.size());
        for (PointOptions point : route.points) {
            path.add(point.location);
        }
        return Utils.computeLength(path);
    }

}
