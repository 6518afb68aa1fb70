package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Draws a circular bitmap inside a circular border, or, when no bitmap is given, a single
 * letter on a colored circle. Specifying a space character (" ") as the letter results in just
 * the background circle being drawn, without any letter.
 */
public class CircularBitmapDrawable extends Drawable {

    /**
     * This padding applies only when the border width is zero or less, and it never falls below
     * _circlePaddingMinimum.
     */
    private static final float CIRCLE_PADDING_PERCENTAGE = 0.05f; // 5% of the circle's radius
    private final RectF _rect = new RectF();
    private final RectF _littleRect = new RectF();

    @Nullable
    private Bitmap _sizedBitmap;

    @Nullable
    private final Bitmap _sourceBitmap;

    private final char[] _letter;

    @NonNull
    private final Paint _backgroundPaint;
    @NonNull
    private final Paint _borderPaint;
    @NonNull
    private final Paint _sourcePaint;
    @NonNull
    private final Paint _textPaint;

    //Minimum padding, used if the border size provided is not greater than 0
    private final float _circlePaddingMinimum;

    private int _textHeight;

    private final float _borderWidth;

    /**
     * Creates a Circular Bitmap Drawable, if the bitmap is null it draws a colored circle with a letter.
     *
     * @param context         Context used for unit conversion
     * @param sourceBitmap    Bitmap to draw, or null to draw the letter
     * @param letter          Letter drawn when there is no bitmap
     * @param backgroundColor Color of the inner circle
     * @param borderColor     Color of the border
     * @param borderWidthDP   Border width in DP
     */
    public CircularBitmapDrawable(@NonNull Context context, @Nullable Bitmap sourceBitmap, char letter, @ColorInt int backgroundColor, @ColorInt int borderColor, float borderWidthDP) {
        _sourceBitmap = sourceBitmap;
        // The letter is kept as a one-character array so getTextBounds and drawText can use their
        // char[] overloads without creating a String on each draw.
        _letter = new char[]{letter};

        _borderWidth = UiUtil.convertDPtoPX(context, borderWidthDP);

        _backgroundPaint = new Paint();
        _backgroundPaint.setColor(backgroundColor);
        _backgroundPaint.setAntiAlias(true);

        _borderPaint = new Paint();
        _borderPaint.setColor(borderColor);
        _borderPaint.setAntiAlias(true);

        _sourcePaint = new Paint();
        _sourcePaint.setFilterBitmap(true);
        // SRC_ATOP with the bitmap drawn over the border circle keeps only the pixels that land on
        // existing content.
        _sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _textPaint.setTextAlign(Paint.Align.CENTER);
        // This is near-opaque white text.
        _textPaint.setColor(0xEEFFFFFF);

        _circlePaddingMinimum = UiUtil.convertDPtoPX(context, 2);


        // At construction the bounds are still empty, so setSizedBitmap does nothing. The real
        // sizing happens in onBoundsChange.
        adjustTextHeight();
        setSizedBitmap();
    }

    /**
     * Creates a Circular Bitmap Drawable, if the bitmap is null it draws a colored circle with a letter.
     *
     * @param context       Context used for unit conversion
     * @param sourceBitmap  Bitmap to draw, or null to draw the letter
     * @param letter        Letter drawn when there is no bitmap
     * @param color         Color of both the inner circle and the border
     * @param borderWidthDP Border width in DP
     */
    public CircularBitmapDrawable(@NonNull Context context, @Nullable Bitmap sourceBitmap, char letter, @ColorInt int color, float borderWidthDP) {
        this(context, sourceBitmap, letter, color, color, borderWidthDP);
    }

    private void adjustTextHeight() {
        final Rect textBounds = new Rect();
        _textPaint.getTextBounds(_letter, 0, 1, textBounds);
        _textHeight = textBounds.height();
    }

    private void setSizedBitmap() {
        // This skips a zero-size inner circle, since createBitmap rejects a width or height of 0.
        if (_sourceBitmap != null && (int) _littleRect.width() > 0 && (int) _littleRect.height() > 0) {
            _sizedBitmap = sizeAndRoundBitmap(_sourceBitmap, _littleRect);
        }
    }

