/*
 * Presents a VisibleRegion as an IVisibleRegionPrimitive, converting its four corner points and
 * its bounds into primitives once, in the constructor. The getters return those stored objects, so
 * repeated calls yield the same instances and no conversion happens after construction.
 */
package com.amazon.geo.mapsv2.model.pvt;

import com.amazon.geo.mapsv2.model.VisibleRegion;
import com.amazon.geo.mapsv2.model.internal.ILatLngBoundsPrimitive;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.model.internal.IVisibleRegionPrimitive;
import com.amazon.geo.mapsv2.pvt.PrimitiveBase;

/**
 * Primitive implementation of a VisibleRegion
 */
public class VisibleRegionPrimitive extends PrimitiveBase<VisibleRegion>
        implements IVisibleRegionPrimitive {
    /**
     * Each field holds the primitive made from the same-named field of the source region when this
     * object was built.
     */
    private final ILatLngPrimitive nearLeft;
    private final ILatLngPrimitive nearRight;
    private final ILatLngPrimitive farLeft;
    private final ILatLngPrimitive farRight;
    private final ILatLngBoundsPrimitive latLngBounds;

    public VisibleRegionPrimitive(VisibleRegion source) {
        super(source);

        // The source must be non-null here, since its fields are read directly after the super
        // call.
        this.nearLeft = Primitives.create(source.nearLeft);
        this.nearRight = Primitives.create(source.nearRight);
        this.farLeft = Primitives.create(source.farLeft);
        this.farRight = Primitives.create(source.farRight);
        this.latLngBounds = Primitives.create(source.latLngBounds);
    }

    public ILatLngPrimitive getFarLeft() {
        return farLeft;
    }

    public ILatLngPrimitive getFarRight() {
        return farRight;
    }

    public ILatLngBoundsPrimitive getLatLngBounds() {
        return latLngBounds;
    }

    public ILatLngPrimitive getNearLeft() {
        return nearLeft;
    }

    public ILatLngPrimitive getNearRight() {
        return nearRight;
    }
}
