/*
 * Displays a drawable that is fitted to the view on each measure and can then be pinch-zoomed and
 * dragged. All placement lives in one Matrix drawn with the MATRIX scale type: setScaleAndMatrix
 * fits and centres the image, ScaleListener scales it around a focus point, and postTranslate
 * clamps drags. That clamping keeps an image wider or taller than the view from leaving a gap at
 * its edges and centres an axis that is smaller. onTouchEvent passes every event to the scale
 * detector first and uses TouchType to decide whether a move drags.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A class representing a zoomable ImageView widget
 */

public class ZoomableImageView extends AppCompatImageView {

    /**
     * Bounds for _currentScale, which is measured relative to the fitted scale; setScaleAndMatrix
     * can widen them to include the fitted scale.
     */
    private static final float MIN_SCALE_DEFAULT = 1f;
    private static final float MAX_SCALE_DEFAULT = 10f;

    /**
     * Size of the image at the fitted scale, in view pixels; multiplying by _currentScale gives
     * its displayed size.
     */
    private float _originalBitmapWidth;
    private float _originalBitmapHeight;

    private float _minScale = MIN_SCALE_DEFAULT;
    private float _maxScale = MAX_SCALE_DEFAULT;
    private float _originalScale = 1f;
    private float _currentScale = 1f;

    private Matrix _matrix = new Matrix();

    /**
     * How far the scaled image reaches past the right and bottom of the view, recomputed on each
     * accepted scale step; postTranslate treats their negatives as the lowest allowed
     * translations.
     */
    private float _right;
    private float _bottom;

    private PointF _lastTouch = new PointF();
    /**
     * Scratch array for Matrix.getValues, sized 9 in init.
     */
    private float[] _criticPoints;
    private ScaleGestureDetector _scaleDetector;

    private TouchType _touchType = TouchType.NONE;

    public ZoomableImageView(Context context) {
        super(context);
        this.init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * Returns the intrinsic size of the drawable, or 0 when none is set; a 0 in either dimension
     * makes setScaleAndMatrix skip fitting.
     */
    private int getBitmapHeight() {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            return drawable.getIntrinsicHeight();
        } else {
            return 0;
        }
    }

