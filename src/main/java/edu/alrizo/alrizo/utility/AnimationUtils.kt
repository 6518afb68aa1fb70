/*
 * Runs simple view animations: fade in, fade out and a vertical collapse. Each method builds an
 * Android view Animation and starts it on the view right away. The fade methods call an optional
 * onEnd callback when the animation finishes. The fade-out method also hides the view once it has
 * faded.
 */
package edu.alrizo.alrizo.utility

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

object AnimationUtils {

    /* Default fade transition duration */
    const val defaultDuration = 300L

    fun dissolveAnimationIn(view: View, alpha: Float = 0.0f, duration: Long = defaultDuration, onEnd: (() -> Unit)? = null) {
        // The view is made visible before the animation starts, or a GONE or INVISIBLE view would
        // fade in unseen. It starts from alpha, which defaults to fully transparent.
        view.visibility = View.VISIBLE

        val anim = AlphaAnimation(alpha, 1.0f).apply {
            setDuration(duration)
            // fillBefore and fillAfter hold the start and end alpha outside the run, so the view
            // stays opaque afterwards instead of snapping back.
            fillBefore = true
            fillAfter = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    onEnd?.invoke()
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
        }

        view.startAnimation(anim)
    }

    fun dissolveAnimationOut(view: View, duration: Long = defaultDuration, onEnd: (() -> Unit)? = null) {
        val anim = AlphaAnimation(1.0f, 0.0f).apply {
            setDuration(duration)
            fillBefore = true
            fillAfter = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    onEnd?.invoke()
                    // INVISIBLE is set only after onEnd runs. The view keeps its layout space, and
                    // fillAfter has already left it fully transparent.
                    view.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
        }

        view.startAnimation(anim)
    }

    fun squashOutAnimation(view: View) {
        // X stays at 1 while Y goes from 1 to 0, with the pivot at the view's top edge (pivotY 0),
        // so the view collapses upward. fillAfter keeps it collapsed, but its visibility is never
        // changed.
        val scale = ScaleAnimation(1f, 1f, 1f, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f).apply {
            duration = defaultDuration
            fillAfter = true
            fillBefore = true
        }
        view.startAnimation(scale)
    }
}
