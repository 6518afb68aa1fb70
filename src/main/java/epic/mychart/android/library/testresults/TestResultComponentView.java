/*
 * Draws one test-result component as a horizontal gauge. From top to bottom it shows the value as
 * a headline, a downward arrow marking the value, a bar whose middle segment is the normal range,
 * and the range labels. setComponent maps the value and range onto a display scale and stores them
 * as fractions of the width, then places the labels. onDraw scales those fractions by the measured
 * width on each frame. When animated, an ObjectAnimator drives animationProgress through its
 * reflective setter, so the arrow slides in from the left edge and the headline counts up from the
 * scale start to the value. Label placement is computed again whenever the size changes.
 */
package epic.mychart.android.library.testresults;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.utilities.ResourceHelper;

import java.text.NumberFormat;

public class TestResultComponentView extends View
{
    private TestComponent component;
    private TextPaint headlinePaint;
    private TextPaint captionPaint;
    private Paint normalPaint;
    private Paint abnormalPaint;
    private Path arrowPath;
    /**
     * Position of the value on the display scale, as a fraction from 0 to 1 of the width.
     */
    private float valueFraction;
    /**
     * Start and end of the normal range as fractions of the width on the same scale.
     */
    private float normalizedStart;
    private float normalizedEnd;
    private int arrowHeight;
    private int barHeight;
    private int minimumRangeWidth;
    private int headlineColor;
    private int headlineLineHeight;
    private int headlineBaseline;
    private int captionLineHeight;
    private int captionBaseline;
    private float barTop;
    private float leftLabelX;
    private float rightLabelX;
    private float centerLabelX;
    private boolean inverted;
    /**
     * Runs from 0 to 1 during the animation and is 1 when it is not animating; it is written
     * through setAnimationProgress.
     */
    @SuppressWarnings("unused")
    private float animationProgress;
    /**
     * Display-scale value at the left edge; the headline counts up from it.
     */
    private double rangeStart;
    private NumberFormat numberFormat;

    /**
     * Allocated once and reused on every draw instead of creating objects in onDraw.
     */
    private final Path transformedArrowPath = new Path();
    private final Rect textBounds = new Rect();

    public TestResultComponentView(Context context)
    {
        this(context, null);
    }

