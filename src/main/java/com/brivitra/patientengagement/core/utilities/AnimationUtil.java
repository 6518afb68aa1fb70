package com.brivitra.patientengagement.core.utilities;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brivitra.patientengagement.core.R;

/**
 * Utility class for animation helper methods
 *
 */
public final class AnimationUtil
{
    /**
     * Empty constructor for utility class.
     */
    @SuppressWarnings("EmptyMethod")
    private AnimationUtil(){ // empty constructor to prevent instantiation of utility class.
    }

    /**
     * Animates a ColorDrawable using an ObjectAnimator object
     *
     * @param currentDrawable The ColorDrawable to be animated
     * @param animator        The currently running animation, if any.
     * @param colorValue      The ending color of the animation
     * @param duration        The duration of the animation in ms
     * @return The ObjectAnimator running the animation.
     */
    public static ObjectAnimator animateDrawable(final ColorDrawable currentDrawable, final ObjectAnimator animator, final int colorValue, final long duration){
        //stop if animation already in progress
        if(animator != null){
            if(animator.isRunning()){
                animator.cancel();
            }
        }

        // Animates the drawable's Color property; the passed-in animator is only cancelled, never
        // reused, and the new one is not started.
        ObjectAnimator animatorToReturn = ObjectAnimator.ofInt(currentDrawable, "Color", colorValue);
        animatorToReturn.setDuration(duration);
        // ArgbEvaluator blends each color channel separately; interpolating the packed int
        // directly would produce wrong colors.
        animatorToReturn.setEvaluator( new ArgbEvaluator());
        return animatorToReturn;
    }

    private static void applyAnimation(final Context context, final View view, final long startTime, final Animation.AnimationListener animationListener, final int animationResourceId, final int visibilityFlag) {
        // The tag remembers the pending animation resource until the listener clears it, so a
        // different request can interrupt the current one.
        final Animation prevAnimation = view.getAnimation();
        final Integer prevAnimationResourceId = (Integer)view.getTag(R.id.wp_ViewTagAnimationRes);
        // Start unless the view is busy or already in the target state with the same animation pending
        if (((prevAnimation == null || prevAnimation.hasEnded()) &&
                view.getVisibility() != visibilityFlag) ||
                (prevAnimationResourceId != null && !prevAnimationResourceId.equals(animationResourceId))){
            // A new animation is set when the view is idle and not yet in the target state, or
            // when a different animation is pending.
            final Animation anim = AnimationUtils.loadAnimation( context, animationResourceId);
            anim.setAnimationListener(animationListener);
            // Clears the old animation before setting the new tag and animation, so its listener
            // does not clear the new tag.
            view.clearAnimation();
            view.setTag(R.id.wp_ViewTagAnimationRes, animationResourceId);
            // Start time is absolute, in animation time, so a caller can schedule several views
            // together.
            anim.setStartTime(startTime);
            view.setAnimation( anim);
        }
    }

    /**
     * Performs the fade-in animation for a passed view.
     *
     * @param context An Android Context.
     * @param view The view to animate.
     * @param startTime The start time for the animation to begin at.
     */
    public static void doFadeIn(final Context context, final View view, final long startTime) {
        // Clickable is set at once, before the animation starts, so taps work during the fade-in.
        view.setClickable(true);
        applyAnimation(context, view, startTime, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility changes at the start so the view can be seen while it fades in.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setTag(R.id.wp_ViewTagAnimationRes, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }, R.anim.wp_appear, View.VISIBLE);
    }

    /**
     * Performs the fade-out animation for a passed view.
     *
     * @param context An Android Context.
     * @param view The view to animate.
     * @param startTime The start time for the animation to begin at.
     */
    public static void doFadeOut(final Context context, final View view, final long startTime) {
        // Clickable is cleared at once, so the view ignores taps while it fades out.
        view.setClickable(false);
        applyAnimation(context, view, startTime, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only at the end, so the view stays visible for the whole
                // fade; INVISIBLE keeps its layout space.
                view.setVisibility(View.INVISIBLE);
                view.setTag(R.id.wp_ViewTagAnimationRes, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }, R.anim.wp_disappear, View.INVISIBLE);
    }

}
