package edu.alrizo.alrizo.control;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.model.patient.ResultSummary;
import edu.alrizo.alrizo.model.patient.ResultValue;
import edu.alrizo.alrizo.utility.Screen;

public interface LabValueDataVisualizer {

    /**
     * Calculates the normalized value given its range
     * @param value value to normalize in the range passed in
     * @param rangeLow low range
     * @param rangeHigh high range
     * @return a value between 0 and 1
     */
    static double calculateNormalizedValue(float value, double rangeLow, double rangeHigh) {

        //The value is below the low range
        if (value < rangeLow) {
            return 0;
        }

        //The value is above the high range
        if (value > rangeHigh) {
            return 1;
        }

        //Size of the range regardless of order; an empty range yields 0
        double range;
        // The width is made positive whatever the order of the bounds, but the subtraction below
        // still uses rangeLow as the origin.
        if (rangeHigh > rangeLow) {
            range = rangeHigh - rangeLow;
        }
        else {
            range = rangeLow - rangeHigh;
        }
        if (range == 0) {
            // A zero-width range would divide by zero; 0 is returned instead, which pins the value
            // to the left end.
            return 0;
        }

        // Example: value 7 in the range 4 to 10 gives (7 - 4) / 6 = 0.5.
        return (value - rangeLow) / range;
    }


    /**
     * Computes the indicator position but centering it on the new position
     * @param context the context to use
     * @param startScreenPosition the position where the view starts on the screen
     * @param view the slider view
     * @param value the value to indicate
     * @param rangeLow the lowest value
     * @param rangeHigh the highest value
     * @return the position on the slider
     */
    static int computeIndicatorPosition(@NonNull Context context, int startScreenPosition, View view, float value, float rangeLow, float rangeHigh) {

        //Create the inner and outer ranges
        //This factor is needed to combine the two images properly since the inner image doesn't clamp to the view bounds
        //this is based on the two images having equal size
        double rangeDif = rangeHigh - rangeLow;
        // The range is widened by 0.75 of its width on each side, so the reference range fills the
        // middle 1 / 2.5 = 40% of the track. Example: 4 to 10 becomes -0.5 to 14.5.
        double outerRangeFactor = 0.25;
        double startFactor = outerRangeFactor * 3;
        double newRangeDif = rangeDif * startFactor;

        double newRangeLow = rangeLow - newRangeDif;
        double newRangeHigh = rangeHigh + newRangeDif;

        //Set the normalized value for the indicator
        double indicatorStartPosition = LabValueDataVisualizer.calculateNormalizedValue(value, newRangeLow, newRangeHigh);

        // Margins are doubled to count both sides, and the start offset is included as well, so a
        // view moved right has a narrower track.
        int screenWidth = Screen.getWidth(context) - LabValueDataVisualizer.getTotalMarginsInPixels(context, startScreenPosition);
        // Truncates toward zero, e.g. 0.5 of a 600 pixel width gives 300.
        int rawPositionX = (int)(indicatorStartPosition * screenWidth);

        return getAdjustedPosition(context, screenWidth, rawPositionX);

    }


    /**
     * Adjusts the raw indicator position for the indicator size, keeping it within the available width
     * @param context the context to use
     * @param screenWidth the available width
     * @param rawPositionX the unadjusted position
     * @return the adjusted position
     */
    static int getAdjustedPosition(@NonNull Context context, int screenWidth, int rawPositionX) {

        //Adjust the position based on the marker size
        int maxWidth = screenWidth - getIndicatorSize(context);
        // Shifted left by half the indicator size so the indicator is centred on the value, then
        // clamped to 0 to maxWidth. Example: size 40, width 600, raw 300
        // gives 280; raw 580 gives 560.
        int adjustedPositionX = (int)(rawPositionX - (getIndicatorSize(context) * 0.5));
        return maxWidth < adjustedPositionX ? maxWidth : adjustedPositionX <= 0 ? 0 : adjustedPositionX;

    }


    /**
     * Computes the total size of the indicator
     * @param context the context to use
     * @return the indicator size
     */
    static int getIndicatorSize(@NonNull Context context) {

        int viewSize = (int)context.getResources().getDimension(R.dimen.cell_patient_order_list_slider_indicator_size);
        int margins = (int)context.getResources().getDimension(R.dimen.cell_patient_order_list_slider_indicator_margin);
        // The margin is counted on both sides, e.g. size 24 with margin 4 gives 32.
        return viewSize + (margins * 2);

    }


