/*
 * Renders Google Maps tiles for one floor from a single SVG string. getTile skips tiles below the
 * minimum zoom or outside a margin around the reference coordinates, borrows a TileGenerator from
 * the pool and has it draw the shared Picture, returning PNG bytes. The generator draws through a
 * matrix built from the base matrix, the zoom and the tile position. The SVG is parsed lazily on
 * first use, and that parse, which also sets mBaseMatrix, and every draw run under a lock on
 * mSvgString, so concurrent tile requests share one Picture.
 */
package com.dorvofen.mapping.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A tile provider for SVG files. Generates tiles based on a single SVG resource.
 */
public class SVGTileProvider implements TileProvider, Recyclable {

    public static final String TAG = "SVGTileProvider";
    public static final int BASE_TILE_SIZE = 256;
    public static final int POOL_MAX_SIZE = 6;

    public final Matrix mBaseMatrix = new Matrix();
    public final int mScale;
    public final int mDimension;
    public final float mMinZoomLevel;
    public final float[] referenceCoords;
    public final long floorId;

    public TileGeneratorPool mPool;
    public Picture mSvgPicture;
    public final String mSvgString;
    public boolean isRecycled = false;

    public SVGTileProvider(String svgString, float[] referenceCoords,
                    float dpi, float minimumFloorZoomLevel, long floorId) throws IllegalArgumentException {
        if (TextUtils.isEmpty(svgString)) {
            throw new IllegalArgumentException("svgString can't be empty");
        }
        if (referenceCoords == null) {
            throw new IllegalArgumentException("coordinates can't be null");
        }
        if (minimumFloorZoomLevel < 0) {
            throw new IllegalArgumentException("minimumFloorZoomLevel can't < 0");
        }
        this.floorId = floorId;
        mSvgString = svgString;
        // Tiles are whole multiples of 256 px, and adding 0.3 before rounding sends densities from
        // 1.2 upward to the next integer: 1.5 gives round(1.8) = 2 and a 512 px tile, while 1.0
        // gives round(1.3) = 1.
        mScale = Math.round(dpi + 0.3f);
        mDimension = BASE_TILE_SIZE * mScale;
        mMinZoomLevel = minimumFloorZoomLevel;
        this.referenceCoords = referenceCoords;
        mPool = new TileGeneratorPool(POOL_MAX_SIZE);
    }

    private boolean isCoordinatesOutOfSVG(int x, int y, int zoom) {
        // Integer power of two relative to zoom 8. At zoom 10 scale is 4, so a tile is skipped
        // when x < 3 × referenceCoords[0] or x > 5 × referenceCoords[4]; y is checked the same way
        // against indices 1 and 5, where indices 4 and 5 hold the third reference point. Below
        // zoom 8 the cast gives 0.
        int scale = (int) Math.pow(2, zoom - 8);

        return x < referenceCoords[0] * (scale - 1)
                || x > referenceCoords[4] * (scale + 1)
                || y < referenceCoords[1] * (scale - 1)
                || y > referenceCoords[5] * (scale + 1);
    }

    @Nullable
    @Override
    public Tile getTile(int x, int y, int zoom) {
        // No tiles are drawn below the floor's minimum zoom level.
        if (zoom < mMinZoomLevel) {
            return NO_TILE;
        }
        if (isCoordinatesOutOfSVG(x, y, zoom)) {
            return NO_TILE;
        }
        try {
            // The pool hands out an idle generator or makes a new one, so a caller never waits for
            // another thread's generator.
            TileGenerator generator = mPool.get();
            byte[] data = generator.getTileImageData(x, y, zoom);
            mPool.restore(generator);
            // Null data comes from an SVG parse failure; it falls through with any exception to
            // return null, which tells the map the tile is unavailable for now rather than empty
            // like NO_TILE.
            if (data != null) {
                return new Tile(mDimension, mDimension, data);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to render tile " + x + "," + y + "," + zoom
                    + " for floor: " + floorId, e);
        }
        return null;
    }

    @Override
    public boolean isRecycled() {
        return isRecycled;
    }