    public TestResultComponentView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TestResultComponentView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TestResultComponentView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
        initPaints(context);
    }

    private void initPaints(Context context)
    {
        // The vertical layout stacks the headline line, the arrow, the bar and the caption line;
        // barTop below is the height of the first two.
        inverted = false;

        arrowHeight = (int)context.getResources().getDimension(R.dimen.wp_testdetail_component_graph_arrow_height);
        barHeight = (int)context.getResources().getDimension(R.dimen.wp_testdetail_component_graph_bar_height);
        minimumRangeWidth = (int)context.getResources().getDimension(R.dimen.wp_testdetail_component_graph_range_minimum_width);

        headlinePaint = ViewUtil.createStyledTextPaint(context, R.style.WP_Text_Headline);
        headlinePaint.setTextAlign(Paint.Align.CENTER);
        headlineColor = headlinePaint.getColor();
        Paint.FontMetricsInt metrics = headlinePaint.getFontMetricsInt();
        headlineLineHeight = metrics.descent - metrics.ascent;
        // The baseline sits one ascent below the top, so text drawn at this y has its top at 0.
        headlineBaseline = -metrics.ascent;

        captionPaint = ViewUtil.createStyledTextPaint(context, R.style.WP_Text_Caption);
        captionPaint.setTextAlign(Paint.Align.CENTER);
        metrics = captionPaint.getFontMetricsInt();
        captionLineHeight = metrics.descent - metrics.ascent;
        captionBaseline = -metrics.ascent;

        barTop = headlineLineHeight + arrowHeight;

        normalPaint = ViewUtil.createAntiAliasedPaint(context, R.color.wp_ComponentGraphNormalColor);
        normalPaint.setStyle(Paint.Style.FILL);

        abnormalPaint = ViewUtil.createAntiAliasedPaint(context, R.color.wp_abnormal_background_color);
        abnormalPaint.setStyle(Paint.Style.FILL);

        arrowPath = new Path();
        arrowPath.moveTo(0, 0);
        arrowPath.lineTo(arrowHeight, -arrowHeight);
        // A triangle with its tip at the origin and its base one arrowHeight above, spanning plus
        // and minus arrowHeight; it is later offset so the tip touches the top of the bar.
        arrowPath.lineTo(-arrowHeight, -arrowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (component == null)
        {
            return;
        }

        int width = getMeasuredWidth();

        float startX = toScreenX(width, normalizedStart * width);
        float endX = toScreenX(width, normalizedEnd * width);
        // Multiplying by animationProgress moves the arrow from x = 0, which is rangeStart, toward
        // the value as the animation runs.
        float valueX = toScreenX(width, valueFraction * width * animationProgress);

        // A very narrow normal range is widened by half the minimum width on each side so it stays
        // visible.
        if (endX - startX < minimumRangeWidth)
        {
            startX -= minimumRangeWidth / 2;
            endX += minimumRangeWidth / 2;
        }

        //once the animation is done, show the original value text
        String headline = animationProgress == 1.0f ?
                          component.getValue() :
                          numberFormat.format((component.getNumericValue() - rangeStart) * animationProgress + rangeStart);
        // Until the animation ends, the interpolated number is shown with the same decimal places
        // as the final value; at progress 1 the original value text is shown.
        headlinePaint.getTextBounds(headline, 0, headline.length(), textBounds);
        int headlineHalfWidth = (textBounds.right - textBounds.left) / 2;

        // The headline is centered on the arrow but clamped into the view; with width 300, a half
        // width of 20 and valueX at 290, it is drawn centered at 280.
        canvas.drawText(headline, Math.max(Math.min(valueX, width - headlineHalfWidth), headlineHalfWidth), headlineBaseline, headlinePaint);
        arrowPath.offset(valueX, barTop, transformedArrowPath);
        canvas.drawPath(transformedArrowPath, headlinePaint);

        // The whole bar is painted in the abnormal color first, and the normal range is painted
        // over it.
        canvas.drawRect(0, barTop, width, barTop + barHeight, abnormalPaint);
        canvas.drawRect(Math.min(startX, endX), barTop, Math.max(startX, endX), barTop + barHeight, normalPaint);

        // -1 is the marker that layoutLabels chose separate low and high labels instead of one
        // centered label.
        if (centerLabelX > -1f)
        {
            canvas.drawText(component.getRangeText(), centerLabelX, barTop + barHeight + captionBaseline, captionPaint);
        }
        else
        {
            canvas.drawText(component.getRangeLowText(), leftLabelX, barTop + barHeight + captionBaseline, captionPaint);
            canvas.drawText(component.getRangeHighText(), rightLabelX, barTop + barHeight + captionBaseline, captionPaint);
        }
    }

    public void setComponent(TestComponent component, boolean animate)
    {
        this.component = component;
        // Must be set before the first draw, which formats the headline with it.
        numberFormat = createNumberFormat(component);

        if (component.isAbnormal())
        {
            headlinePaint.setColor(ContextCompat.getColor(getContext(), R.color.wp_abnormal));
        }
        else
        {
            headlinePaint.setColor(headlineColor);
        }

        // The display scale adds half the normal range on each side; with low 10 and high 20 it
        // runs from 5 to 25, so a value of 15 gives a fraction of 0.5 and the range covers 0.25 to
        // 0.75.
        double normalRange = component.getRangeHigh() - component.getRangeLow();
        double lowOffset = normalRange / 2;

        double rangeStart = component.getRangeLow() - lowOffset;
        double rangeEnd = component.getRangeHigh() + lowOffset;

        double displayRange = rangeEnd - rangeStart;
        valueFraction = (float)(component.getNumericValue() - rangeStart) / (float)displayRange;
        // A value far above the range would put the arrow past 90%; the scale end is stretched so
        // the value lands at 0.9. For value 25 on the scale above, displayRange becomes 24.5 / 0.9
        // - 5 ≈ 22.22 and the fraction is 20 / 22.22 = 0.9.
        if (valueFraction > 0.9)
        {
            //long arrow, shift bar to left
            displayRange = (component.getNumericValue() - 0.1 * rangeStart) / 0.9 - rangeStart;
            valueFraction = (float)(component.getNumericValue() - rangeStart) / (float)displayRange;
        }
        else if (valueFraction < 0.1)
        {
            //short arrow, shift bar to right
            rangeStart = (component.getNumericValue() - 0.1 * rangeEnd) / 0.9;
            lowOffset = component.getRangeLow() - rangeStart;
            displayRange = rangeEnd - rangeStart;
            valueFraction = (float)(component.getNumericValue() - rangeStart) / (float)displayRange;
        }

        this.rangeStart = rangeStart;
        float displayWidth = (float)displayRange;
        normalizedStart = (float)lowOffset / displayWidth;
        normalizedEnd = (float)(lowOffset + normalRange) / displayWidth;

        // If the view has not been measured yet this returns early, and onSizeChanged places the
        // labels later.
        layoutLabels();

        if (animate)
        {
            startAnimation();
        }
        else
        {
            // Without animation the final state is drawn at once, including the original value
            // text.
            animationProgress = 1f;
        }
    }

    private NumberFormat createNumberFormat(TestComponent component)
    {
        // For a value such as "12.50" the format keeps exactly two fraction digits, so the numbers
        // shown while counting up keep the final precision.
        int decimalPlaces = countDecimalPlaces(component);
        // Grouping and decimal separators follow the locale from ResourceHelper.
        NumberFormat format = NumberFormat.getNumberInstance(ResourceHelper.getLocale());
        if (decimalPlaces != -1)
        {
            format.setMaximumFractionDigits(decimalPlaces);
            format.setMinimumFractionDigits(decimalPlaces);
        }
        return format;
    }

    private float toScreenX(int width, float x)
    {
        // When inverted, x is mirrored across the width; otherwise it is unchanged.
        return inverted ? width - x : x;
    }

    /**
     * Returns 0 if the value does not contain a decimal point, else the number of decimal places.
     */
    private int countDecimalPlaces(TestComponent component)
    {
        int decimalPoint = component.getValue().indexOf('.');
        if (decimalPoint == -1)
        {
            return 0;
        }
        else
        {
            // For "12.50" the point is at index 2, giving 5 - 3 = 2 decimal places.
            return component.getValue().length() - (decimalPoint + 1);
        }
    }

    private void startAnimation()
    {
        // Progress is reset before the animator starts so that any draw during the 50 ms delay
        // shows the start state.
        animationProgress = 0f;
        // The property name must match setAnimationProgress, which the animator finds by
        // reflection.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 1f);
        animator.setDuration(500);
        animator.setStartDelay(50);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The height is the sum of the four stacked rows. The desired width is 0, so only an exact
        // width from the parent gives a nonzero width.
        int height = headlineLineHeight + arrowHeight + barHeight + captionLineHeight;
        setMeasuredDimension(resolveSizeAndState(0, widthMeasureSpec, 1),
                resolveSizeAndState(height, heightMeasureSpec, 1));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutLabels();
    }

    private void layoutLabels()
    {
        if (component == null)
        {
            return;
        }

        // Before the first measure the width is 0 and there is nothing to place the labels
        // against.
        int width = getMeasuredWidth();
        if (width == 0)
        {
            return;
        }

        Rect bounds = new Rect();

        String leftLabel = component.getRangeLowText();
        captionPaint.getTextBounds(leftLabel, 0, leftLabel.length(), bounds);
        int leftLabelHalfWidth = (bounds.right - bounds.left) / 2;
        String rightLabel = component.getRangeHighText();
        captionPaint.getTextBounds(rightLabel, 0, rightLabel.length(), bounds);
        int rightLabelHalfWidth = (bounds.right - bounds.left) / 2;

        float left = normalizedStart * width;
        float right = normalizedEnd * width;

        // Each label is centered on its end of the range, but it is pulled inward so half its
        // width still fits inside the view.
        if (left - leftLabelHalfWidth < 0)
        {
            //left label goes off left edge of screen
            left = leftLabelHalfWidth;
        }
        if (right + rightLabelHalfWidth > width)
        {
            //right label goes off right edge of screen
            right = width - rightLabelHalfWidth;
        }

        // For example, with width 300 and a range from 135 to 165, half widths of 20 give 155 >
        // 145, so one centered label is used instead of two.
        if (left + leftLabelHalfWidth > right - rightLabelHalfWidth)
        {
            //left and right labels will overlap, just use one label in the center
            String label = component.getRangeText();
            captionPaint.getTextBounds(label, 0, label.length(), bounds);
            int centerLabelHalfWidth = (bounds.right - bounds.left) / 2;

            // The centered label sits at the midpoint of the range, clamped so the whole label
            // stays inside the view.
            centerLabelX = Math.max(Math.min((normalizedStart + normalizedEnd) * width / 2f, width - centerLabelHalfWidth), centerLabelHalfWidth);
            leftLabelX = -1f;
            rightLabelX = -1f;
        }
        else
        {
            //place left and right labels where they would be naturally
            centerLabelX = -1f;
            // The clamping above works in unmirrored coordinates, and the results are mapped to
            // the screen only at the end.
            leftLabelX = toScreenX(width, left);
            rightLabelX = toScreenX(width, right);
        }
    }

    @SuppressWarnings("unused") //invoked with reflection
    private void setAnimationProgress(float progress)
    {
        animationProgress = progress;
        // Called on every animator frame; invalidate asks for a redraw at the new progress.
        invalidate();
    }
}
