/*
 * Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves: only the
 * public members the app calls, keeping the state they set. No map is rendered.
 */
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IBitmapDescriptorDelegate;

/**
 * An image for a marker, held by its delegate.
 */
public final class BitmapDescriptor {
    private final IBitmapDescriptorDelegate delegate;

    BitmapDescriptor(IBitmapDescriptorDelegate delegate) {
        this.delegate = delegate;
    }

    public IBitmapDescriptorDelegate getDelegate() {
        return delegate;
    }
}
