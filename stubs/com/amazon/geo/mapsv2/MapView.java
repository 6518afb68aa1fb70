/*
 * Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves: only the
 * public members the app calls, keeping the state they set. No map is rendered.
 */
package com.amazon.geo.mapsv2;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view holding one AmazonMap; getMapAsync hands it over on the view's thread.
 */
public class MapView extends FrameLayout {
    private final AmazonMap map = new AmazonMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
