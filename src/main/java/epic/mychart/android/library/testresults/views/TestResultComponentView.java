package epic.mychart.android.library.testresults.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ViewUtil;

import java.text.NumberFormat;

public class TestResultComponentView extends View {

    /**
     * One density-independent pixel, used as the border thickness of the bar.
     */
    private final float strokeWidth = UiUtil.convertDPtoPX(getContext(), 1.0f);
    private int minimumRangeWidth;
    private int barHeight;

    /**
     * The component that this view is rendering.
     */
    private TestComponent component;

    // Geometry
    private float barTop;
    /**
     * Range ends and marker are stored as fractions of the width so they survive size changes
     * without re-running bind.
     */
    private float rangeStartFraction;
    private float rangeEndFraction;
    private float markerFraction;
    private float labelStartX;
    private float labelEndX;
    private float labelCenterX;
    /**
     * Kept from bind so onDraw can count the animated value up from the left end of the scale.
     */
    private double scaleMin;

    // Animation
    private float animationFraction;

    // Value Label
    private TextPaint valuePaint;
    private int valueHeight;
    private int valueBaseline;
    private int defaultValueColor;
    private NumberFormat numberFormat;

    // Caption Labels
    private TextPaint captionPaint;
    private int captionHeight;
    private int captionBaseline;

    // Draw paths and rects
    private final Path arrowDrawPath = new Path();
    private final Rect textBounds = new Rect();

    // Flipping.
    private boolean isRightToLeft;

    // Configuration options.
    private int arrowHeight;
    private Paint inRangePaint;
    private Paint outOfRangePaint;
    private Paint outOfRangeBorderPaint;
    private Path arrowPath;

    /**
     * Creates a new instance of {@link TestResultComponentView}.
     * @param context The context.
     */
    public TestResultComponentView(Context context) {
        this(context, null, 0);
    }

