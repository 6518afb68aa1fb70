package com.brivitra.patientengagement.mychartnow.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.ui.GifView;

/**
 * An extension to {@link GifView} that will mask the view's content with a curved shape.
 */
public class NowCurveMaskedGifView extends GifView {

    /**
     * Depth in pixels of the bottom curve; set from the screen density in initialize.
     */
    private float curveDepth = 0;
    private Rect visibleRect = null;
    private Path maskPath = null;

    /**
     * Initializes fields on the view.
     *
     * @param context Context to use.
     */
    private void initialize(Context context){
        // Converts 25dp to pixels: at 480 dpi this gives 480 / 160 * 25 = 75 px.
        curveDepth = context.getResources().getDisplayMetrics().densityDpi / 160f * 25;
        visibleRect = new Rect();
        maskPath = new Path();
    }

    /**
     * Gets the {@link Path} object used to cache the current mask.
     *
     * @return Returns the {@link Path} currently being used as a mask.
     */
    public final Path getMaskPath() {
        return maskPath;
    }

    /**
     * Updates the cached mask {@link Path} object with the desired shape.
     */
    public void updateMask() {
        // Takes the path through the getter, so a subclass that overrides nothing still edits the
        // same cached object that onDraw clips with.
        Path maskPath = getMaskPath();

        // Get the visible rectangle, so we know which subregion to clip to.
        // If there is no visibleRect, we may be off screen. No reason to draw a clip.
        if (!getLocalVisibleRect(visibleRect)) {
            // The old path is kept, not reset, when the view is not visible on screen.
            return;
        }

        maskPath.reset();

        // Build the masking path
        final int left = visibleRect.left;
        final int right = visibleRect.right;
        final int height = getMeasuredHeight();

        // Outline: down the left edge to the curve start, then a quadratic curve to the right
        // edge, then back up to the top. The control point lies curveDepth below the bottom edge,
        // so the curve bows downward; with a 75 px depth the sides end 75 px above the bottom.
        maskPath.moveTo(left, 0);
        maskPath.lineTo(left, height-curveDepth);
        // Integer division puts the control point's x at the middle of the visible span, rounded
        // down.
        maskPath.quadTo((left+right)/2, height+curveDepth, right, height-curveDepth);
        maskPath.lineTo(right, 0);
        maskPath.close();
    }

    /**
     * @see View#View(Context)
     */
    public NowCurveMaskedGifView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * @see View#View(Context, AttributeSet)
     */
    public NowCurveMaskedGifView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * @see View#View(Context, AttributeSet, int)
     */
    public NowCurveMaskedGifView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * @see View#onDraw(Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Builds the mask lazily in case layout has not yet produced one. If the view is still off
        // screen the path stays empty, and clipping to it hides all content.
        if (maskPath.isEmpty()) {
            updateMask();
        }

        // Restore when clean up is done
        final int saveCount = canvas.save();

        // Clip visible rect region
        canvas.clipPath(maskPath);

        // Delegate the actual drawing operation
        super.onDraw(canvas);

        // Restoring to the saved count drops the clip, so later drawing on this canvas is not
        // masked.
        canvas.restoreToCount(saveCount);
    }

    /**
     * @see View#onSizeChanged(int, int, int, int)
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The curve follows the measured height, so it must be rebuilt whenever the size changes.
        updateMask();
    }

    /**
     * @see View#onLayout(boolean, int, int, int, int)
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The visible rect can change on layout even without a size change, for example when
        // scrolled partly off screen.
        updateMask();
    }


}
