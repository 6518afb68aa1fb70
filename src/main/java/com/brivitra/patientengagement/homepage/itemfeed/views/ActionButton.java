/*
 * Draws a text view as a rounded button: a white rounded backdrop, then a rounded shape in a theme
 * color, filled for PRIMARY and outlined for SECONDARY and TERTIARY, then the label text. Every
 * constructor runs initialize, which builds both Paint objects and the pixel sizes and then
 * applies PRIMARY. setStyle takes the shape and text colors from the current organization's theme,
 * and onDraw reads the stored style on each draw to choose fill or stroke.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;

/**
 * Themed Button widget that allows configuring multiple styles.
 */
@SuppressLint("AppCompatCustomView")
public class ActionButton extends TextView {

    /** Styles to apply to this button */
    public enum ButtonStyle {
        PRIMARY,
        SECONDARY,
        TERTIARY
    }

    public Paint backgroundPaint;
    public Paint foregroundPaint;
    public ButtonStyle style;
    public int strokeWidth;
    public int cornerRadius;

    public ActionButton(Context context) {
        super(context);
        initialize();
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Initializes the Paint and size objects needed for drawing the button.
     */
    private void initialize() {
        foregroundPaint = new Paint();
        foregroundPaint.setAntiAlias(true);
        // Sizes are kept in whole pixels, and the int cast drops any fraction, so a converted 3.5
        // becomes 3.
        strokeWidth = (int) UiUtil.convertDPtoPX(getContext(), 2.0f);
        cornerRadius = (int) UiUtil.convertDPtoPX(getContext(), 4.0f);

        // Solid white paint for the backdrop behind the button shape
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.wp_White));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        // This must come after the paint setup, because setStyle writes its color into
        // foregroundPaint.
        this.setStyle(ButtonStyle.PRIMARY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draw a backdrop so transparent corners do not show through
        canvas.drawRoundRect(0, 0, this.getWidth(), this.getHeight(), cornerRadius, cornerRadius, backgroundPaint);

        // Fill or stroke is chosen here on every draw rather than in setStyle, so the shared paint
        // always matches the current style. The stroke width only matters for the outlined styles.
        if (style == ButtonStyle.PRIMARY) {
            foregroundPaint.setStyle(Paint.Style.FILL);
        } else {
            foregroundPaint.setStyle(Paint.Style.STROKE);
            foregroundPaint.setStrokeWidth(strokeWidth);
        }

        canvas.drawRoundRect(0, 0, this.getWidth(), this.getHeight(), cornerRadius, cornerRadius, foregroundPaint);

        // Calling the superclass last draws the label on top of both shapes.
        super.onDraw(canvas);
    }

    /**
     * Apply a style to this button.
     * @param style the style to apply
     */
    public void setStyle(ButtonStyle style) {
        this.style = style;

        // Clearing the view background leaves the shapes drawn in onDraw as the only button
        // surface.
        this.setBackground(null);
        // With no session context or organization, colors set by any earlier call stay in place.
        // On the first call from initialize, that leaves the default Paint color and the existing
        // text color.
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            IPETheme currentTheme = ContextProvider.get().getContext().getOrganization().getTheme();

            switch (style) {
                case PRIMARY:
                    foregroundPaint.setColor(currentTheme.getBrandedColor(
                            getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    setTextColor(currentTheme.getBrandedColor(
                            getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR));
                    break;
                // SECONDARY uses the positive button color for both outline and text, and TERTIARY
                // does the same with the neutral color.
                case SECONDARY:
                    foregroundPaint.setColor(currentTheme.getBrandedColor(
                            getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    setTextColor(currentTheme.getBrandedColor(
                            getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    break;
                case TERTIARY:
                    foregroundPaint.setColor(currentTheme.getBrandedColor(
                            getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
                    setTextColor(currentTheme.getBrandedColor(
                            getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
                    break;
                default:
                    break;
            }
        }
    }
}
