/*
 * Exposes a CameraPosition through the ICameraPositionPrimitive interface. The target is converted
 * once, in the constructor, into a LatLng primitive and kept in a final field. Bearing, tilt and
 * zoom are read from the wrapped value through get() on each call.
 */
package com.amazon.geo.mapsv2.model.pvt;

import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.internal.ICameraPositionPrimitive;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.pvt.PrimitiveBase;

public class CameraPositionPrimitive extends PrimitiveBase<CameraPosition> implements ICameraPositionPrimitive {
    private final ILatLngPrimitive mTarget;

    public CameraPositionPrimitive(CameraPosition cameraPosition) {
        super(cameraPosition);
        // Built eagerly, so getTarget hands back this same instance on every call.
        mTarget = Primitives.create(cameraPosition.target);
    }

    @Override
    public float getBearing() {
        return get().bearing;
    }

    @Override
    public ILatLngPrimitive getTarget() {
        return mTarget;
    }

    @Override
    public float getTilt() {
        return get().tilt;
    }

    @Override
    public float getZoom() {
        return get().zoom;
    }
}
