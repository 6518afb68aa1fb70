/*
 * Describes a bitmap by the kind of source it comes from plus an untyped data object for that
 * source.
 */
package com.amazon.geo.mapsv2.model.internal;

import com.amazon.geo.mapsv2.internal.IObjectDelegate;

public interface IBitmapDescriptorDelegate extends IObjectDelegate {
    public enum BitmapSource {
        DEFAULT, DEFAULT_HUE, ASSET, BITMAP, FILE_NAME, ABS_PATH, RSRC_ID
    }
    Object getData();
    BitmapSource getBitmapSource();
}
