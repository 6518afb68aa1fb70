/*
 * Adapts CircleOptions to ICircleOptionsPrimitive by passing each getter through to the options
 * read via get(). The scalar values are not copied or cached here: each getter reads when it is
 * called. The center is the one value that is converted rather than returned as is.
 */
package com.amazon.geo.mapsv2.model.pvt;

import com.amazon.geo.mapsv2.model.CircleOptions;
import com.amazon.geo.mapsv2.model.internal.ICircleOptionsPrimitive;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.pvt.PrimitiveBase;

public class CircleOptionsPrimitive extends PrimitiveBase<CircleOptions> implements ICircleOptionsPrimitive {

    public CircleOptionsPrimitive(CircleOptions circleOptions) {
        super(circleOptions);
    }

    @Override
    public int getFillColor() {
        return get().getFillColor();
    }

    @Override
    public int getStrokeColor() {
        return get().getStrokeColor();
    }

    @Override
    public float getStrokeWidth() {
        return get().getStrokeWidth();
    }

    @Override
    public float getZIndex() {
        return get().getZIndex();
    }

    @Override
    public boolean isVisible() {
        return get().isVisible();
    }

    @Override
    public ILatLngPrimitive getCenter() {
        // Unlike the target in CameraPositionPrimitive, the center is not held. It goes through
        // Primitives.create again on every call.
        return Primitives.create(get().getCenter());
    }

    @Override
    public double getRadius() {
        return get().getRadius();
    }

}