    /**
     * Creates a new instance of {@link TestResultComponentView}.
     * @param context The context.
     * @param attrs The attribute set.
     */
    public TestResultComponentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new instance of {@link TestResultComponentView}.
     * @param context The context.
     * @param attrs The attribute set.
     * @param defStyleAttr The default style attribute.
     */
    public TestResultComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Creates a new instance of {@link TestResultComponentView}.
     * @param context The context.
     * @param attrs The attribute set.
     * @param defStyleAttr The default style attribute.
     * @param defStyleRes The default style resource.
     */
    public TestResultComponentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints(context);
    }

    /**
     * Initializes the view's paints, paths and dimensions.
     */
    private void initPaints(Context context) {
        // Mirroring is off here, so positions are always drawn left to right.
        isRightToLeft = false;

        arrowHeight = (int)context.getResources().getDimension(R.dimen.wp_testdetail_component_graph_arrow_height);
        barHeight = (int)context.getResources().getDimension(R.dimen.wp_testdetail_component_graph_bar_height);
        minimumRangeWidth = (int)context.getResources().getDimension(R.dimen.wp_testdetail_component_graph_range_minimum_width);

        // Value paint.
        valuePaint = ViewUtil.createTextPaint(context, R.style.WP_Text_TestResultValue);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        defaultValueColor = valuePaint.getColor();

        Paint.FontMetricsInt metrics = valuePaint.getFontMetricsInt();
        valueHeight = metrics.descent - metrics.ascent;
        // Baseline is the ascent distance below the top, so text drawn at this y fits exactly
        // within valueHeight.
        valueBaseline = -metrics.ascent;

        // Caption paint.
        captionPaint = ViewUtil.createTextPaint(context, R.style.WP_Text_Caption);
        captionPaint.setTextAlign(Paint.Align.CENTER);
        metrics = captionPaint.getFontMetricsInt();
        captionHeight = metrics.descent - metrics.ascent;
        captionBaseline = -metrics.ascent;

        // Top of the bar includes the height of the value label plus the height of the arrow.
        barTop = valueHeight + arrowHeight;

        inRangePaint = ViewUtil.createPaint(context, R.color.wp_ComponentGraphInRangeColor);
        inRangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        inRangePaint.setStrokeWidth(strokeWidth);

        outOfRangePaint = ViewUtil.createPaint(context, R.color.wp_ComponentGraphOutOfRangeColor);
        outOfRangePaint.setStyle(Paint.Style.FILL);

        outOfRangeBorderPaint = ViewUtil.createPaint(context, R.color.wp_ComponentGraphOutOfRangeBorderColor);
        outOfRangeBorderPaint.setStyle(Paint.Style.STROKE);
        outOfRangeBorderPaint.setStrokeWidth(strokeWidth);

        arrowPath = new Path();
        arrowPath.moveTo(0, 0);
        // Triangle tip at the origin pointing down, base arrowHeight above, 2*arrowHeight wide;
        // offset to the marker and bar top when drawn.
        arrowPath.lineTo(arrowHeight, -arrowHeight);
        arrowPath.lineTo(-arrowHeight, -arrowHeight);
    }

    /**
     * Matches the fraction digits of the raw value so animated numbers keep its precision, e.g.
     * "5.25" gives two digits.
     */
    private NumberFormat createNumberFormat(TestComponent component) {
        int decimalPlaces = getDecimalPlaces(component);

        NumberFormat iNumberFormat = NumberFormat.getNumberInstance(LocaleUtil.getAndroidFormatterLocale());
        // getDecimalPlaces never returns -1, so the digits are always fixed.
        if (decimalPlaces != -1) {
            iNumberFormat.setMaximumFractionDigits(decimalPlaces);
            iNumberFormat.setMinimumFractionDigits(decimalPlaces);
        }

        return iNumberFormat;
    }

    /**
     * Places the low and high captions under the range ends, clamped inside the view; falls back
     * to one centered caption if they would collide.
     */
    private void updateLabelPositions() {
        if (component == null) {
            return;
        }

        int width = getMeasuredWidth();
        // Width is zero before the first measure; onSizeChanged calls this again once it is known.
        if (width == 0) {
            return;
        }

        Rect textBounds = new Rect();

        String leftLabel = component.getLow();
        String rightLabel = component.getHigh();

        captionPaint.getTextBounds(leftLabel, 0, leftLabel.length(), textBounds);
        int leftHalfWidth = (textBounds.right - textBounds.left) / 2;

        captionPaint.getTextBounds(rightLabel, 0, rightLabel.length(), textBounds);
        int rightHalfWidth = (textBounds.right - textBounds.left) / 2;

        float startX = rangeStartFraction * width;
        float endX = rangeEndFraction * width;

        if (startX - leftHalfWidth < 0) {
            // Left label/range overlap.
            startX = leftHalfWidth;
        }

        if (endX + rightHalfWidth > width) {
            // Right label/range overlap.
            endX = width - rightHalfWidth;
        }

        // The captions' inner edges cross, so a single centered caption replaces both.
        if (startX + leftHalfWidth > endX - rightHalfWidth) {
            // Overlap.
            // Calculate the average. Then apply bounds.
            String currentValue = component.getDisplayValue();
            captionPaint.getTextBounds(currentValue, 0, currentValue.length(), textBounds);
            int centerHalfWidth = (textBounds.right - textBounds.left) / 2;

            // Center of the range, clamped so the caption's half-width stays inside [0, width].
            labelCenterX = Math.max(Math.min((rangeStartFraction + rangeEndFraction) * width / 2.0f, width - centerHalfWidth), centerHalfWidth);
            // -1 marks the unused caption mode; onDraw checks labelCenterX against -1 to choose.
            labelStartX = -1;
            labelEndX = -1;
            return;
        }

        labelCenterX = -1;
        labelStartX = mirrorForRtl(width, startX);
        labelEndX = mirrorForRtl(width, endX);
    }

    private float mirrorForRtl(int width, float value) {
        if (isRightToLeft) {
            return width - value;
        }
        else {
            return value;
        }
    }

    private int getDecimalPlaces(TestComponent component) {
        int decimalIndex = component.getValue().indexOf('.');
        if (decimalIndex == -1) {
            return 0;
        }

        // Digits after the first dot, e.g. "12.50" gives 2.
        return component.getValue().length() - (decimalIndex + 1);
    }

    /**
     * Binds the view to a component.
     */
    public void bind(TestComponent component, boolean shouldAnimate) {
        this.component = component;
        this.numberFormat = createNumberFormat(component);

        if (component.isFlagged()) {
            valuePaint.setColor(ColorUtil.getColorOrBlack(getContext(), R.color.wp_abnormal));
        }
        else {
            valuePaint.setColor(defaultValueColor);
        }

        // Half of the standard range is used as a margin on each side of it.
        double standardRange = component.getNumericHigh() - component.getNumericLow();
        // E.g. range 10 to 20 gives margin 5 and scale 5 to 25, so the range spans the middle
        // half.
        double standardRangeMargin = standardRange / 2;

        // The scale extends from the standard low minus the margin to the standard high plus the margin.
        double scaleMin = component.getNumericLow() - standardRangeMargin;
        double scaleMax = component.getNumericHigh() + standardRangeMargin;
        double scaleSize = scaleMax - scaleMin;

        // Figure out where the marker will be in the range.
        markerFraction = (float)(component.getNumericValue() - scaleMin) / (float)scaleSize;
        // Values near or past the right edge stretch the scale so the marker lands at 90 percent.
        if (markerFraction > 0.9) {
            // Width of the scale will range from the bottom of the scale to ten percent before the value so that
            // the value sits ninety percent along the scale.
            scaleSize = ((component.getNumericValue() - (scaleMin * 0.1)) / 0.9) - scaleMin;
            markerFraction = (float)(component.getNumericValue() - scaleMin) / (float)scaleSize;
        }
        else if (markerFraction < 0.1) {
            // Move the scale min down so that the value sits ten percent along the scale.
            scaleMin = (component.getNumericValue() - (scaleMax * 0.1)) / 0.9;
            // The left margin grows with the new scale minimum so the range start still maps to
            // the standard low.
            standardRangeMargin = component.getNumericLow() - scaleMin;
            scaleSize = scaleMax - scaleMin;
            markerFraction = (float)(component.getNumericValue() - scaleMin) / (float)scaleSize;
        }

        this.scaleMin = scaleMin;

        // Range start is the margin we just found as a fraction of the total size of the scale range.
        rangeStartFraction = (float)standardRangeMargin / (float)scaleSize;

        // Range end is the margin plus the original standard range, again as a fraction of the scale size.
        rangeEndFraction = (float)(standardRangeMargin + standardRange) / (float)scaleSize;

        // Label positions depend on the fractions just computed, so this must follow them.
        updateLabelPositions();

        if (shouldAnimate) {
            startAnimation();
        }
        else {
            // Without animation the final value and marker are shown at once.
            animationFraction = 1f;
        }
    }

    private void startAnimation() {
        animationFraction = 0;

        // The animator looks up setAnimationProgress by reflection from this property name, so
        // renaming that method breaks the animation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "animationProgress", 0.0f, 1.0f);
        animator.setDuration(500);
        animator.setStartDelay(50);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    private void setAnimationProgress(float value) {
        animationFraction = value;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (component == null) {
            return;
        }

        // Figure out where the various components should be.
        int width = getMeasuredWidth();
        float startX = mirrorForRtl(width, rangeStartFraction * width);
        float endX = mirrorForRtl(width, rangeEndFraction * width);
        // The marker moves from the left edge to its place as animationFraction goes from 0 to 1.
        float valueX = mirrorForRtl(width, markerFraction * width * animationFraction);

        // Bump the starting and ending edges out the minimum range distance.
        if (endX - startX < minimumRangeWidth) {
            startX -= minimumRangeWidth / 2;
            endX += minimumRangeWidth / 2;
        }

        // Determine the value to display.
        String valueText;
        // At the end the raw value string is shown exactly instead of a reformatted number.
        if (animationFraction == 1.0f) {
            valueText = component.getValue();
        }
        else {
            double componentRange = component.getNumericValue() - scaleMin;
            double animatedValue = scaleMin + (componentRange * animationFraction);
            valueText = numberFormat.format(animatedValue);
        }


        // Draw the arrow and value label centered about valueX. If needed, bump it from the edge of the screen.
        valuePaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
        int labelMinX = (textBounds.right - textBounds.left) / 2;

        // The label is clamped to stay on screen; the arrow still points at the true marker
        // position.
        canvas.drawText(valueText,
                Math.max(Math.min(valueX, width - labelMinX), labelMinX),
                valueBaseline, valuePaint);
        arrowPath.offset(valueX, barTop, arrowDrawPath);
        canvas.drawPath(arrowDrawPath, valuePaint);

        // Draw the scale.
        canvas.drawRect(0, barTop, width, barTop + barHeight, outOfRangePaint);
        // Border is inset by the stroke width so it is not clipped at the view edges.
        canvas.drawRect(strokeWidth, barTop, width - strokeWidth, barTop + barHeight, outOfRangeBorderPaint);
        // min/max keep the rectangle valid when RTL mirroring swaps start and end.
        canvas.drawRect(Math.min(startX, endX), barTop, Math.max(startX, endX), barTop + barHeight, inRangePaint);

        // Draw the captions.
        if (labelCenterX > -1) {
            canvas.drawText(component.getDisplayValue(), labelCenterX, barTop + barHeight + captionBaseline, captionPaint);
        }
        else {
            canvas.drawText(component.getLow(), labelStartX, barTop + barHeight + captionBaseline, captionPaint);
            canvas.drawText(component.getHigh(), labelEndX, barTop + barHeight + captionBaseline, captionPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stacks value label, arrow, bar and caption; width comes entirely from the parent.
        int desiredHeight = captionHeight + barHeight + valueHeight + arrowHeight;
        setMeasuredDimension(resolveSizeAndState(0, widthMeasureSpec, 1),
                resolveSizeAndState(desiredHeight, heightMeasureSpec, 1));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Captions are placed in pixels, so they are recomputed when the width changes.
        updateLabelPositions();
    }
}
