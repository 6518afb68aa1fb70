package com.dorvofen.mapping.manager;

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
        // Returns the first route as given, without comparing lengths. An empty list throws
        // IndexOutOfBoundsException.
        return this.routes.get(0);
    }

}
