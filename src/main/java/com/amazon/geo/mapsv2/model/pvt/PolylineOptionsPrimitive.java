/*
 * Adapts PolylineOptions to IPolylineOptionsPrimitive. Color, width, z-index, visibility and the
 * geodesic flag are passed through from the options read via get(). The points are converted into
 * LatLng primitives on each request. Unlike the polygon primitive, it has no fill color or holes.
 */
package com.amazon.geo.mapsv2.model.pvt;

import com.amazon.geo.mapsv2.model.PolylineOptions;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.model.internal.IPolylineOptionsPrimitive;
import com.amazon.geo.mapsv2.pvt.PrimitiveBase;

import java.util.List;

public class PolylineOptionsPrimitive extends PrimitiveBase<PolylineOptions> implements IPolylineOptionsPrimitive {

    public PolylineOptionsPrimitive(PolylineOptions polyline) {
        super(polyline);
    }

    @Override
    public int getColor() {
        return get().getColor();
    }

    @Override
    public float getWidth() {
        return get().getWidth();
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
    public List<ILatLngPrimitive> getPoints() {
        // Uses the same conversion as PolygonOptionsPrimitive.getPoints, run again on each call
        // rather than cached.
        return Primitives.createListLatLngDelegate(get().getPoints());
    }

    @Override
    public boolean isGeodesic() {
        return get().isGeodesic();
    }

}
