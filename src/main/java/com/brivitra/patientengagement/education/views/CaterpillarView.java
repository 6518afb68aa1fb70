package com.brivitra.patientengagement.education.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.education.R;

import java.util.ArrayList;
import java.util.Iterator;

public class CaterpillarView extends View {


    /**
     * Various states individual segments can be in.
     */
    public enum SegmentState {
        /**Indicates this segment has been completed.*/
        POSITIVE,
        /**Indicates this segment is not complete, but has been attempted.*/
        NEGATIVE,
        /**Indicates that this segment has not been touched and will be colored as default.*/
        DEFAULT
    }

    /**
     * An interface used to provide data to a {@link CaterpillarView}.
     */
    public interface SegmentDataProvider {
        /**
         * @return The number of segments to draw in the {@link CaterpillarView}.
         */
        int getSegmentCount();

        /**
         * @return The state of each segment being displayed, given its index.
         */
        SegmentState getSegmentState(int index);
    }

    /**
     * Used for fetching each segment's data to draw to the {@link CaterpillarView}.
     */
    private SegmentDataProvider dataProvider;
    /**Number of segments to draw.*/
    private int segmentCount;

    /**Paint used for drawing default segments.*/
    private Paint defaultPaint;
    /**Paint used for drawing positive(success) segments.*/
    private Paint positivePaint;
    /**Paint used for drawing negative(failure) segments.*/
    private Paint negativePaint;

    /**Tracks which segments are default.*/
    private ArrayList<Integer> defaultIndices;

    /**Tracks which segments are positive(success)*/
    private ArrayList<Integer> positiveIndices;
    /**Tracks which segments are negative(failure)*/
    private ArrayList<Integer> negativeIndices;

    /**Cache of the current positive rects, so we don't have to reallocate memory to render the view.*/
    private ArrayList<RectF> positiveRects;
    /**Cache of the current negative rects, so we don't have to reallocate memory to render the view.*/
    private ArrayList<RectF> negativeRects;

    /**Radius of the rounded corners on the {@link CaterpillarView}. Currently defined to be half the {@link View}'s height.*/
    private float cornerRadius;

    /**
     * @return Radius for rounded corners.
     */
    public static float getCornerRadius(CaterpillarView caterpillarView) {
        return caterpillarView.cornerRadius;
    }

    /**
     * All four constructors prepare the same empty caches before initialize. initialize may call
     * setDataProvider in edit mode, and that needs these lists to exist.
     */
    public CaterpillarView(Context context) {
        super(context);
        defaultIndices = new ArrayList();
        positiveIndices = new ArrayList();
        negativeIndices = new ArrayList();
        positiveRects = new ArrayList();
        negativeRects = new ArrayList();
        dataProvider = null;
        segmentCount = 0;
        initialize(context, null);
    }

    /**
     * Resizes the list of rectangles to allocate extra rect objects to reduce allocations during render cycles.
     * @param rects The list of rects to resize.
     * @param count The number of rectangles that should be present in the list.
     */
    private void resizeRects(ArrayList<RectF> rects, int count) {
        //The number of rects in the list is smaller than needed, so increase the capacity to prevent further resizing later.
        if (rects.size() < count) {
            // Appends empty rects until the list has exactly the requested count. Existing rects
            // are reused.
            int missing = count - rects.size();
            for (int index = 0; index < missing; index++) {
                rects.add(new RectF());
            }
            //We have too many stored rects (could be because of a resize), so remove the trailing ones.
        } else if (rects.size() > count) {
            int extra = rects.size() - count;
            for (int index = 0; index < extra; index++) {
                rects.remove(rects.size() - 1);
            }
        }
    }

