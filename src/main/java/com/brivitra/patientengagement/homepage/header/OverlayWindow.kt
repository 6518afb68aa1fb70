/*
 * Stacks a content container over a full-size overlay, either a solid colour view or a blurred
 * capture of another view, and animates the pair in and out. Overlays are inserted at child index
 * 0 so they draw beneath the content. fadeIn fades the overlay and content in while sliding the
 * content down into place. slideOut slides the content up, then removes every child except the
 * overlay, fades the overlay and finally drops it, recycling blur bitmaps. A shared animating flag
 * makes a second transition call return early until the running one's listener clears it; the
 * content container must be set before either animation runs.
 */
package com.brivitra.patientengagement.homepage.header

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationSet
import android.view.animation.Transformation
import android.widget.FrameLayout

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil

class OverlayWindow : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * Holds the most recently added overlay; the fade, recycle and removal steps act only on this
     * view.
     */
    private var overlayView: View? = null

    private var contentView: ViewGroup? = null
    /**
     * Set true when a transition begins and cleared by the immediate path or by the nested
     * listeners when it finishes.
     */
    @JvmField
    var animating = false
    /**
     * Used by fadeIn's slide as the extra distance above the content; it starts at 0.
     */
    private var topOffset = 0

    /**
     * The slide code casts this container's layout params to this FrameLayout's LayoutParams, so
     * params must be of that type.
     */
    fun setContentContainer(contentContainer: ViewGroup?, params: LayoutParams?) {
        contentView = contentContainer
        addView(contentContainer, params)
    }

    fun addColorOverlay(clickListener: OnClickListener?, color: Int) {
        val colorOverlay = View(context)
        colorOverlay.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )

        colorOverlay.setBackgroundColor(color)
        // Hidden from accessibility services so screen readers skip the backdrop.
        colorOverlay.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        overlayView = colorOverlay
        addView(colorOverlay, 0)

        if (clickListener != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(overlayView!!, clickListener)
        }
    }

    fun addBlurOverlay(underlyingView: View?, clickListener: OnClickListener?) {
        overlayView = BlurOverlayView(context)
        addView(overlayView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        (overlayView as? BlurOverlayView)?.captureAndBlur(
            underlyingView, 15f, Color.argb(150, 200, 200, 200)  // Semi-transparent light gray tint
        )

        // With TalkBack on, the blur overlay gets no click listener.
        if (!AccessibilityUtil.isTalkBackEnabled(context) && clickListener != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(overlayView!!, clickListener)
        }
    }

    fun slideOut(
        duration: Int,
        animationListener: AnimationListener?,
        fadeOutDuration: Int
    ) {
        // A call made while another transition runs returns without touching the caller's
        // listener.
        if (animating) {
            return
        }

        animating = true
        // The reduce-animations setting forces the immediate path; for example, duration 300 with
        // it enabled becomes 0.
        val actualDuration = if (duration > 0 && AccessibilityUtil.isReduceAnimationsEnabled(context)) {
            0
        } else {
            duration
        }

        // Without an animation, tear everything down right away
        if (actualDuration == 0) {
            removeAllViews()

            // Callers still get both start and end callbacks, with a null Animation.
            animationListener?.onAnimationStart(null)
            animationListener?.onAnimationEnd(null)

            overlayView?.let {
                if (it is BlurOverlayView) {
                    it.recycleBitmaps()
                }
                removeView(it)
            }

            overlayView = null
            animating = false
            return
        }
        // This cast needs contentView and layout params of this FrameLayout's type; a null
        // container throws here.
        val params = contentView?.layoutParams as LayoutParams
        // For example, a topMargin of 20 and a height of 400 give -420, so at t=1 the content sits
        // fully above the top edge.
        val maxTranslation = -(params.topMargin + (contentView?.height ?: 0))

        val slideAnimation: Animation = object : Animation() {
            override fun applyTransformation(t: Float, transformation: Transformation) {
                val layoutParams = contentView?.layoutParams as LayoutParams
                // The slide rewrites the top margin on every frame, which relayouts the content
                // instead of applying a transform.
                layoutParams.topMargin = (maxTranslation * t).toInt()
                contentView?.layoutParams = layoutParams
            }
        }

        slideAnimation.duration = actualDuration.toLong()
        // The end of this slide hands off to OverlayFadeListener, whose fade then ends in
        // BlurRemovalListener.
        slideAnimation.setAnimationListener(OverlayFadeListener(animationListener, this, fadeOutDuration))
        contentView?.startAnimation(slideAnimation)
    }

    class OverlayFadeListener(
        private val animationListener: AnimationListener?,
        private val window: OverlayWindow,
        private val fadeOutDuration: Int
    ) : AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            animationListener?.onAnimationStart(null)
        }

        override fun onAnimationEnd(animation: Animation) {
            // The end callback detaches every child except the overlay, which stays attached for
            // its fade.
            for (i in window.childCount - 1 downTo 0) {
                if (window.getChildAt(i) !== window.overlayView) {
                    window.removeViewAt(i)
                }
            }
            // The caller's end callback fires once the content is gone but before the overlay fade
            // starts.
            animationListener?.onAnimationEnd(null)

            // If there is no overlay, animating is reset here without a fade.
            if (window.overlayView != null) {
                val anim = ObjectAnimator.ofFloat(window.overlayView, View.ALPHA, 1f, 0f)
                anim.duration = fadeOutDuration.toLong()

                anim.addListener(BlurRemovalListener(window))
                anim.start()
            } else {
                window.animating = false
            }
        }

        override fun onAnimationRepeat(animation: Animation) {
        }

        class BlurRemovalListener(private val window: OverlayWindow) :
            AnimatorListenerAdapter() {
            /**
             * This is the last step of slideOut: the overlay is recycled if blurred, then detached
             * and forgotten, and only then is the flag cleared.
             */
            override fun onAnimationEnd(animation: Animator) {
                window.overlayView?.let {
                    if (it is BlurOverlayView) {
                        it.recycleBitmaps()
                    }
                    window.removeView(it)
                }
                window.overlayView = null
                window.animating = false
            }
        }
    }

    fun fadeIn(duration: Int, animationListener: AnimationListener?, blurPresent: Boolean) {
        if (animating) {
            return
        }

        animating = true
        val actualDuration = if (duration > 0 && AccessibilityUtil.isReduceAnimationsEnabled(context)) {
            0
        } else {
            duration
        }

        val anim = ObjectAnimator.ofFloat(overlayView, ALPHA, 0f, 1f)
        // With blurPresent false the overlay jumps straight to full opacity.
        anim.duration = if (blurPresent) duration.toLong() else 0

        anim.start()

        val fadeAnimation: Animation = AlphaAnimation(0f, 1f)
        fadeAnimation.duration = actualDuration.toLong()

        val slideAnimation: Animation = object : Animation() {
            override fun applyTransformation(t: Float, transformation: Transformation) {
                // This is recomputed every frame from the current height; with topOffset 0 and a
                // height of 400, t=0.25 gives a margin of -300 and t=1 gives 0.
                val maxTranslation = -(topOffset + (contentView?.height ?: 0))

                val layoutParams = contentView?.layoutParams as LayoutParams
                layoutParams.topMargin = (maxTranslation * (1 - t)).toInt()
                contentView?.layoutParams = layoutParams
            }
        }
        slideAnimation.duration = actualDuration.toLong()

        // Passing true makes the fade and the slide share one interpolator, and both run for
        // actualDuration.
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(fadeAnimation)
        animationSet.addAnimation(slideAnimation)
        animationSet.setAnimationListener(AnimationStateListener(animationListener, this))
        contentView?.startAnimation(animationSet)
    }

    internal class AnimationStateListener(
        private val mAnimationListener: AnimationListener?,
        private val mWindow: OverlayWindow
    ) : AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            mAnimationListener?.onAnimationStart(null)
        }

        override fun onAnimationEnd(animation: Animation) {
            // The flag is cleared before the caller is notified, so a slideOut started from that
            // callback is not ignored.
            mWindow.animating = false
            mAnimationListener?.onAnimationEnd(null)
        }

        override fun onAnimationRepeat(animation: Animation) {
            // ignore
        }
    }
}
