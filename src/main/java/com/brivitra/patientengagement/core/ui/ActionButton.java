package com.brivitra.patientengagement.core.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * A button for triggering an action. This view includes variations in color and style.
 */
@SuppressLint("AppCompatCustomView")
public class ActionButton extends TextView {

    /**
     * _backgroundPaint is shared by every style; onDraw resets its fill or stroke on each draw.
     */
    private Paint _backgroundPaint; // Paint for the rounded background or border of the button
    private Paint _whiteBackgroundPaint; // Paint for the white background of the button
    private Paint _clearBackgroundPaint; // Paint for the clear background (used by NEUTRAL_TERTIARY)
    private int _strokeWidth; // Pixel width of the outer stroke
    private int _roundedCorner; // Pixel size for the rounded corner value
    private ButtonStyle _style;
    private IPETheme _theme;

    public ActionButton(Context context) {
        super(context);
        init();
    }

    public ActionButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Helper method that initializes the view's class member variables
     */
    private void init() {
        _backgroundPaint = new Paint();
        _backgroundPaint.setAntiAlias(true);

        // Fractional pixels are truncated by the cast. At density 3.0 this gives 6 px, and the 4
        // dp corner below gives 12 px.
        _strokeWidth = (int) UiUtil.convertDPtoPX(getContext(), 2); // 2 dp stroke width

        _roundedCorner = (int) UiUtil.convertDPtoPX(getContext(), 4); // 4 dp corner radius

        // Set up the white background paint
        _whiteBackgroundPaint = new Paint();
        _whiteBackgroundPaint.setColor(getResources().getColor(R.color.wp_White));
        _whiteBackgroundPaint.setAntiAlias(true);
        _whiteBackgroundPaint.setStyle(Paint.Style.FILL);

        // Set up the clear background paint
        _clearBackgroundPaint = new Paint();
        _clearBackgroundPaint.setColor(getResources().getColor(R.color.wp_Clear));
        _clearBackgroundPaint.setAntiAlias(true);
        _clearBackgroundPaint.setStyle(Paint.Style.FILL);

        // Use the theme of the current organization by default.
        _theme = ContextProvider.getThemeForCurrentOrganization();

        // A button that is never styled explicitly draws as PRIMARY. If no theme is available,
        // only _style is set and the paint keeps its default color.
        setStyle(ButtonStyle.PRIMARY);
    }

    /**
     * Draws in three layers: a base fill, then the styled fill or outline, then the text via super
     * last so it sits on top.
     */
    @Override
    public void onDraw(Canvas canvas) {

        // Draw a white or clear background before the styled background.
        if ((_style == ButtonStyle.NEUTRAL_TERTIARY)) {
            // NEUTRAL_TERTIARY gets a clear base so the parent shows through. Every other style
            // gets a white base, so outline styles look white-filled.
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), _roundedCorner, _roundedCorner, _clearBackgroundPaint);
        } else {
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), _roundedCorner, _roundedCorner, _whiteBackgroundPaint);
        }

        // SECONDARY, TERTIARY, and NEGATIVE_SECONDARY are drawn as outlines
        switch (_style) {
            // The paint style is set on every draw because setStyle changes only colors, not fill
            // versus stroke. Stroke width matters only for the outline styles.
            case PRIMARY:
            case NEUTRAL_PRIMARY:
            case NEUTRAL_TERTIARY:
            case DISABLED:
                _backgroundPaint.setStyle(Paint.Style.FILL);
                break;
            case SECONDARY:
            case TERTIARY:
            case NEGATIVE_SECONDARY:
            default:
                _backgroundPaint.setStyle(Paint.Style.STROKE);
                _backgroundPaint.setStrokeWidth(_strokeWidth);
                break;
        }

        // Draw background using backgroundPaint.
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), _roundedCorner, _roundedCorner, _backgroundPaint);

        super.onDraw(canvas);
    }

    public enum ButtonStyle{
        PRIMARY, // General button
        SECONDARY, // A button with a stroke
        TERTIARY, // A button with a neutral stroke and filled with white
        NEUTRAL_PRIMARY, // A filled neutral button
        NEUTRAL_TERTIARY, // A text-only neutral button
        NEGATIVE_SECONDARY, // A negative stroke only button
        DISABLED, // A button to be disabled
    }

    /**
     * Set button colors using raw ARGB values
     * @param buttonColor The color of the background
     * @param textColor the color of the text
     */
    public void setButtonColors(@ColorInt int buttonColor, @ColorInt int textColor) {
        // These colors last only until the next setStyle call, which overwrites both.
        _backgroundPaint.setColor(buttonColor);
        setTextColor(textColor);
    }

    /**
     * Set the {@link ButtonStyle} of the ActionButton.
     */
    @SuppressLint("ResourceType")
    public void setStyle(ButtonStyle style) {
        // _style is stored before the theme check so onDraw can still choose fill or outline when
        // no theme is set.
        _style = style;

        // Always reset the background so it is properly overwritten when the style changes
        this.setBackground(null);

        // The theme may not be set yet; return without applying colors in that case.
        if (_theme == null) {
            // When there is no theme, the paint and text keep whatever colors they already had.
            return;
        }

        switch (style) {
            // PRIMARY is a solid filled button
            case PRIMARY:
                _backgroundPaint.setColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                setTextColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR));
                break;
            // SECONDARY is an empty button with a stroke and text in the positive button color
            case SECONDARY:
                _backgroundPaint.setColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                setTextColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                break;
            case TERTIARY:
                _backgroundPaint.setColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
                setTextColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
                break;
            case NEUTRAL_PRIMARY:
                _backgroundPaint.setColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
                setTextColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR));
                break;
            // NEUTRAL_TERTIARY is used for text-only buttons.
            case NEUTRAL_TERTIARY:
                // A clear fill keeps the filled shape invisible, leaving only the text.
                _backgroundPaint.setColor(getResources().getColor(R.color.wp_Clear));
                setTextColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
                break;
            case NEGATIVE_SECONDARY:
                _backgroundPaint.setColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                setTextColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                break;
            case DISABLED:
                // DISABLED takes its colors from resources, not from the organization theme.
                _backgroundPaint.setColor(getResources().getColor(R.color.wp_DisabledButtonColor));
                setTextColor(getResources().getColor(R.color.wp_DisabledButtonTextColor));
                break;
            default:
                break;
        }
    }

    /**
     * Sets the theme used when applying a style.
     * @param theme Set the IPETheme value.
     */
    public void setTheme(IPETheme theme) {
        // This does not reapply colors. Call setStyle afterwards for the new theme to take effect.
        _theme = theme;
    }
}