    /**
     * Returns the total margins for the view.
     * @param context the context to use
     * @param startScreenPosition the starting screen position in the event that the view is moved to the middle of the screen
     * @return a single value for the total in pixels
     */
    static int getTotalMarginsInPixels(@NonNull Context context, int startScreenPosition) {

        //Check that the start position is valid
        startScreenPosition = startScreenPosition < 0 ? 0 : startScreenPosition;

        //Calculate the value to return, counting both sides
        return ((int)(context.getResources().getDimension(R.dimen.standard_start_margin) +
                context.getResources().getDimension(R.dimen.standard_start_padding)) +
                (int)context.getResources().getDimension(R.dimen.cell_patient_order_list_slider_margin) +
                startScreenPosition) * 2;

    }


    /**
     * Holds margin and start position information for a data view
     */
    class LabValueDataVisualizerInfo {

        public Rect marginInfo;
        /**
         * -1 means the start position has not been set.
         */
        public int startScreenPosition = -1;

        public LabValueDataVisualizerInfo() {

        }

        /**
         * Constructor that intitializes all of the information regarding the data item passed in
         * @param marginInfo the margin values
         */
        public LabValueDataVisualizerInfo(Rect marginInfo) {

            this.marginInfo = marginInfo;
        }


        /**
         * Constructor that intitializes all of the information regarding the data item passed in
         * @param startScreenPosition the position of the view after it established its space on the screen
         */
        public LabValueDataVisualizerInfo(int startScreenPosition) {

            // setMarginInfo resets startScreenPosition to the empty Rect's left, so the given
            // position must be set afterwards or it would be lost.
            this.setMarginInfo(new Rect());
            this.setStartScreenPosition(startScreenPosition);
        }


        /**
         * Gets the margin info
         * @return the rect holding the margin information
         */
        public Rect getMarginInfo() {

            return marginInfo;
        }


        /**
         * Gets the position where this view starts on the screen
         * @return the position where this view starts on the screen
         */
        public int getStartScreenPosition() {
            return startScreenPosition;
        }


        /**
         * Sets the margin info
         * @param marginInfo the values to set
         */
        public void setMarginInfo(Rect marginInfo) {
            this.marginInfo = marginInfo;
            // Setting the margins also overwrites the start position with their left edge, or -1
            // when they are null.
            this.startScreenPosition = marginInfo != null ? marginInfo.left : -1;
        }


        /**
         * Sets the position where this view starts on the screen
         * @param startScreenPosition the position where this view starts on the screen
         */
        public void setStartScreenPosition(int startScreenPosition) {
            this.startScreenPosition = startScreenPosition;
        }
    }


    /**
     * Handles mapping the data views
     */
    class LabValueDataViewHolder extends RecyclerView.ViewHolder {

        public final View beforeExtraSpace;
        public final View afterExtraSpace;
        public final TextView labText;
        public final ConstraintLayout highLowLayout;
        public final ConstraintLayout sliderLayout;
        public final TextView rangeText;
        public final ConstraintLayout innerSliderLayout;
        public final TextView rangeLowText;
        public final TextView rangeHighText;
        public final ImageView sliderIndicator;
        public final ImageView innerSlider;
        public final FrameLayout stackedSliderLayout;


        /**
         * Constructs a new LabValueDataViewHolder
         * @param itemView the view
         */
        public LabValueDataViewHolder(View itemView) {
            super(itemView);

            this.beforeExtraSpace = itemView.findViewById(R.id.cell_patient_order_data_before_space);
            this.afterExtraSpace = itemView.findViewById(R.id.cell_patient_order_data_after_space);

            this.labText = itemView.findViewById(R.id.cell_patient_order_data_text_view);
            this.highLowLayout = itemView.findViewById(R.id.cell_patient_order_range_layout);

            this.sliderLayout = itemView.findViewById(R.id.cell_patient_order_range_slider_layout);
            this.rangeText = itemView.findViewById(R.id.cell_patient_order_range_text_view);
            this.innerSliderLayout = itemView.findViewById(R.id.cell_patient_order_center_slider_layout);
            this.rangeLowText = itemView.findViewById(R.id.cell_patient_order_lab_result_low);
            this.rangeHighText = itemView.findViewById(R.id.cell_patient_order_lab_result_high);
            this.sliderIndicator = itemView.findViewById(R.id.cell_patient_order_value_indicator);
            this.innerSlider = itemView.findViewById(R.id.cell_patient_order_shaded_slider_image);
            this.stackedSliderLayout = itemView.findViewById(R.id.cell_patient_order_slider_frame_layout);
        }


        /**
         * Gets the space to consume after the lab text and before the slider
         * @return the space for usage
         */
        public View getAfterExtraSpace() {
            return afterExtraSpace;
        }


