/*
 * Exposes a UrlTileProvider as an IUrlTileProviderPrimitive by forwarding each call to the
 * provider that get() returns. Tile sizes come from the static UrlTileProvider.tileSize accessor
 * applied to that provider, and fetched tiles are converted back into primitives.
 */
package com.amazon.geo.mapsv2.model.pvt;

import com.amazon.geo.mapsv2.model.UrlTileProvider;
import com.amazon.geo.mapsv2.model.internal.ITilePrimitive;
import com.amazon.geo.mapsv2.model.internal.IUrlTileProviderPrimitive;
import com.amazon.geo.mapsv2.pvt.PrimitiveBase;

import java.net.URL;

/**
 * Primitive implementation of a UrlTileProvider
 *
 */
public class UrlTileProviderPrimitive extends PrimitiveBase<UrlTileProvider>
        implements IUrlTileProviderPrimitive {

    public UrlTileProviderPrimitive(UrlTileProvider source) {
        super(source);
    }

    public int getHeight() {
        return UrlTileProvider.tileSize.height(get());
    }

    public ITilePrimitive getTile(int aX, int aY, int aZoom) {
        // The provider's tile is passed through Primitives.create, so callers receive an
        // ITilePrimitive rather than the model tile.
        return Primitives.create(get().getTile(aX, aY, aZoom));
    }

    public URL getTileUrl(int aX, int aY, int aZoom) {
        return get().getTileUrl(aX, aY, aZoom);
    }

    public int getWidth() {
        return UrlTileProvider.tileSize.width(get());
    }

}
