/*
 * Stand-in for the Google Maps SDK's map (play-services-maps), whose renderer needs Play services, which
 * don't run here: only the public members the app and the maps SDK call, keeping the state they set
 * (markers, shapes, camera). No map is rendered. It takes the place of the library's own class of the name.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A tile layer on a map, drawing from its options' tile provider; removing it takes it off its map.
 */
public final class TileOverlay {
    private final List<TileOverlay> map;
    private final TileProvider tileProvider;
    private boolean visible;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> map) {
        this.map = map;
        tileProvider = options.getTileProvider();
        visible = options.isVisible();
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void clearTileCache() {}

    public void remove() {
        map.remove(this);
    }
}
