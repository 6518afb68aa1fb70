/*
 * Adapts MarkerOptions to IMarkerOptionsPrimitive by passing the scalar, text and flag getters
 * through to the options read via get(). Position and icon are converted on each call: the
 * position through Primitives.create, and the icon through Primitives.unwrap, which returns an
 * IBitmapDescriptorDelegate. The class is package-private, unlike its sibling primitives, so only
 * code in this package can construct it by name.
 */
package com.amazon.geo.mapsv2.model.pvt;

import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.model.internal.IBitmapDescriptorDelegate;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.model.internal.IMarkerOptionsPrimitive;
import com.amazon.geo.mapsv2.pvt.PrimitiveBase;

class MarkerOptionsPrimitive extends PrimitiveBase<MarkerOptions> implements IMarkerOptionsPrimitive {

    public MarkerOptionsPrimitive(MarkerOptions options) {
        super(options);
    }

    @Override
    public float getAlpha() {
        return get().getAlpha();
    }

    @Override
    public float getAnchorU() {
        return get().getAnchorU();
    }

    @Override
    public float getAnchorV() {
        return get().getAnchorV();
    }

    @Override
    public IBitmapDescriptorDelegate getIcon() {
        // The icon is unwrapped rather than wrapped, so callers receive the delegate carrying its
        // BitmapSource kind and data instead of a new primitive.
        return Primitives.unwrap(get().getIcon());
    }

    @Override
    public float getInfoWindowAnchorU() {
        return get().getInfoWindowAnchorU();
    }

    @Override
    public float getInfoWindowAnchorV() {
        return get().getInfoWindowAnchorV();
    }

    @Override
    public ILatLngPrimitive getPosition() {
        // Converted anew on every call, since this object keeps no position wrapper of its own.
        return Primitives.create(get().getPosition());
    }

    @Override
    public float getRotation() {
        return get().getRotation();
    }

    @Override
    public String getSnippet() {
        return get().getSnippet();
    }

    @Override
    public String getTitle() {
        return get().getTitle();
    }

    @Override
    public boolean isDraggable() {
        return get().isDraggable();
    }

    @Override
    public boolean isFlat() {
        return get().isFlat();
    }

    @Override
    public boolean isVisible() {
        return get().isVisible();
    }

}
