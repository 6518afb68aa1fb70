/*
 * Slides a LinearLayout vertically between two positions: expanded at translationY 0, and
 * collapsed at height minus peekHeight, where only peekHeight pixels of its top stay in its
 * bounds. Touches go through handleTouch. A press inside the header band records the drag start,
 * and moves shift the view through drag. On release the view snaps to a position, or toggles if
 * there was no drag. collapse and expand animate translationY. When an animation ends, it updates
 * fullyExpanded and reports the new state to the transition callback.
 */
package edu.alrizo.alrizo.ui.custom

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.alrizo.patient.R
import edu.alrizo.alrizo.extension.px

/**
 * <p>
 * SlideView is a custom UI element that can be slid up and down between an expanded and a collapsed position.
 *
 * headerHeight:Int - height of the top area from which the view can be dragged.
 *
 * peekHeight:Int - number of pixels of the sliding view shown in its collapsed position.
 * <p>
 * locked:Boolean - does not allow the sliding view to be dragged
 */
@Suppress("DEPRECATION")
class SlideView: LinearLayout {
    /**
     * Set on any ACTION_MOVE and cleared on ACTION_UP. It decides whether a release snaps by
     * position or toggles.
     */
    var isDragging: Boolean = false
    /**
     * Receives true after expand ends and false after collapse ends.
     */
    var transitionCompleteCallback: ((Boolean) -> Unit)? = null
    /**
     * Finger raw Y captured on ACTION_DOWN, together with the translation below. drag offsets the
     * translation by how far the finger has moved since then.
     */
    var dragStartRawY: Float = 0f
    var dragStartTranslationY: Float = 0f
    var animationDuration: Long = 100L
    var headerHeight: Int = 40.px
    var peekHeight: Int = 40.px
    var locked: Boolean = false

    /**
     * Changes only when an expand or collapse animation ends, so it keeps the last settled state
     * during a drag or an animation.
     */
    private var fullyExpanded: Boolean = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SlideView)
        animationDuration = array.getInt(R.styleable.SlideView_slideAnimationDuration, 100).toLong()
        headerHeight = array.getDimensionPixelOffset(R.styleable.SlideView_slideHeaderHeight, 40.px)
        peekHeight = array.getDimensionPixelOffset(R.styleable.SlideView_slideCollapsedHeight, 40.px)
        // slideCollapsedHeight supplies peekHeight. slideFullyExpanded sets the starting state
        // that onSizeChanged checks.
        fullyExpanded = array.getBoolean(R.styleable.SlideView_slideFullyExpanded, false)
        locked = array.getBoolean(R.styleable.SlideView_slideDragLocked, false)
        array.recycle()
    }

    fun clearOnTransitionComplete() {
        transitionCompleteCallback = null
    }

    fun collapse() {
        val collapseAnimator = ValueAnimator()
        // Animates from the current offset to height minus peekHeight. For example, height 500 and
        // peekHeight 40 end at 460, leaving 40px showing.
        collapseAnimator.setFloatValues(this.translationY, (this.height - peekHeight) * 1f )
        collapseAnimator.duration = animationDuration
        collapseAnimator.addUpdateListener { animator -> collapseAnimationUpdate(this, animator) }
        collapseAnimator.addListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                fullyExpanded = false
                collapseAnimator.removeAllUpdateListeners()
                transitionCompleteCallback?.invoke(false)
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        collapseAnimator.start()
    }

    fun expand() {
       val expanseAnimator = ValueAnimator()
       // Animates from wherever the view sits back to 0, its fully shown position.
       expanseAnimator.setFloatValues((translationY), 0f)
       expanseAnimator.duration = animationDuration
       expanseAnimator.addUpdateListener { animator -> expandAnimationUpdate(this, animator) }
       expanseAnimator.addListener(object: Animator.AnimatorListener {
           override fun onAnimationRepeat(animation: Animator) {}
           override fun onAnimationEnd(animation: Animator) {
                fullyExpanded = true
                expanseAnimator.removeAllUpdateListeners()
               transitionCompleteCallback?.invoke(true)
           }
           override fun onAnimationCancel(animation: Animator) {}
           override fun onAnimationStart(animation: Animator) {}
       })
       expanseAnimator.start()
    }

    fun drag(event: MotionEvent) {
        // Moving the finger up makes delta positive and lifts the view. For example, a start raw Y
        // of 600, now 550, with a start translation of 460 gives 410.
        val delta = dragStartRawY - event.rawY
        translationY = dragStartTranslationY - delta
        // Clamps to the range 0 to height minus peekHeight, so a drag can't lift the view past
        // expanded or push it past collapsed.
        if(translationY < 0)
            translationY = 0f
        if(translationY > this.height - peekHeight)
            translationY = (this.height - peekHeight) * 1f
    }

    fun isFullyExpanded(): Boolean {
        return fullyExpanded
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if(w > 0) {
            performClick()
            if (!fullyExpanded) // NOTE: an expanded view stays expanded when its size changes
                // Snaps to the collapsed offset for the new height.
                translationY = (this.height - peekHeight) * 1f
            // The touch listener is attached only once the view has a width. Each later size
            // change replaces it.
            this.setOnTouchListener { view, event -> handleTouch(this, view, event) }
        }
    }

    fun setLock(locked: Boolean) {
        this.locked = locked
    }

    fun setOnTransitionComplete(complete: (Boolean) -> Unit) {
        transitionCompleteCallback = complete
    }

    companion object {
        fun collapseAnimationUpdate(view: SlideView, animator: ValueAnimator) {
            view.translationY = animator.animatedValue as Float
        }

        fun expandAnimationUpdate(view: SlideView, animator: ValueAnimator) {
            view.translationY = animator.animatedValue as Float
        }

        fun handleTouch(view: SlideView, v: View, event: MotionEvent): Boolean {
            // A locked view leaves every event unconsumed, so touches never move it.
            if (view.locked)
                return false
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // event.y is relative to the view, so only presses within headerHeight of its
                    // top record a drag start.
                    if(event.y > view.headerHeight)
                        return false
                    view.dragStartRawY = event.rawY
                    view.dragStartTranslationY = view.translationY
                }
                MotionEvent.ACTION_MOVE -> {
                    // Any move at all marks the gesture as a drag, so the release snaps by
                    // position instead of toggling.
                    view.isDragging = true
                    view.drag(event)
                }
                MotionEvent.ACTION_UP -> {
                    if(view.isDragging) {
                        // Compares the header's middle with the view's middle. For example, with
                        // height 500 and header 40, a translation of 240 gives 260 > 250 and
                        // collapses, while 220 gives 240 and expands.
                        if ((view.translationY + (view.headerHeight / 2)) > (view.height / 2))
                            view.collapse()
                        else
                            view.expand()
                    } else {
                        // A tap with no movement toggles from the last settled state.
                        if(view.fullyExpanded)
                            view.collapse()
                        else
                            view.expand()
                    }
                    view.isDragging = false
                }
            }
            // Any action not refused above counts as consumed.
            return true
        }
    }
}
