package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A scrim that shows a blurred, tinted copy of the view beneath it, laid over the home page while
 * a menu or the person switcher is open. The copy is taken once, when captureAndBlur is called.
 */
public class BlurOverlayView extends View {

    // The copy is blurred at an eighth of its size and drawn scaled up, which softens it further.
    private static final int DOWNSCALE = 8;

    private Bitmap blurred;
    private int tintColor;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect destination = new Rect();

    public BlurOverlayView(Context context) {
        super(context);
    }

    public BlurOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes a copy of the underlying view, blurs it with the given radius (in pixels of the full
     * size view) and keeps the tint to draw over it. A view that is missing or not yet laid out
     * leaves only the tint.
     */
    public void captureAndBlur(@Nullable View underlyingView, float radius, int tintColor) {
        this.tintColor = tintColor;
        recycleBitmaps();
        if (underlyingView != null && underlyingView.getWidth() > 0 && underlyingView.getHeight() > 0) {
            int width = Math.max(1, underlyingView.getWidth() / DOWNSCALE);
            int height = Math.max(1, underlyingView.getHeight() / DOWNSCALE);
            Bitmap copy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(copy);
            canvas.scale(1f / DOWNSCALE, 1f / DOWNSCALE);
            underlyingView.draw(canvas);
            boxBlur(copy, Math.max(1, Math.round(radius / DOWNSCALE)));
            blurred = copy;
        }
        invalidate();
    }

    /**
     * Frees the blurred copy; the view then draws only its tint.
     */
    public void recycleBitmaps() {
        if (blurred != null) {
            blurred.recycle();
            blurred = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurred != null && !blurred.isRecycled()) {
            destination.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurred, null, destination, bitmapPaint);
        }
        canvas.drawColor(tintColor);
    }

    // A horizontal then a vertical running-average pass over each colour channel.
    private static void boxBlur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        blurPass(pixels, buffer, width, height, radius, 1, width);
        blurPass(buffer, pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = in[start + k * step];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                    count++;
                }
                out[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
