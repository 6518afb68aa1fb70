/*
 * Builds a map marker image with the given bitmap on top and the caption centered below it,
 * wrapped at spaces once it passes 20 characters and drawn with a white outline. makeIcon measures
 * the longest line to size the canvas, draws each line, then the bitmap, and returns the image
 * with an anchor at the bitmap's center. That anchor pins the marker to its point by the image
 * rather than by the text.
 */
package com.dorvofen.mapping.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class IconGenerator {

    @SuppressWarnings("unused")
    public static Icon makeIcon(Context context, @NonNull String text, Bitmap bitmap) {
        List<String> lines = new ArrayList<>();
        // Example: "aaaa bbbb cccc dddd eeee ffff" (29 chars) reaches j=21 with the last space at
        // 19, giving the line "aaaa bbbb cccc dddd"; start moves to 19, so the second line " eeee
        // ffff" keeps its leading space. A stretch with no space stays on the growing line until a
        // space appears.
        if (text.length() > 20) {
            String longest = "";
            int start = 0;
            int lastSpace = 0;
            for (int j = 0; j < text.length(); j++) {
                // Remember the position of the most recent space
                if (text.charAt(j) == ' ') {
                    lastSpace = j;
                }
                // Once a line exceeds 20 chars, break it at the last space seen
                if (j - start > 20 && lastSpace > start) {
                    lines.add(text.substring(start, lastSpace));
                    if (lastSpace - start > longest.length()) {
                        longest = text.substring(start, lastSpace);
                    }
                    start = lastSpace;
                }
            }
            // The remainder becomes the last line
            lines.add(text.substring(start));
            if (text.substring(start).length() > longest.length()) {
                longest = text.substring(start);
            }
            // The longest line determines the icon width
            text = longest;
        } else {
            lines.add(text);
        }
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        float pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
        float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(fontSize);
        Rect mTextBounds = new Rect();
        // Only the longest line, chosen by character count, is measured, and its pixel width sets
        // the icon width.
        textPaint.getTextBounds(text, 0, text.length(), mTextBounds);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float textWidth = mTextBounds.width();
        float textHeight = textPaint.descent() - textPaint.ascent();
        // Width fits the wider of bitmap and text plus padding; height stacks the bitmap, the
        // padding and one text height per line. Example: a 40 px bitmap, 4 px pad and two 16 px
        // lines give a height of 76.
        int width = (int) Math.max(bitmap.getWidth(), textWidth) + ((int) pad);
        int height = (int) (bitmap.getHeight() + pad + (textHeight * lines.size()));
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        float mX, mY;
        // Draw outline/stroke of text
        Paint paintStroke = new Paint();
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setTextSize(fontSize);
        paintStroke.setTextAlign(Paint.Align.CENTER);
        paintStroke.setStrokeWidth(6.0f);
        paintStroke.setColor(Color.WHITE);
        mX = width / 2f;
        // The first baseline sits half a line below the padding under the bitmap, and each later
        // line moves down one textHeight.
        mY = bitmap.getHeight() + pad + (textHeight / 2);

        for (String line : lines) {
            // Stroke first and fill on top, so each letter gets a white outline 6 px wide behind
            // it.
            canvas.drawText(line, mX, mY, paintStroke);
            canvas.drawText(line, mX, mY, textPaint);
            mY += textHeight;
        }
        canvas.drawBitmap(bitmap, width / 2 - bitmap.getWidth() / 2, 0, textPaint);
        Icon icon = new Icon();
        icon.bitmap = bm;
        // Anchor y is half the bitmap's height as a fraction of the whole icon: a 40 px bitmap in
        // a 76 px icon gives 20/76, about 0.26.
        icon.anchor = new PointF(0.5f, (bitmap.getHeight() / ((float) 2)) / ((float) bm.getHeight()));
        return icon;
    }


    public static class Icon {
        public Bitmap bitmap;
        public PointF anchor;
    }
}