    private int getBitmapWidth() {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            return drawable.getIntrinsicWidth();
        } else {
            return 0;
        }
    }

    private void init(Context context) {
        // Being clickable lets the view receive the full touch stream, and the MATRIX scale type
        // makes it draw with _matrix.
        super.setClickable(true);
        this._scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this._criticPoints = new float[9];
        this.setImageMatrix(this._matrix);
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Applies the drag delta after clamping each axis. Matrix value 2 is the x translation, held
     * in origDeltaY, and value 5 is the y translation, held in origDeltaX. Example: with view
     * width 1000, displayed width 1500, _right 500 and x translation -100, a drag of +150 would
     * reach 50, so deltaX becomes 100 and the left edge stops flush at 0. With a displayed width
     * of 800, deltaX instead moves x to (1000-800)/2 = 100, centring it whatever the drag.
     */
    private void postTranslate(float deltaX, float deltaY) {
        float width = this.getWidth();
        float height = this.getHeight();
        float drawableWidth = Math.round(this._originalBitmapWidth * this._currentScale);
        float drawableHeight = Math.round(this._originalBitmapHeight * this._currentScale);

        float origDeltaX;
        float origDeltaY;

        this._matrix.getValues(this._criticPoints);

        origDeltaY = this._criticPoints[2];
        origDeltaX = this._criticPoints[5];

        //Translate matrix in x direction if in bounds - Deals with Landscape ImageView
        if (drawableWidth > width) {
            float nextX = origDeltaY + deltaX;

            if (nextX > 0) {
                deltaX = -origDeltaY;
            } else  if (nextX < -_right) {
                deltaX = -(origDeltaY + _right);
            }
        } else {
            deltaX = -(origDeltaY - ((width - drawableWidth) / 2));
        }

        //Translate matrix in y direction if in bounds - Deals with Portrait ImageView
        if (drawableHeight > height) {
            float nextY = origDeltaX + deltaY;

            if (nextY > 0) {
                deltaY = -origDeltaX;
            }
            else if (nextY < -_bottom) {
                deltaY = -(origDeltaX + _bottom);
            }
        } else {
            deltaY = -(origDeltaX - ((height - drawableHeight) / 2));
        }

        //Translate post calculation
        this._matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Sets the original scale and the initial matrix.
     */
    private void setScaleAndMatrix() {
        int bitmapWidth = this.getBitmapWidth();
        int bitmapHeight = this.getBitmapHeight();

        // Fit to screen.
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            float scale;

            float width = this.getMeasuredWidth();
            float height = this.getMeasuredHeight();

            // Example: a 1080x1920 view with a 2000x1000 bitmap gives scale min(0.54, 1.92) =
            // 0.54, a fitted size of 1080x540 and a vertical offset of (1920-540)/2 = 690.
            scale = Math.min((width / bitmapWidth), (height / bitmapHeight));
            this._originalScale = scale;

            // The minimum can only fall and the maximum only rise here, so repeated measures keep
            // the widest bounds seen.
            this._minScale = Math.min(this._minScale, this._originalScale);
            this._maxScale = Math.max(this._maxScale, this._originalScale);
            this._matrix.setScale(this._originalScale, this._originalScale);

            this._currentScale = 1f;    // Reset scale
            this._originalBitmapWidth = this._originalScale * bitmapWidth;
            this._originalBitmapHeight = this._originalScale * bitmapHeight;

            this._matrix.postTranslate((width - this._originalBitmapWidth) / 2, (height - this._originalBitmapHeight) / 2);
            this.setImageMatrix(this._matrix);
        }
    }

    /**
     * The image is refitted on every measure pass, so a relayout discards any zoom or pan in
     * progress.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.setScaleAndMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The scale detector sees each event first so that onScaleBegin can switch _touchType to
        // ZOOM before the switch below reads it.
        this._scaleDetector.onTouchEvent(motionEvent);
        PointF currentTouch = new PointF(motionEvent.getX(), motionEvent.getY());
        final int action = motionEvent.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this._lastTouch.set(motionEvent.getX(), motionEvent.getY());
                this._touchType = TouchType.DRAG;
                break;
            case MotionEvent.ACTION_MOVE:

                // Dragging happens only in DRAG mode and only when zoomed past _minScale;
                // otherwise a move just reapplies the matrix.
                if (this._touchType == TouchType.DRAG && this._currentScale > this._minScale) {
                    float deltaX = currentTouch.x - this._lastTouch.x;
                    float deltaY = currentTouch.y - this._lastTouch.y;

                    this.postTranslate(deltaX, deltaY);
                    this._lastTouch.set(currentTouch.x, currentTouch.y);
                }

                this.setImageMatrix(this._matrix);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                //If the TouchType was just scaled, adjust the matrix using postTranslate of no movement
                if (this._touchType == TouchType.ZOOM) {
                    this.postTranslate(0, 0);
                }

                this._touchType = TouchType.NONE;
                break;
            // A second finger switches to ZOOM so later moves stop dragging; the last touch is
            // reset to the first pointer's position.
            case MotionEvent.ACTION_POINTER_DOWN:
                this._lastTouch.set(motionEvent.getX(), motionEvent.getY());
                this._touchType = TouchType.ZOOM;
                break;
        }

        this.setImageMatrix(this._matrix);

        // Returns true for every event, so the view consumes all the touches it receives.
        return true;
    }

    /**
     * Resets scale and matrix of Image.
     */
    public void resetScaleAndMatrix() {
        this.setScaleAndMatrix();
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Starting a pinch sets ZOOM mode, so ACTION_MOVE stops dragging and the final lift
         * re-clamps the position.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            _touchType = TouchType.ZOOM;
            return true;
        }

        /**
         * Applies the detector's per-event factor only when the new relative scale stays strictly
         * between _minScale and _maxScale; otherwise that step is dropped. Example: _currentScale
         * 2 with factor 1.1 gives 2.2 and is accepted under a maximum of 10, while 9.5 times 1.1 =
         * 10.45 is skipped. An axis no larger than the view scales about the view centre, so it
         * stays centred.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float nextScaleFactor = scaleFactor * _currentScale;

            if (nextScaleFactor < _maxScale && nextScaleFactor > _minScale) {
                _currentScale = nextScaleFactor;

                float viewportWidth = getWidth();
                float viewportHeight = getHeight();

                _right = _originalBitmapWidth * _currentScale - viewportWidth;
                _bottom = _originalBitmapHeight * _currentScale - viewportHeight;

                float scaledBitmapWidth = _originalBitmapWidth * _currentScale;
                float scaledBitmapHeight = _originalBitmapHeight * _currentScale;

                //Craft matrix scale focus, if image is smaller than viewport set to center
                float focusX = scaledBitmapWidth <= viewportWidth ? viewportWidth / 2 : detector.getFocusX();
                float focusY = scaledBitmapHeight <= viewportHeight ? viewportHeight / 2 : detector.getFocusY();

                _matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            }

            return true;
        }
    }

    /**
     * Touch modes for onTouchEvent; getEnum maps an integer back to a mode and returns NONE for a
     * value that matches none of them.
     */
    public enum TouchType {
        NONE(0), DRAG(1), ZOOM(2);

        private int _value;

        TouchType(int value) {
            this._value = value;
        }

        public static TouchType getEnum(int value) {
            for (TouchType t: TouchType.values()) {
                if (t.getValue() == value) {
                    return t;
                }
            }

            return TouchType.NONE;
        }

        public int getValue() {
            return this._value;
        }
    }
}
