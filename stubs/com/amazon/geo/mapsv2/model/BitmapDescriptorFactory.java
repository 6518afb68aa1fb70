/*
 * Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves: only the
 * public members the app calls, keeping the state they set. No map is rendered.
 */
package com.amazon.geo.mapsv2.model;

import android.graphics.Bitmap;

import com.amazon.geo.mapsv2.model.internal.IBitmapDescriptorDelegate;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromBitmap(final Bitmap image) {
        final BitmapDescriptor[] wrapper = new BitmapDescriptor[1];
        wrapper[0] = new BitmapDescriptor(new IBitmapDescriptorDelegate() {
            @Override
            public Object getData() {
                return image;
            }

            @Override
            public BitmapSource getBitmapSource() {
                return BitmapSource.BITMAP;
            }

            @Override
            public Object getWrapper() {
                return wrapper[0];
            }
        });
        return wrapper[0];
    }
}