        /**
         * Gets the space to consume before the lab text and after the range icon
         * @return the space for usage
         */
        public View getBeforeExtraSpace() {
            return beforeExtraSpace;
        }


        /**
         * Gets the high low layout
         * @return the high low drawables layout
         */
        public ConstraintLayout getHighLowLayout() {
            return highLowLayout;
        }


        /**
         * Returns the inner slider image
         * @return the inner slider image
         */
        public ImageView getInnerSlider() {
            return innerSlider;
        }


        /**
         * Gets the inner slider layout
         * @return the inner slider layout
         */
        public ConstraintLayout getInnerSliderLayout() {
            return innerSliderLayout;
        }


        /**
         * Gets the laboratory result text
         * @return the lab results text
         */
        public TextView getLabText() {
            return labText;
        }


        /**
         * Gets the high range text
         * @return the high range text
         */
        public TextView getRangeHighText() {
            return rangeHighText;
        }


        /**
         * Gets the low range text
         * @return the low range text
         */
        public TextView getRangeLowText() {
            return rangeLowText;
        }


        /**
         * Gets the range text
         * @return the range text
         */
        public TextView getRangeText() {
            return rangeText;
        }


        /**
         * Gets the slider indicator
         * @return the slider indicator image
         */
        public ImageView getSliderIndicator() {
            return sliderIndicator;
        }


        /**
         * Gets the slider layout
         * @return the slider layout
         */
        public ConstraintLayout getSliderLayout() {
            return sliderLayout;
        }


        /**
         * Gets the stacked slider layout
         * @return the stacked slider view
         */
        public FrameLayout getStackedSliderLayout() {
            return stackedSliderLayout;
        }

    }


    /**
     * Sets the range text
     * @param context the context to use
     * @param holder the view info
     * @param resultValue the result value
     */
    static void setRangeText(Context context, LabValueDataViewHolder holder, ResultValue resultValue) {

        //Add the arrows for the range and the text
        switch (resultValue.getOutOfRangeText()) {

            case "HIGH":
                holder.getRangeText().setText(context.getResources().getString(R.string.fragment_patient_result_range_high));
                //Set the icon
                holder.getRangeText().setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context,
                        R.drawable.alrizo_patient_icon_arrow_high), null, null, null);
                break;

            case "LOW":
                holder.getRangeText().setText(context.getResources().getString(R.string.fragment_patient_result_range_low));
                //Set the icon
                holder.getRangeText().setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context,
                        R.drawable.alrizo_universal_patient_icon_down_arrow), null, null, null);
                break;

            default:
                holder.getRangeText().setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                holder.getRangeText().setText(context.getResources().getString(R.string.fragment_patient_result_range_out));
                break;

        }
    }


    /**
     * Sets the resulting slider with the indicator for the summary view and the order
     * @param context the context to use
     * @param holder the lab data view holder
     * @param resultSummary the summary of results
     * @param resultValue the individual result value
     * @param startScreenPosition the current screen position of the start of the view (left side). This is useful if moving or animating the view to a position
     *                            on the screen that is not the default 0.
     */
    static void setSliderWithIndicator(@NonNull Context context, LabValueDataViewHolder holder, ResultSummary resultSummary,
                                       ResultValue resultValue, int startScreenPosition) {

        //Set the tint
        int sliderTint = resultValue.isOutOfRange() ?
                context.getResources().getColor(R.color.colorRedAccent) :
                context.getResources().getColor(R.color.colorPrimary);

        // Red accent marks an out-of-range value; values in range use the primary color.
        holder.getSliderIndicator().setColorFilter(sliderTint);

        //Set up the margins and positioning
        FrameLayout.MarginLayoutParams marginLayoutParams = new FrameLayout.MarginLayoutParams(holder.getSliderIndicator().getLayoutParams());
        // The view argument is passed through but computeIndicatorPosition does not use it; the
        // width comes from the screen width minus margins.
        int computedIndicatorValue = LabValueDataVisualizer.computeIndicatorPosition(context, startScreenPosition,
                holder.getStackedSliderLayout(), resultValue.getNumericValue(), resultSummary.getRangeLow(), resultSummary.getRangeHigh());

        int indicatorMargin = (int)context.getResources().getDimension(R.dimen.cell_patient_order_list_slider_indicator_margin);
        // The computed position is applied as the start margin, with the indicator margin above
        // and below.
        marginLayoutParams.setMargins(computedIndicatorValue, indicatorMargin, 0, indicatorMargin);

        //Set the layout changes
        holder.getSliderIndicator().setLayoutParams(new FrameLayout.LayoutParams(marginLayoutParams));

    }

}
