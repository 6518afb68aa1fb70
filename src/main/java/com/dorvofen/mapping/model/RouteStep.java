/*
 * Wraps one RouteStepOptions and, when built with a map, draws its points as a single Google Maps
 * polyline styled from the map's RouteConfig. When built from options alone, it draws nothing, and
 * setVisible and remove have no effect; Route's Context constructor takes this path.
 */
package com.dorvofen.mapping.model;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorvofen.mapping.DorvofenMap;

/**
 * The route step model object.
 */
public class RouteStep {

    public final RouteStepOptions options;

    public Polyline line;
    public PolylineOptions lineOptions;

    public boolean enableRouteLine = true;

    public RouteStep(DorvofenMap map, RouteStepOptions options) {
        this.options = options;
        lineOptions = new PolylineOptions();
        lineOptions.zIndex(1.0f);
        lineOptions.width(map.getRouteConfig().getRouteStrokeWidth());
        // getRouteColor returns a color resource ID, which is resolved here to an ARGB int for the
        // map's context.
        lineOptions.color(ContextCompat
                .getColor(map.getContext(), map.getRouteConfig().getRouteColor()));

        for(PointOptions pointOptions : options.getPoints()) {
            lineOptions.add(pointOptions.getLocation());
        }

        // The polyline is added to the map right away, so it stays shown until setVisible(false)
        // is called.
        line = map.getGoogleMap().addPolyline(lineOptions);
    }

    public RouteStep(RouteStepOptions options) {
        this.options = options;
        enableRouteLine = false;
    }

    public long getFloorId() {
        return options.getFloorId();
    }

    public long getBuildingId() {
        return options.getBuildingId();
    }

    public void remove() {
        if(line != null) {
            line.remove();
        }
    }

    public void setVisible(boolean visible) {
        if(enableRouteLine) {
            line.setVisible(visible);
        }
    }
}
