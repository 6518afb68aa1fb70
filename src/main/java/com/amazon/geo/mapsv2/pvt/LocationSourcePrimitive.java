/*
 * Adapts a LocationSource to the ILocationSourcePrimitive interface and carries location updates
 * back the other way. activate wraps the incoming primitive listener in
 * OnLocationChangedListenerImpl before handing it to the source, so each onLocationChanged call
 * the source makes is forwarded to that primitive listener. deactivate is forwarded directly.
 */
package com.amazon.geo.mapsv2.pvt;

import android.location.Location;

import com.amazon.geo.mapsv2.LocationSource;
import com.amazon.geo.mapsv2.internal.ILocationSourcePrimitive;

/**
 * Primitive implementation of LocationSource
 * 
 */
public class LocationSourcePrimitive extends PrimitiveBase<LocationSource>
        implements ILocationSourcePrimitive {

    public LocationSourcePrimitive(LocationSource source) {
        super(source);
    }

    /**
     * {@inheritDoc}
     */
    public void activate(final ILocationSourcePrimitive.OnLocationChangedListener aListener) {
        get().activate(OnLocationChangedListenerImpl.create(aListener));
    }

    /**
     * {@inheritDoc}
     */
    public void deactivate() {
        get().deactivate();
    }

    /**
     * Reverse adapter that implements the model listener interface on top of a primitive listener,
     * which get() returns whenever an update is forwarded.
     */
    public static class OnLocationChangedListenerImpl extends
            PrimitiveBase<ILocationSourcePrimitive.OnLocationChangedListener> implements
            LocationSource.OnLocationChangedListener {

        /**
         * Creates LocationSource.OnLocationChangedListener that wraps the
         * supplied primitive.
         * 
         * @param aListener - Primitive to wrap, can be <code>null</code>
         * @return Created listener, or <code>null</code> if source is
         *         <code>null</code>
         */
        public static LocationSource.OnLocationChangedListener create(
                ILocationSourcePrimitive.OnLocationChangedListener aListener) {
            // A null primitive listener yields null rather than a wrapper, so activate(null)
            // passes null on to the source.
            return aListener != null ? new OnLocationChangedListenerImpl(
                    aListener) : null;
        }

        public OnLocationChangedListenerImpl(ILocationSourcePrimitive.OnLocationChangedListener aListener) {
            super(aListener);
        }

        /**
         * {@inheritDoc}
         */
        public void onLocationChanged(final Location aLocation) {
            get().onLocationChanged(aLocation);
        }

    }
}
