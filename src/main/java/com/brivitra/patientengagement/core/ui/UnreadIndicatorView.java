package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * The dot beside an item the user has not opened yet. Its style names the kind of item, which the dot announces.
 */
public class UnreadIndicatorView extends View {

    public enum UnreadIndicatorStyle {
        LAB_RESULT,
        IMAGING_RESULT,
        PROCEDURE_RESULT,
        OTHER_RESULT,
        BILLING_STATEMENT,
        VISIT_AVS,
        VISIT_NOTE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UnreadIndicatorView(Context context) {
        this(context, null);
    }

    public UnreadIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x1F, 0x6F, 0xB2));
    }

    public void setStyle(@NonNull UnreadIndicatorStyle style) {
        setContentDescription("Unread " + style.name().toLowerCase(Locale.US).replace('_', ' '));
    }

    /**
     * The dot keeps its space while the item has been read, so rows stay aligned.
     */
    public void setUnread(boolean isUnread) {
        setVisibility(isUnread ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