    private static Bitmap sizeAndRoundBitmap(@NonNull Bitmap bitmap, @NonNull RectF rf) {
        // extractThumbnail center-crops the source to the target aspect ratio, so non-square
        // images fill the circle without stretching.
        Bitmap tempBitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) rf.width(), (int) rf.height());

        final Bitmap output = Bitmap.createBitmap((int) rf.width(), (int) rf.height(), Bitmap.Config.ARGB_8888);
        final android.graphics.Canvas canvas = new android.graphics.Canvas(output);

        float radius = rf.height() / 2;

        // The opaque circle acts as a mask: SRC_ATOP draws the thumbnail only where this circle
        // already has pixels, which gives the rounded bitmap.
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(radius, radius, radius, maskPaint);


        Paint _circlePaint = new Paint();
        _circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(tempBitmap, 0, 0, _circlePaint);

        return output;
    }

    @Override
    public void draw(@NonNull android.graphics.Canvas canvas) {

        float overallRadius = _rect.height() / 2;
        float littleRadius = _littleRect.height() / 2;
        
        // The border is a full filled circle; the inner circle or bitmap covers all but the
        // padding ring.
        canvas.drawCircle(_rect.centerX(), _rect.centerY(), overallRadius, _borderPaint);

        
        if (_sizedBitmap != null) {
            canvas.drawBitmap(_sizedBitmap, _littleRect.left, _littleRect.top, _sourcePaint);
        } else {
            canvas.drawCircle(_littleRect.centerX(), _littleRect.centerY(), littleRadius, _backgroundPaint);
            if (_letter[0] != ' ')
                canvas.drawText(_letter, 0, 1, _rect.centerX(), _rect.centerY() + (_textHeight) / 2f, _textPaint);
        }
    }

    @Override
    public int getOpacity() {
        // This reports TRANSLUCENT because the corners outside the circle are not painted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // For non-square bounds, the centered square is taken with its side set to the shorter
        // edge. For example, bounds 0,0,100,60 give a rect of 20,0,80,60.
        if (bounds.width() != bounds.height()) {

            int right = bounds.right;
            int left = bounds.left;
            int top = bounds.top;
            int bottom = bounds.bottom;

            _rect.set(Math.max(left, (right + left - (bottom - top)) / 2.0f),
                    Math.max(top, (bottom + top - (right - left)) / 2.0f),
                    Math.min(right, (right + left + (bottom - top)) / 2.0f),
                    Math.min(bottom, (bottom + top + (right - left)) / 2.0f));

        } else {
            _rect.set(bounds);
        }

        final float radius = _rect.height() / 2;

        // Example with no border: radius 50 gives 2.5 px, but the 2 dp minimum wins if it is
        // larger.
        float padding = _borderWidth > 0 ? _borderWidth : Math.max(radius * CIRCLE_PADDING_PERCENTAGE, _circlePaddingMinimum);

        float _circleRadius = radius - padding;

        float top = _rect.centerY()-_circleRadius;
        float bottom = _rect.centerY()+_circleRadius;
        float left = _rect.centerX()-_circleRadius;
        float right = _rect.centerX()+_circleRadius;
        _littleRect.set(left, top, right, bottom);

        // The letter size follows the radius, so the text height must be remeasured before
        // drawing.
        _textPaint.setTextSize(radius);
        adjustTextHeight();
        // The bitmap is rebuilt on every bounds change to match the new inner circle size.
        setSizedBitmap();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter go to every paint. The mask paint in sizeAndRoundBitmap is
        // separate and is not affected.
        _backgroundPaint.setAlpha(alpha);
        _borderPaint.setAlpha(alpha);
        _sourcePaint.setAlpha(alpha);
        _textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        _backgroundPaint.setColorFilter(cf);
        _borderPaint.setColorFilter(cf);
        _sourcePaint.setColorFilter(cf);
        _textPaint.setColorFilter(cf);
    }
}
