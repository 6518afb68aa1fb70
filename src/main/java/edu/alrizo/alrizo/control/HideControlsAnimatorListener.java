/*
 * Animator listener that, once a fade-in of the video view's controls ends, schedules them to fade
 * out again after the view's standard hide delay; the other callbacks do nothing.
 */
package edu.alrizo.alrizo.control;

import android.animation.Animator;

public class HideControlsAnimatorListener implements Animator.AnimatorListener {
    public final VideoView videoView;

    public HideControlsAnimatorListener(final VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Android also calls onAnimationEnd after a cancel, so a cancelled fade-in still queues
        // the fade-out.
        this.videoView.hideControlsDelayed(VideoView.CONTROLS_HIDE_DELAY_MS);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        // Note: Will never be called
    }
}
