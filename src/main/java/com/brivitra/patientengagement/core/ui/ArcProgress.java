/*
 * Setters only store or clamp a value and call invalidate. onDraw then recomputes every size from
 * the current view dimensions, so the gauge scales with the view. The two paints and the bounds
 * rect are reused on each draw rather than allocated per frame.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * A progress gauge: an open arc of 270 degrees, filled in proportion to the progress (0 to 100),
 * with the percentage in the middle and a label below it.
 */
public class ArcProgress extends View {

    /**
     * Sweep of the full track; the missing 90 degrees form the opening at the bottom.
     */
    private static final float ARC_ANGLE = 270f;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private String bottomText;
    private int finishedStrokeColor = Color.DKGRAY;
    private int unfinishedStrokeColor = Color.LTGRAY;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setProgress(float progress) {
        // Clamps into 0..100, so 150 draws a full arc and -5 an empty one.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    public void setTextColor(@ColorInt int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setFinishedStrokeColor(@ColorInt int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(@ColorInt int color) {
        unfinishedStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // The stroke width scales with the view: a 240 px square gets a 20 px stroke.
        float stroke = size / 12f;
        // Insetting by half the stroke keeps the stroke inside the square. For a 240 by 300 view,
        // size is 240 and the bounds become 10, 40, 230, 260, centred vertically.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        bounds.set(left, top, left + size - stroke, top + size - stroke);
        strokePaint.setStrokeWidth(stroke);
        // Canvas angles run clockwise from three o'clock, so starting at 135 degrees and sweeping
        // 270 ends at 45, which centres the opening at the bottom.
        float start = 270f - ARC_ANGLE / 2f;
        strokePaint.setColor(unfinishedStrokeColor);
        // The full track is drawn first so the finished arc paints over it; progress 40 sweeps 108
        // degrees.
        canvas.drawArc(bounds, start, ARC_ANGLE, false, strokePaint);
        strokePaint.setColor(finishedStrokeColor);
        canvas.drawArc(bounds, start, ARC_ANGLE * progress / 100f, false, strokePaint);

        textPaint.setTextSize(size / 4f);
        // The percentage is rounded, so 49.5 shows as 50%, and the baseline is lowered by size/12
        // below the centre of the bounds.
        canvas.drawText(Math.round(progress) + "%", bounds.centerX(), bounds.centerY() + size / 12f, textPaint);
        if (bottomText != null) {
            textPaint.setTextSize(size / 10f);
            // The label baseline sits size/20 above the bottom of the arc bounds, in the opening
            // at the bottom.
            canvas.drawText(bottomText, bounds.centerX(), bounds.bottom - size / 20f, textPaint);
        }
    }
}
