/*
 * Stand-in for the Google Maps SDK's map (play-services-maps), whose renderer needs Play services, which
 * don't run here: only the public members the app and the maps SDK call, keeping the state they set
 * (markers, shapes, camera). No map is rendered. It takes the place of the library's own class of the name.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on a map, with its options' points, colour and width; removing it takes it off its map.
 */
public final class Polyline {
    private final List<Polyline> map;
    private List<LatLng> points;
    private int color;
    private float width;
    private boolean visible;

    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        points = new ArrayList<>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
        visible = options.isVisible();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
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
