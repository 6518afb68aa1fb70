/*
 * Stand-in for the Google Maps SDK's map (play-services-maps), whose renderer needs Play services, which
 * don't run here: only the public members the app and the maps SDK call, keeping the state they set
 * (markers, shapes, camera). No map is rendered. It takes the place of the library's own class of the name.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A circle on a map, with its options' centre and radius; removing it takes it off its map.
 */
public final class Circle {
    private final List<Circle> map;
    private LatLng center;
    private double radius;
    private boolean visible;

    public Circle(CircleOptions options, List<Circle> map) {
        this.map = map;
        center = options.getCenter();
        radius = options.getRadius();
        visible = options.isVisible();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.remove(this);
    }
}
