/*
 * Draws a card that fills the view's bounds: a white rounded rectangle, then a grey dashed outline
 * along the same rounded edge. No constructor calls init, so the corner radius and both paints are
 * built lazily on the first onDraw and reused after that. The dash length, gap and stroke width
 * come from dimension resources, and the corner radius is a fixed 16dp.
 */
package com.brivitra.patientengagement.authentication.login.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * A view representing a card with dashed lines as a border
 */

public class DashedCardView extends View {

    /**
     * Corner radius in pixels, used for both the fill and the border; it stays 0 until init runs
     * on the first draw.
     */
    private float _radius;

    private Paint _backgroundPaint;
    private Paint _dashedPaint;

    public DashedCardView(@NonNull Context context) {
        super(context);
    }

    public DashedCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public DashedCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DashedCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called only from onDraw while _backgroundPaint is still null, so the resources are read once
     * per view instance.
     */
    private void init() {
        this._radius = UiUtil.convertDPtoPX(getContext(), 16);

        // Create Background Paint
        this._backgroundPaint = new Paint();

        this._backgroundPaint.setColor(getResources().getColor(R.color.wp_White));
        this._backgroundPaint.setAntiAlias(true);
        this._backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Create Dashed Border Paint
        this._dashedPaint = new Paint();

        this._dashedPaint.setStyle(Paint.Style.STROKE);
        // getDimensionPixelSize gives whole pixels; DashPathEffect then repeats a dash of
        // dashLength and a gap of dashSpaceLength, and phase 0 starts the pattern with a dash.
        final float dashLength = getResources().getDimensionPixelSize(R.dimen.wp_dashed_length);
        final float dashSpaceLength = getResources().getDimensionPixelSize(R.dimen.wp_dashed_space_length);
        final float dashWidth = getResources().getDimensionPixelSize(R.dimen.wp_dashed_width);

        this._dashedPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashSpaceLength}, 0));
        this._dashedPaint.setColor(getResources().getColor(R.color.wp_Grey69));
        this._dashedPaint.setAntiAlias(true);
        // The stroke is centred on the outline, and the outline lies on the view's edges, so half
        // the stroke width falls outside the view's bounds.
        this._dashedPaint.setStrokeWidth(dashWidth);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // _backgroundPaint doubles as the flag for whether init has run, since init is the only
        // place that sets it.
        if (_backgroundPaint == null) {
            init();
        }
        canvas.drawRoundRect(0,
                0,
                getWidth(),
                getHeight(),
                _radius,
                _radius,
                // Fill the rounded rect with the white background
                _backgroundPaint);

        // The border is drawn after the fill so the dashes sit on top of the white edge instead of
        // being covered by it.
        canvas.drawRoundRect(0,
                0,
                getWidth(),
                getHeight(),
                _radius,
                _radius,
                _dashedPaint);
    }
}
