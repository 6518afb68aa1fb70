/*
 * Builds one tile provider per floor and wraps it in TileOverlayOptions. getTileOverlayOptions
 * calls getTileProvider, which reuses the provider stored under the floor id or creates an
 * SVGTileProvider from the floor's first resource and reference points. That provider is wrapped
 * in a CachedTileProvider when the disk cache opened. The DiskLruCache opened in the constructor
 * is shared by every floor's provider, while onRecycle releases the providers and empties the map.
 */
package com.dorvofen.mapping.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class TileOverlayOptionsFactory implements Recyclable {

    public static final String TAG = "TileOverlayOptionsFactory";
    public static final int MAX_DISK_CACHE_BYTES = 32 * 1024 * 1024; // 32 MB

    public final LongSparseArray<TileProvider> tileProviders = new LongSparseArray<>();

    public TileOverlayOptions options;
    public DiskLruCache tileCache;
    public Context context;
    public static final int VALUE_COUNT = 3;
    public boolean isRecycled = false;

    public TileOverlayOptionsFactory(Context context) {
        this.context = context;
        // The app versionCode becomes the cache's app version, so DiskLruCache discards tiles
        // cached under a different version; 1 is used when the package lookup fails.
        int version = 1;
        try {
            version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package name not found for application, defaulting to " + version, e);
        }

        // Tries the internal cache dir first, then the external one; if both fail tileCache stays
        // null and providers are built without disk caching.
        try {
            tileCache = DiskLruCache.open(new File(context.getCacheDir(), "tile"), version,
                    VALUE_COUNT, MAX_DISK_CACHE_BYTES);
        } catch (IOException ex) {
            Log.e(TAG, "Could not successfully load local cache", ex);
            try {
                tileCache = DiskLruCache.open(new File(context.getExternalCacheDir(), "tile"),
                        version, VALUE_COUNT, MAX_DISK_CACHE_BYTES);
            } catch (IOException exx) {
                Log.e(TAG, "Could not successfully load external cache", exx);
                tileCache = null;
            }
        }
    }

    public static TileOverlayOptionsFactory create(Context context) {
        return new TileOverlayOptionsFactory(context);
    }

    @Nullable
    private TileProvider getTileProvider(FloorOptions floor) {
        float density;
        SVGTileProvider svgProvider;
        TileProvider cacheProvider;
        // Providers are kept by floor id, so later calls for the same floor reuse one instance and
        // its generator pool.
        TileProvider tileProvider = tileProviders.get(floor.getId());
        if (tileProvider == null) {
            // densityDpi / 160 gives pixels per dp, e.g. 480 dpi gives 3.0, which SVGTileProvider
            // turns into 768 px tiles.
            density = context.getResources().getDisplayMetrics().densityDpi / 160f;
            List<FloorResourceOptions> floorResourceList = floor.getResources();
            if (floorResourceList == null || floorResourceList.isEmpty()) {
                Log.w(TAG, "No resource for floor: " + floor.getId());
                return null;
            }
            String rawSvgResource;
            try {
                // Only the floor's first resource is rendered.
                rawSvgResource = floorResourceList.get(0).getSvgResolved();
                if (rawSvgResource == null || rawSvgResource.isEmpty()) {
                    Log.w(TAG, "No resource for floor: " + floor.getId());
                    return null;
                }
                // The constructor rejects an empty SVG, null coordinates or a negative zoom with
                // IllegalArgumentException, caught below so the floor gets no overlay instead of
                // crashing.
                svgProvider = new SVGTileProvider(
                        rawSvgResource,
                        getWorldCoordinates(floor),
                        density,
                        floor.getMaxZoomLevel(),
                        floor.getId()
                );
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Invalid SVG file.", e);
                return null;
            }

            if (tileCache != null) {
                cacheProvider = new CachedTileProvider(
                        floor.getBuildingId(),
                        floor.getId(),
                        svgProvider,
                        tileCache
                );
            } else {
                cacheProvider = svgProvider;
            }
            // Only providers that were built are stored; a floor that returned null is retried on
            // the next call.
            tileProviders.put(floor.getId(), cacheProvider);
            return cacheProvider;
        }
        return tileProvider;
    }

    private float[] getWorldCoordinates(FloorOptions floor) {
        // Six floats: x, y pairs for top-left, top-right and bottom-right, the same corner order
        // SVGTileProvider maps the SVG view box from.
        float[] ret = new float[6];
        ReferencePointOptions referencePointOpts = floor.getReferencePoints();

        LocationUtils.getWorldCoordinates(
                referencePointOpts.getTopLeft(), referencePointOpts.getTopRight(),
                referencePointOpts.getBottomRight(), ret
        );
        return ret;

    }

    public void clearCachedTiles() {
        // Empties only the in-memory provider map; flush writes pending disk-cache operations and
        // keeps cached tiles on disk.
        tileProviders.clear();
        if (tileCache == null) {
            return;
        }
        try {
            tileCache.flush();
        } catch (IOException ex) {
            Log.e(TAG, "Error when flushing tileCache");
        }
    }

    @Nullable
    public TileOverlayOptions getTileOverlayOptions(FloorOptions floor) {
        TileProvider tileProvider = this.getTileProvider(floor);
        if (tileProvider == null) return null;
        // Starts hidden and at z-index -1, so once the caller shows it the floor plan draws
        // beneath overlays at the default z-index 0.
        return new TileOverlayOptions()
                .fadeIn(true)
                .visible(false)
                .zIndex(-1)
                .tileProvider(tileProvider);
    }

    @Override
    public boolean isRecycled() {
        return isRecycled;
    }

    @Override
    public void onRecycle() {
        // Recycles each stored provider that implements Recyclable, such as an SVGTileProvider,
        // before clearCachedTiles empties the map.
        for (int i = 0, size = tileProviders.size(); i < size; i++) {
            tileProviders.keyAt(i);
            TileProvider value = tileProviders.valueAt(i);
            if (value instanceof Recyclable) {
                ((Recyclable)value).onRecycle();
            }
        }
        clearCachedTiles();
        isRecycled = true;
    }

    /**
     * Closes the disk cache at the end of the factory's life; onRecycle also runs between floors,
     * so it leaves the cache open.
     */
    public void close() {
        // Nulling tileCache makes later getTileProvider calls build uncached providers and makes
        // clearCachedTiles skip the flush.
        if (tileCache != null) {
            try {
                tileCache.close();
            } catch (IOException ex) {
                Log.e(TAG, "Error when closing tileCache", ex);
            }
            tileCache = null;
        }
    }
}