    @Override
    public void onRecycle() {
        // The recycled flag is set only once the generator pool has been cleared.
        if (mPool != null) {
            mPool.onRecycle();
            isRecycled = true;
        }
    }

    public class TileGeneratorPool implements Recyclable {

        /**
         * A concurrent queue lets get and restore run from several threads without extra locking.
         */
        public final ConcurrentLinkedQueue<TileGenerator> mPool = new ConcurrentLinkedQueue<>();
        public final int mMaxSize;
        public boolean isRecycled = false;

        public TileGeneratorPool(int maxSize) {
            mMaxSize = maxSize;
        }

        public TileGenerator get() {
            TileGenerator result = mPool.poll();
            if (result == null) {
                return new TileGenerator();
            }
            return result;
        }

        public void restore(TileGenerator generator) {
            // Generators beyond mMaxSize are recycled instead of kept, so bursts still get fresh
            // instances while few stay idle afterwards.
            if (mPool.size() >= mMaxSize || !mPool.offer(generator)) {
                generator.onRecycle();
            }
        }

        @Override
        public boolean isRecycled() {
            return isRecycled;
        }

        @Override
        public void onRecycle() {
            mPool.clear();
            isRecycled = true;
        }
    }

    public class TileGenerator implements Recyclable {

        public boolean isRecycled = false;

        private TileGenerator() {
        }

        /**
         * Checks and sets mSvgPicture under one lock so only the first caller parses. mBaseMatrix
         * is set before the Picture is assigned, so a non-null Picture means the matrix is ready.
         */
        private void ensureSvgPicture() throws SVGParseException {
            synchronized (mSvgString) {
                if (mSvgPicture == null) {
                    SVG svg = SVG.getFromString(mSvgString);
                    RectF boundingBox = svg.getDocumentViewBox();
                    if (boundingBox == null) {
                        // This is not an SVGParseException, so it escapes getTileImageData and is
                        // caught and logged in getTile.
                        throw new IllegalArgumentException("SVG is missing viewbox");
                    }
                    float[] mapOriginal = {
                            0f, 0f,
                            boundingBox.width(), 0f,
                            boundingBox.width(), boundingBox.height()
                    };

                    // Maps the view box's top-left, top-right and bottom-right corners onto the
                    // three (x, y) pairs in referenceCoords, an affine transform from SVG units to
                    // world units.
                    mBaseMatrix.setPolyToPoly(mapOriginal, 0, referenceCoords, 0, 3);

                    mSvgPicture = svg.renderToPicture();
                }
            }
        }

        public byte[] getTileImageData(int x, int y, int zoom) {
            try {
                ensureSvgPicture();
            } catch (SVGParseException e) {
                Log.e(TAG, "Failed to parse svg for floor: " + SVGTileProvider.this.floorId, e);
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(mDimension, mDimension, Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix(mBaseMatrix);

            // Example: zoom 3 with mScale 2 gives factor 16, and the translate then shifts tile x
            // = 5 left by 5 × 512 = 2560 px, so its area lands at the bitmap origin.
            float scaleFactor = (float) (Math.pow(2, zoom) * mScale);
            matrix.postScale(scaleFactor, scaleFactor);
            matrix.postTranslate(-x * mDimension, -y * mDimension);

            // Areas the SVG does not cover stay transparent, letting the base map show through.
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmap);
            canvas.setMatrix(matrix);
            // Drawing shares the parse lock, so only one thread replays the Picture at a time.
            synchronized (mSvgString) {
                mSvgPicture.draw(canvas);
            }

            // Presized to the tile's raw ARGB byte count.
            ByteArrayOutputStream boas = new ByteArrayOutputStream(mDimension * mDimension * 4);
            BufferedOutputStream bos = new BufferedOutputStream(boas);
            // PNG is lossless, so the quality argument of 0 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            try {
                // Closing flushes the buffered stream into boas; without it, bytes still in the
                // buffer would be missing from toByteArray.
                bos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while closing tile byte stream.", e);
            }

            return boas.toByteArray();
        }

        @Override
        public boolean isRecycled() {
            return isRecycled;
        }

        @Override
        public void onRecycle() {
        }
    }
}
