/*
 * Stand-in for the Google Maps SDK's map (play-services-maps), whose renderer needs Play services, which
 * don't run here: only the public members the app and the maps SDK call, keeping the state they set
 * (markers, shapes, camera). No map is rendered. It takes the place of the library's own class of the name.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen positions on the map's view: Web Mercator at the camera's zoom (256 pixels a tile at zoom 0), with the
 * camera's target at the view's centre; no tilt or bearing.
 */
public final class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public android.graphics.Point toScreenLocation(LatLng location) {
        CameraPosition camera = map.getCameraPosition();
        double scale = scale(camera);
        return new android.graphics.Point((int) Math.round(map.view.getWidth() / 2.0 + (x(location) - x(camera.target)) * scale),
                (int) Math.round(map.view.getHeight() / 2.0 + (y(location) - y(camera.target)) * scale));
    }

    public VisibleRegion getVisibleRegion() {
        int width = map.view.getWidth();
        int height = map.view.getHeight();
        LatLng nearLeft = fromScreenLocation(0, height);
        LatLng nearRight = fromScreenLocation(width, height);
        LatLng farLeft = fromScreenLocation(0, 0);
        LatLng farRight = fromScreenLocation(width, 0);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    private LatLng fromScreenLocation(int screenX, int screenY) {
        CameraPosition camera = map.getCameraPosition();
        double scale = scale(camera);
        double x = x(camera.target) + (screenX - map.view.getWidth() / 2.0) / scale;
        double y = y(camera.target) + (screenY - map.view.getHeight() / 2.0) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private static double scale(CameraPosition camera) {
        return 256 * Math.pow(2, camera.zoom);
    }

    static double x(LatLng latLng) {
        return (latLng.longitude + 180) / 360;
    }

    static double y(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