    public CaterpillarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        defaultIndices = new ArrayList();
        positiveIndices = new ArrayList();
        negativeIndices = new ArrayList();
        positiveRects = new ArrayList();
        negativeRects = new ArrayList();
        dataProvider = null;
        segmentCount = 0;
        initialize(context, attrs);
    }

    /**
     * Draws the collection of given segment rectangles to the canvas with the given paint.
     * @param canvas Canvas to draw on.
     * @param segments List of segment rectangles to draw. Each one must have finite size.
     * @param paint Paint to use during draw operations.
     */
    private void drawSegments(Canvas canvas, ArrayList<RectF> segments, Paint paint) {
        //Draw each given segment to the canvas.
        for (RectF rect : segments) {
            // With cornerRadius at half the view height, each run is drawn with fully rounded
            // ends.
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }

    /**
     * Draws a full rect on the canvas using the given paint.
     * @param canvas Canvas to draw on.
     * @param paint Paint to use during draw operation.
     */
    private void drawFullRect(Canvas canvas, Paint paint)
    {
        // Fills the whole measured area. The outline clips it to the rounded pill shape.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    public CaterpillarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultIndices = new ArrayList();
        positiveIndices = new ArrayList();
        negativeIndices = new ArrayList();
        positiveRects = new ArrayList();
        negativeRects = new ArrayList();
        dataProvider = null;
        segmentCount = 0;
        initialize(context, attrs);
    }

    /**
     * Refreshes the {@link CaterpillarView}'s internal cache to reflect the current state of the data provided by the {@link SegmentDataProvider}.
     */
    private void refreshSegments()
    {
        //Reset segments.
        segmentCount = 0;
        defaultIndices.clear();
        positiveIndices.clear();
        negativeIndices.clear();
        // With no provider, segmentCount stays 0 and the lists stay empty, so allPositive and
        // allDefault are both true and onDraw fills with the positive paint. The view is still
        // invalidated on this path.
        if (dataProvider == null) {
            this.invalidate();
            return;
        }
        segmentCount = dataProvider.getSegmentCount();
        for (int index = 0; index < segmentCount; index++) {
            switch (dataProvider.getSegmentState(index)) {
                case POSITIVE:
                    positiveIndices.add(index);
                    break;

                case NEGATIVE:
                    negativeIndices.add(index);
                    break;

                // Default segments are only counted and never get rects, because default color is
                // drawn as a full background instead.
                case DEFAULT:
                    defaultIndices.add(index);
                    break;
            }
        }

        //Recalculate the segment rects based on the indices we calculated.
        updateSegmentRects(positiveIndices, positiveRects);
        updateSegmentRects(negativeIndices, negativeRects);
        //Redraws the view.
        this.invalidate();
    }

    public CaterpillarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        defaultIndices = new ArrayList();
        positiveIndices = new ArrayList();
        negativeIndices = new ArrayList();
        positiveRects = new ArrayList();
        negativeRects = new ArrayList();
        dataProvider = null;
        segmentCount = 0;
        initialize(context, attrs);
    }

    /**
     * Initializes caterpillar view.
     */
    private void initialize(Context context, AttributeSet attrs) {
        // Colors come from XML attributes. Each has its own fallback when the attribute is
        // missing.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CaterpillarView, 0, 0);
        positivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        negativePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        try {
            int positiveColor = a.getColor(R.styleable.CaterpillarView_positive_color, Color.rgb(0, 255, 0));
            int negativeColor = a.getColor(R.styleable.CaterpillarView_negative_color, Color.rgb(127, 0, 127));
            int defaultColor = a.getColor(R.styleable.CaterpillarView_default_color, Color.rgb(217, 217, 217));
            this.setPositiveColor(positiveColor);
            this.setNegativeColor(negativeColor);
            this.setDefaultColor(defaultColor);
        } finally {
            // The TypedArray is recycled even if reading a color throws.
            a.recycle();
        }

        this.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, CaterpillarView.this.getMeasuredWidth(), CaterpillarView.this.getMeasuredHeight(), CaterpillarView.getCornerRadius(CaterpillarView.this));
            }
        });
        // Clipping to the rounded outline shapes both the full-rect fills and the outer ends of
        // the segments.
        this.setClipToOutline(true);
        // Edit mode uses the 8-segment sample data so layout previews show a mix of states.
        if (this.isInEditMode()) {
            this.setSampleDataProvider();
        }
    }

    /**Returns true if there are any default segments to draw.*/
    private boolean hasDefaultSegments() {
        return defaultIndices.size() != 0;
    }

    /**
     * Rebuilds the segment rectangles from the given indices, merging runs of consecutive indices into one rectangle.
     * @param indices List of indices, grouping together indices lowers the number of segment rects.
     * @param segments List of segment rectangles to be updated.
     */
    private void updateSegmentRects(ArrayList<Integer> indices, ArrayList<RectF> segments)
    {
        // An empty index list clears the rects, so stale runs from earlier data are not drawn.
        if (indices.size() == 0)
        {
            segments.clear();
            return;
        }
        //Zero radius means we haven't been initialized yet.
        if (cornerRadius <= 0)
        {
            // Before the first size change the rects are left as they are. onSizeChanged rebuilds
            // them once cornerRadius is set.
            return;
        }
        int currentRect = 0;
        Iterator<Integer> indicesIt = indices.iterator();
        // Merges consecutive indices into runs. For example, indices 1,2,5,7 give the runs [1-2],
        // [5] and [7], so three rects.
        int lastValidIndex = indicesIt.next();
        int beginningIndex = lastValidIndex;

        //Loop through all segments that need to be drawn.
        while (indicesIt.hasNext())
        {
            int nextIndex = indicesIt.next();
            //This is a break in the line, so create the next segment with all the data we've collected up to this point.
            if (nextIndex != lastValidIndex + 1)
            {
                //Update/Expand local storage list as necessary.
                RectF rect = getOrCreateRect(segments, currentRect);
                setRectBounds(rect, beginningIndex, lastValidIndex);
                currentRect++;
                //This is the new beginning index.
                beginningIndex = nextIndex;
            }

            lastValidIndex = nextIndex;
        }

        //Update/Expand local storage list as necessary.
        RectF rect = getOrCreateRect(segments, currentRect);
        setRectBounds(rect, beginningIndex, lastValidIndex);
        currentRect++;
        //Removes all extra rects from the list.
        resizeRects(segments, currentRect);
    }

    /**
     * Sets the boundaries of the rectangle to match the beginning and end values specified. Beginning and end are bounded by the number of segments to draw, i.e. the
     * correct beginning and end values could be found using {@link CaterpillarView#segmentCount}. The values may be floats to specify a rect where part of a segment should
     * be drawn.
     * @param rect Rectangle to set boundaries on.
     * @param beginningIndex Index where rectangle should begin, inclusive.
     * @param endingIndex Index where the rectangle should end, inclusive.
     */
    private void setRectBounds(RectF rect, float beginningIndex, float endingIndex) {
        //We want the height of the rectangle to match the height of this view.
        float height = this.getMeasuredHeight();
        //Find how wide we want each segment to be.
        float segmentWidth = (float)this.getMeasuredWidth() / (float)segmentCount;
        //We start at our beginning index, which is offset by the number of units.
        float left = beginningIndex * segmentWidth;
        //We use (endingIndex + 1) so the full width of the last index is included.
        float right = (endingIndex + 1) * segmentWidth;
        rect.set(left, 0, right, height);
    }

    /**
     * Gets RectF object to be modified, otherwise creates it.
     * @param rects List to search for the RectF object in.
     * @param index Index of RectF object that should be returned.
     * @return RectF object at the index if it exists, otherwise create a new object.
     */
    private RectF getOrCreateRect(ArrayList<RectF> rects, int index)
    {
        //The list has to be increased in size to allocate the new RectF we wish to return.
        if (index >= rects.size())
        {
            resizeRects(rects, index + 1);
        }
        return rects.get(index);
    }

    /**
     * @return True if all of the segments are marked positive, otherwise false.
     */
    private boolean allPositive() {
        // This is also true when segmentCount is 0 and there are no positives.
        return segmentCount == positiveIndices.size();
    }

    /**
     * @return True if all of the segments are marked default, otherwise false.
     */
    private boolean allDefault() {
        // This is only reached when allPositive is false.
        return segmentCount == defaultIndices.size();
    }

    /**
     * Sets sample data provider used by IDE for layout
     */
    private void setSampleDataProvider(){
        this.setDataProvider(new SegmentDataProvider(){

            @Override
            public int getSegmentCount() {
                return 8;
            }

            @Override
            public SegmentState getSegmentState(int index) {
                switch (index) {
                    case 1:
                    case 2:
                    case 5:
                    case 7:
                        return SegmentState.POSITIVE;
                    case 3:
                    case 4:
                    case 6:
                        return SegmentState.NEGATIVE;
                    default:
                        return SegmentState.DEFAULT;
                }
            }
        });
    }

    /**
     * @return The {@link CaterpillarView} default segment fill color.
     */
    @ColorInt
    public int getDefaultColor() {
        return this.defaultPaint.getColor();
    }

    /**
     * @return The {@link CaterpillarView} negative fill color.
     */
    @ColorInt
    public int getNegativeColor() {
        return this.negativePaint.getColor();
    }

    /**
     * @return The {@link CaterpillarView} positive fill color.
     */
    @ColorInt
    public int getPositiveColor() {
        return this.positivePaint.getColor();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //If all the segments are positive, don't worry about any of the others, just fill the whole thing with the positive color.
        if (allPositive()) {
            drawFullRect(canvas, positivePaint);
        }
        //If all the segments are default, don't worry about any of the others, just fill the whole thing with the default color.
        else if (allDefault()) {
            drawFullRect(canvas, defaultPaint);
        }
        //If there are default segments to draw, then draw them at the bottom layer.
        else if (hasDefaultSegments()) {
            drawFullRect(canvas, defaultPaint);
            drawSegments(canvas, positiveRects, positivePaint);
            drawSegments(canvas, negativeRects, negativePaint);
        }
        //No default segments are present, so fill base rect with the positive color.
        else {
            // With no default segments, every non-negative segment is positive. Filling with
            // positive and then drawing only the negative runs gives the same result with fewer
            // rects.
            drawFullRect(canvas, positivePaint);
            //This segment array only contains negatives so it can be drawn directly on top.
            drawSegments(canvas, negativeRects, negativePaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //Neither dimension has changed, so we don't need to update the radius and other variables.
        if (w == oldw && h == oldh) return;

        // Half the height makes the ends semicircular. This must be set before the rects are
        // rebuilt, since updateSegmentRects skips the rebuild while the radius is 0.
        this.cornerRadius = (float)this.getMeasuredHeight() / 2.0F;
        this.updateSegmentRects(this.positiveIndices, this.positiveRects);
        this.updateSegmentRects(this.negativeIndices, this.negativeRects);
    }

    /**
     * Sets the {@link SegmentDataProvider} providing segment data to this {@link CaterpillarView}.
     * @param dataProvider An instance of a {@link SegmentDataProvider}.
     */
    public void setDataProvider(CaterpillarView.SegmentDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        // Reads the provider right away. Later changes inside the provider are shown only when
        // setDataProvider is called again.
        this.refreshSegments();
    }

    /**
     * Sets the {@link CaterpillarView} default segment fill color.
     * @param color The color to set.
     */
    public void setDefaultColor(@ColorInt int color) {
        this.defaultPaint.setColor(color);
        this.invalidate();
    }

    /**
     * Sets the {@link CaterpillarView} negative fill color.
     * @param color The color to set.
     */
    public void setNegativeColor(@ColorInt int color) {
        this.negativePaint.setColor(color);
        this.invalidate();
    }

    /**
     * Sets the {@link CaterpillarView} positive fill color.
     * @param color The color to set.
     */
    public void setPositiveColor(@ColorInt int color) {
        this.positivePaint.setColor(color);
        this.invalidate();
    }
}
