/*
 * Adapts PolygonOptions to IPolygonOptionsPrimitive. Colors, stroke width, z-index, visibility and
 * the geodesic flag are passed through from the options read via get(). The outline and the holes
 * are converted into lists of LatLng primitives each time they are requested.
 */
package com.amazon.geo.mapsv2.model.pvt;

import com.amazon.geo.mapsv2.model.PolygonOptions;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.model.internal.IPolygonOptionsPrimitive;
import com.amazon.geo.mapsv2.pvt.PrimitiveBase;

import java.util.List;

public class PolygonOptionsPrimitive extends PrimitiveBase<PolygonOptions> implements IPolygonOptionsPrimitive {

    public PolygonOptionsPrimitive(PolygonOptions poly) {
        super(poly);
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
    public List<ILatLngPrimitive> getPoints() {
        // The conversion runs again on every call, so callers that loop over the points should
        // keep the returned list.
        return Primitives.createListLatLngDelegate(get().getPoints());
    }

    @Override
    public boolean isGeodesic() {
        return get().isGeodesic();
    }

    @Override
    public List<List<ILatLngPrimitive>> getHoles() {
        // Holes are a list of rings, and each inner list holds the converted points of one hole.
        return Primitives.createListListLatLngDelegate(get().getHoles());
    }
}
