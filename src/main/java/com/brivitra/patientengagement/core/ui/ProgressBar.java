package com.brivitra.patientengagement.core.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.core.R;

public class ProgressBar extends FrameLayout {
    /**
     * The background and progress colours share one default, so a full bar looks uniform until a
     * colour setter is called.
     */
    private int _backgroundColor = Color.rgb(0, 128, 255);

    private View _background;
    private View _progress;

    private ViewWeightAnimationWrapper _wrapper;
    private int _progressColor = Color.rgb(0, 128, 255);
    private int _emptyColor = Color.rgb(196, 196, 196);
    private float _completionPercentage;

    public ProgressBar(Context context) {
        this(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.wp_progress_bar_layout, this);
        _progress = findViewById(R.id.wp_progress_bar_progress_view);
        View _filler = findViewById(R.id.wp_progress_bar_filler_view);
        _wrapper = new ViewWeightAnimationWrapper(_progress, _filler);

        _background = findViewById(R.id.wp_progress_bar_background_view);
        _background.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.wp_progress_bar, null).mutate());
        _progress.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.wp_progress_bar, null).mutate());
        _completionPercentage = 0f;
    }

    /**
     * Called when the UI needs to be changed to the new color scheme.
     * There should be a _backgroundColor, _progressColor, and possibly _emptyColor set
     * before this is called.
     */
    private void refreshColorScheme(){
        // This cast assumes wp_progress_bar inflates to a GradientDrawable; both views get
        // separate drawables, so colouring one does not change the other.
        GradientDrawable progressBackground = (GradientDrawable) _progress.getBackground();
        GradientDrawable background = (GradientDrawable) _background.getBackground();

        progressBackground.setColor(_progressColor);

        // An exactly-zero completion switches to the half-transparent empty colour; any positive
        // value uses the opaque background colour.
        if (_completionPercentage == 0) {
            background.setColor(_emptyColor);
            background.setAlpha(128);

        } else {
            background.setColor(_backgroundColor);
            background.setAlpha(255);
        }
    }

    /**
     * Shows the result of _completionPercentage in the UI, animating it if necessary. After this call is made
     * the progress bar should show the correct colors and have the correct size.
     */
    public void animateBar() {
        AnimatorSet animatorSet = new AnimatorSet();

        // The animator calls the wrapper's setWeight by reflection through the name "weight",
        // which is why setWeight is kept from shrinking. It starts from the current layout weight,
        // so repeated calls continue from where the bar is.
        ObjectAnimator animation = ObjectAnimator
                .ofFloat(_wrapper, "weight", _wrapper.getWeight(), _completionPercentage);

        // Completion to 1 runs faster, at 300ms, than partial updates at 500ms.
        if(_completionPercentage == 1){
            //This changes the speed that the progress bar will be completed at.
            animation.setDuration(300);

            animatorSet.play(animation);
            animatorSet.start();
            Log.e("AnimationStarted", String.valueOf(_completionPercentage));
        } else {
            //This changes the speed that the progress bar will be completed at.
            animation.setDuration(500);

            animation.start();
            Log.e("AnimationStarted", String.valueOf(_completionPercentage));
        }
        // Colours change at once, before the animation ends, so the empty colour disappears as
        // soon as progress goes above zero.
        refreshColorScheme();
    }

    /**
     * Sets the background color of the bar, which is the background behind the progress bar showing how much progress
     * has been made.
     * @param color the color that the background should be.
     */
    public void setBackgroundBarColor(int color) {
        _backgroundColor = color;
        refreshColorScheme();
    }

    /**
     * Sets the color of the completion bar, which is the view that moves horizontally to show how much progress has
     * been made.
     * @param color the color that the progress bar should be.
     */
    public void setCompletionBarColor(int color) {
        _progressColor = color;
        refreshColorScheme();
    }

    /**
     * Sets the fraction that the bar is completed to between 0 and 1, inclusive.
     * Values larger than 1 will cause the bar to become completely full
     * negative or NaN values will cause the progress-bar to become empty.
     * @param percent the completion that this progress bar should display
     */
    public void setCompletionPercentage(float percent){

        // NaN fails every comparison, so it is checked explicitly; otherwise it would pass through
        // both range tests unchanged.
        if(Double.isNaN(percent) || percent < 0){
            _completionPercentage = 0;
        } else if(percent > 1) {
            _completionPercentage = 1;
        } else {
            _completionPercentage = percent;
        }
        animateBar();
    }

    /**
     * Sets the color that the empty progress bar should be set to. This applies only when _completionPercentage == 0.
     * The _emptyColor is not overridden by _backgroundColor
     *
     * @param color the color that the bar should be when no progress has yet been made
     */
    public void setEmptyBarColor(int color){
        _emptyColor = color;
        refreshColorScheme();
    }

    public class ViewWeightAnimationWrapper {

        private View _bar;
        private View _filler;

        public ViewWeightAnimationWrapper(View bar, View filler) {
            // The bar and the filler must be siblings in a LinearLayout, because the fill is shown
            // by splitting weight between them.
            if (!(bar.getLayoutParams() instanceof LinearLayout.LayoutParams) || !(filler.getLayoutParams() instanceof LinearLayout.LayoutParams))
                throw new IllegalArgumentException("The view should have LinearLayout as a parent");

            _bar = bar;
            _filler = filler;
        }

        public float getWeight() {
            return ((LinearLayout.LayoutParams) _bar.getLayoutParams()).weight;
        }

        /**
         * Sets the fraction that the bar is filled in, between 0.0 and 1.0, inclusive
         *
         * @param weight the fraction that the filled bar should be illustrated
         */
        @Keep
        public void setWeight(float weight) {
            LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) _bar.getLayoutParams();
            LinearLayout.LayoutParams fillerParams = (LinearLayout.LayoutParams) _filler.getLayoutParams();

            // An unchanged weight returns early, which avoids a layout pass on repeated animation
            // frames.
            if (barParams.weight == weight) return;

            barParams.weight = weight;
            // The weights always add up to 1, so with a weight of 0.3 the bar takes 30% of the
            // width and the filler 70%.
            fillerParams.weight = 1 - weight;
            _bar.getParent().requestLayout();
        }
    }
}
