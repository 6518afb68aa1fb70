/*
 * Shows a centered row of rating icons, heart drawables by default, with the first rating icons
 * drawn filled over empty ones. onSizeChanged computes the row origin and a touch rectangle.
 * Touches inside it map the x position to a rating through setRating, which clamps the value and
 * redraws. The listener hears only on finger lift, and only when the rating differs from the last
 * reported value, so a drag across icons gives one callback.
 */
package edu.alrizo.alrizo.ui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.alrizo.patient.R

import kotlin.math.ceil

@StabilityInferred(parameters = 0)
class RatingView : View, View.OnTouchListener {
    private var startX = 0
    private var startY = 0
    private var starSize: Int = 40
    private var starSpacing: Int = 10
    private var starCount: Int = 5
    private var rating: Int = 0
    private var emptyTint: Int = Color.WHITE
    private var filledTint: Int = Color.RED
    private var touchEnabled: Boolean = true
    private var insetFirstStar: Boolean = false

    private var initialRating: Int = 0
    /**
     * These defaults serve the one-argument constructor, and the attribute constructor replaces
     * them with the configured drawables.
     */
    private var emptyIcon: VectorDrawableCompat? =
        VectorDrawableCompat.create(context.resources, R.drawable.ic_heart_empty, null)
    private var filledIcon: VectorDrawableCompat? =
        VectorDrawableCompat.create(context.resources, R.drawable.ic_heart_full, null)

    private val hitRect = RectF()
    private var lastNotifiedRating = 0
    private var lastDragRating = 0

    private lateinit var onValueChanged: (Int) -> Unit

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RatingView)
        this.starSize = a.getDimensionPixelSize(R.styleable.RatingView_starSize, 40)
        this.starSpacing = a.getDimensionPixelSize(R.styleable.RatingView_starSpacing, 10)
        this.starCount = a.getInt(R.styleable.RatingView_starCount, 5)
        this.insetFirstStar = a.getBoolean(R.styleable.RatingView_firstStarInitialInset, false)
        this.emptyTint = a.getColor(R.styleable.RatingView_emptyColor, Color.WHITE)
        this.filledTint = a.getColor(R.styleable.RatingView_filledColor, Color.RED)
        this.initialRating = a.getInt(R.styleable.RatingView_initialRating, 0)
        // Seeding all three values with the initial rating keeps a lift without change from
        // reporting anything.
        this.rating = initialRating
        this.lastNotifiedRating = initialRating
        this.lastDragRating = initialRating

        val emptyIconId = a.getResourceId(R.styleable.RatingView_emptyDrawable, R.drawable.ic_heart_empty)
        val filledIconId = a.getResourceId(R.styleable.RatingView_filledDrawable, R.drawable.ic_heart_full)

        this.emptyIcon = VectorDrawableCompat.create(context.resources, emptyIconId, null)
        this.filledIcon = VectorDrawableCompat.create(context.resources, filledIconId, null)
        this.touchEnabled = a.getBoolean(R.styleable.RatingView_touchEnabled, true)

        a.recycle()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun layoutStars() {
        // For example, width 400, starSize 40, starSpacing 10 and 5 stars give a 240 px row, so
        // startX is 200 - 120 = 80 and the touch area spans 80 to 320.
        val offsetY = (height / 2) - (this.starSize / 2)
        this.startY = offsetY
        val offsetX = (width / 2) - ((starSize * starCount) + ((starCount - 1) * starSpacing)) / 2
        this.startX = offsetX
        this.hitRect.top = (this.startY * 1F)
        this.hitRect.bottom = (this.startY + (this.starSize) * 1F)
        // With insetFirstStar the touch area extends one icon to the left, where ceil of the
        // negative offset gives 0, letting a touch clear the rating.
        this.hitRect.left = (this.startX * 1F) - (if (insetFirstStar) this.starSize else 0)
        this.hitRect.right = offsetX + (((this.starSize) * this.starCount) + (this.starSpacing * (starCount - 1))) * 1F
        // A size change keeps the current rating and only resyncs the drag state to it.
        this.lastDragRating = this.rating
        // Without touchEnabled no listener is attached, so touches do not change the rating.
        if (this.touchEnabled) {
            setOnTouchListener(this)
        }
    }

    private fun isTouchOnStars(event: MotionEvent): Boolean {
        return event.x.toInt() >= hitRect.left && event.x <= hitRect.right &&
                event.y >= hitRect.top && event.y <= hitRect.bottom
    }

    private fun notifyRatingChanged() {
        val rating = rating
        // Nothing is reported without a listener, and lastNotifiedRating advances only when a
        // callback runs, so a rating set by code is reported on the next lift if it differs.
        if (::onValueChanged.isInitialized && rating != lastNotifiedRating) {
            onValueChanged(rating)
            lastNotifiedRating = rating
        }
    }

    private fun updateRatingFromTouch(event: MotionEvent) {
        // Find the star index under the touch point
        val x = event.x - startX
        // Each step of starSize + starSpacing adds one. With 40 and 10, an offset of 45 gives
        // ceil(0.9) = 1 and 55 gives 2, so the gap after an icon still counts that icon.
        val starIndex = ceil(x / (starSize + starSpacing)).toInt()

        // Update the rating only if it has changed
        if (lastDragRating != starIndex) {
            lastDragRating = starIndex
            setRating(starIndex)
        }
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        val iconSize = this.starSize
        val iconSpacing = this.starSpacing
        var offsetX = this.startX
        val offsetY = this.startY
        // Draw the empty icons following the start pos,
        // The spacing between each icon using {iconSpacing} and the size of each icon using {iconSize}
        repeat(this.starCount) {
            // A single drawable is reused for every position by moving its bounds before each
            // draw.
            this.emptyIcon?.setBounds(offsetX, offsetY, (offsetX + iconSize), (iconSize + offsetY))
            this.emptyIcon?.setTint(this.emptyTint)
            this.emptyIcon?.draw(c)
            offsetX += (iconSize + iconSpacing)
        }
        // Draw the filled icons following the start pos,
        // The spacing between each icon using {iconSpacing} and the size of each icon using {iconSize}
        offsetX = this.startX
        // Filled icons use the same step as the empty ones, so they cover the first rating
        // positions exactly.
        repeat(this.rating) {
            this.filledIcon?.setBounds(offsetX, offsetY, (offsetX + iconSize), (iconSize + offsetY))
            this.filledIcon?.setTint(this.filledTint)
            this.filledIcon?.draw(c)
            offsetX += (iconSize + iconSpacing)
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        if (width > 0) {
            layoutStars()
        }
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                event?.let {
                    if (isTouchOnStars(it)) {
                        updateRatingFromTouch(it)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // Notify the listener once the user lifts the finger
                notifyRatingChanged()
            }
        }
        // The event is always consumed, so this view keeps receiving the gesture's move and up
        // events.
        return true
    }


    fun setOnValueChangedListener(onValueChanged: (Int) -> Unit) {
        this.onValueChanged = onValueChanged
    }

    /**
     * The value is clamped to 0..starCount, so 7 with five icons becomes 5 and -1 becomes 0. The
     * drag state is also resynced, and postInvalidate allows calls off the main thread.
     */
    fun setRating(rating: Int) {
        var updatedRating = rating
        if (updatedRating > this.starCount) {
            updatedRating = this.starCount
        } else if (updatedRating < 0) {
            updatedRating = 0
        }
        this.rating = updatedRating
        this.lastDragRating = updatedRating
        postInvalidate()
    }

    fun getRating(): Int = this.rating
}
