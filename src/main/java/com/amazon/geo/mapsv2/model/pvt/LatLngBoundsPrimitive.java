/*
 * Exposes LatLngBounds through ILatLngBoundsPrimitive. Both corners are converted by
 * Primitives.create in the constructor and held in final fields. The getters therefore do no work
 * and return the same objects each time.
 */
package com.amazon.geo.mapsv2.model.pvt;

import com.amazon.geo.mapsv2.model.LatLngBounds;
import com.amazon.geo.mapsv2.model.internal.ILatLngBoundsPrimitive;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.pvt.PrimitiveBase;

public class LatLngBoundsPrimitive extends PrimitiveBase<LatLngBounds> implements ILatLngBoundsPrimitive {
    private final ILatLngPrimitive mSouthwest;
    private final ILatLngPrimitive mNortheast;
    
    public LatLngBoundsPrimitive(LatLngBounds latLngBounds) {
        super(latLngBounds);
        // The corner fields are read directly from the argument, so a null bounds fails here with
        // a NullPointerException.
        mSouthwest = Primitives.create(latLngBounds.southwest);
        mNortheast = Primitives.create(latLngBounds.northeast);
    }

    @Override
    public ILatLngPrimitive getSouthwest() {
        return mSouthwest;
    }

    @Override
    public ILatLngPrimitive getNortheast() {
        return mNortheast;
    }

}
