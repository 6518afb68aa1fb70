/*
 * The animator exists only between attach and detach. Attaching creates and starts it, each
 * animation frame stores the scale in beat and invalidates, and onDraw rebuilds the heart path at
 * that scale.
 */
package com.brivitra.patientengagement.core.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A loading indicator: a heart that beats while the view is attached to a window.
 */
public class PulsingHeartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private ValueAnimator pulse;
    /**
     * Scale factor for the heart, 1 until the first animation frame arrives.
     */
    private float beat = 1f;

    public PulsingHeartView(Context context) {
        this(context, null);
    }

    public PulsingHeartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(204, 0, 51));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scales between 85% and 100%; with reverse repeat each 600 ms leg runs the other way, so
        // one full beat takes 1.2 s.
        pulse = ValueAnimator.ofFloat(0.85f, 1f);
        pulse.setDuration(600);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.addUpdateListener(animation -> {
            beat = (float) animation.getAnimatedValue();
            invalidate();
        });
        pulse.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (pulse != null) {
            // Cancelling stops the infinite animation so it no longer invalidates a detached view;
            // a new animator is created on the next attach.
            pulse.cancel();
            pulse = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scaled by beat and centred: a 200 by 100 view at beat 0.85 draws in an 85 px square
        // whose corner is at 57.5, 7.5.
        float size = Math.min(getWidth(), getHeight()) * beat;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        // The path is reset and reused each frame. It starts at the bottom point, and its two
        // curves meet at the notch a quarter of the way down, with control points outside the
        // square to form the lobes.
        heart.reset();
        heart.moveTo(left + size / 2f, top + size);
        heart.cubicTo(left - size * 0.2f, top + size * 0.55f, left + size * 0.15f, top - size * 0.1f, left + size / 2f, top + size * 0.25f);
        heart.cubicTo(left + size * 0.85f, top - size * 0.1f, left + size * 1.2f, top + size * 0.55f, left + size / 2f, top + size);
        heart.close();
        canvas.drawPath(heart, paint);
    }
}
