package com.brivitra.patientengagement.svgrasterizer;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drawing surface for rasterized SVG content; initCanvas sets the size before anything is drawn.
 */
public interface ISVGCanvas {

    void initCanvas(int width, int height);

    @NotNull
    Bitmap getSVGImage();

    public int getWidth();

    public int getHeight();

    /**
     * Sets the provided path as the new clipping mask for the canvas.
     * Clipping prevents pixels from being drawn to the canvas if they are not under the specified clipping path.
     *
     * @param clipPath A path on the canvas that will clip all subsequent draw commands until the clip is restored.
     */
    void clipPath(@Nullable Path clipPath);

    void drawPath(@NotNull Path path, @NotNull Paint fillPaint);

    /**
     * Undoes the most recent clipPath, so each clipPath call should be paired with one restore.
     */
    void restoreClipPath();
}
