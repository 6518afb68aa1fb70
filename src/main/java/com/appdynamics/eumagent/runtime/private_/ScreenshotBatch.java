/*
 * Holds a batch of captured frame bitmaps with their names, a per-instance random uuid and a
 * creation timestamp. Equality and hashing depend only on names: two batches whose names match
 * element by element are equal whatever their frames, uuid or timestamp.
 */
package com.appdynamics.eumagent.runtime.private_;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.UUID;

/**
 * A batch of screen frames.
 */
public class ScreenshotBatch {
    public final String uuid = UUID.randomUUID().toString();
    public final String[] names;
    public final Bitmap[] frames;
    public final int bytesPerPixel;
    public final int width;
    public final int height;
    public final Timestamp timestamp; // when the batch was created

    public ScreenshotBatch(Bitmap[] frames, String[] names,int dpi, int density) {
        this.frames = frames;
        this.width = dpi;
        this.height = density;
        this.timestamp = new Timestamp();
        this.names = names;
        // Every batch is fixed at 4 bytes per pixel, whatever the bitmaps hold.
        this.bytesPerPixel = 4;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode gives 0 for null names and is order-sensitive, matching the
        // element-by-element check in equals.
        return Arrays.hashCode(names);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (other.getClass() != getClass()) {
            return false;
        } else {
            ScreenshotBatch oscreen = (ScreenshotBatch) other;
            // If either side has null names the result is false, so a batch with null names is not
            // equal even to itself.
            if (names != null && oscreen.names != null) {
                if (names.length != oscreen.names.length) {
                    return false;
                } else {
                    for (int nameIt = 0; nameIt < names.length; nameIt++) {
                        if (!names[nameIt].equals(oscreen.names[nameIt])) {
                            return false;
                        }
                    }
                    return true;
                }
            } else {
                return false;
            }
        }
    }
}
