/*
 * Draws a countdown ring: a track circle, an arc that sweeps clockwise from the top in proportion
 * to elapsed time, and the remaining whole seconds drawn from prebuilt bitmaps. startTimer stores
 * the duration and callback, then polls the main looper every 15 ms until the view has a width.
 * Once it does, it builds the digit bitmaps and starts the clock. While running, each onDraw reads
 * the wall clock, redraws and posts the next frame until elapsed reaches duration and the callback
 * runs. pauseTimer and resumeTimer stop and continue the same clock, and dispose frees the
 * bitmaps.
 */
package edu.alrizo.alrizo.ui.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred

import com.alrizo.patient.R

@StabilityInferred(parameters = 0)
class CircleTimer : View {

    private var trackColor = Color.GRAY
    private var textColor = Color.DKGRAY
    private var progressColor = Color.BLUE
    private var strokeWidth = 10F
    private var duration = 15000L
    /**
     * It starts equal to duration, so a full arc would be drawn before any start.
     */
    private var elapsed = 15000L
    private var running = false
    /**
     * Completion runs only from onDraw once frames exist, and frames are built only after
     * startTimer has set this.
     */
    private lateinit var onTimerComplete: () -> Unit
    private var startTime = 0L
    private val trackPaint = Paint()
    private val progressPaint = Paint()
    private val textPaint = TextPaint()
    private val frames = ArrayList<Bitmap>()
    private val arcRect = RectF()
    private var centerX = 0F
    private var centerY = 0F
    private var radius = 100F
    private var showDigits = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CircleTimer)
        trackColor = a.getColor(R.styleable.CircleTimer_trackColor, Color.GRAY)
        textColor = a.getColor(R.styleable.CircleTimer_textColor, Color.DKGRAY)
        progressColor = a.getColor(R.styleable.CircleTimer_progressColor, Color.BLUE)
        // The default of 10 is already in pixels.
        strokeWidth = a.getDimensionPixelOffset(R.styleable.CircleTimer_thickness, 10).toFloat()
        showDigits = a.getBoolean(R.styleable.CircleTimer_showDigits, true)
        a.recycle()
    }

    /**
     * This method will setup the paint objects
     */
    private fun setupPaints() {
        trackPaint.apply {
            color = trackColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = this@CircleTimer.strokeWidth
            isAntiAlias = true
        }

        progressPaint.apply {
            color = progressColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            // The progress stroke is 2 px wider than the track, so it covers the track fully where
            // they overlap.
            strokeWidth = this@CircleTimer.strokeWidth + 2F
            isAntiAlias = true
        }

        textPaint.apply {
            color = textColor
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }
    }

    /**
     * This method will trigger when size changes
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        if (width > 0) {
            // The radius uses only the padded width, while arcRect uses width and height, so
            // circle and arc coincide only when the padded area is square and centered.
            radius = (width - (this.paddingStart + this.paddingEnd)) / 2F
            centerX = width / 2F
            centerY = height / 2F
            arcRect.apply {
                top = this@CircleTimer.paddingTop * 1F
                left = this@CircleTimer.paddingStart * 1F
                right = (width - this@CircleTimer.paddingEnd) * 1F
                bottom = (height - this@CircleTimer.paddingBottom) * 1F
            }
        }
    }

    /**
     * This is the sweep angle in degrees; for example, 7500 ms elapsed of 15000 gives 180.
     */
    private val acrLength: Float get() = (elapsed / duration.toFloat()) * 360F

    /**
     * This method will pause the timer
     */
    fun pauseTimer() {
        // Only onDraw's clock reads and frame posting stop; the last drawn frame stays on screen.
        running = false
    }

    /**
     * This method will resume the timer
     */
    fun resumeTimer() {
        // startTime is back-dated by the already elapsed time, so updateElapsed continues from the
        // paused value instead of from zero.
        startTime = System.currentTimeMillis() - elapsed
        running = true
        invalidate()
    }

    /**
     * This method will start the timer
     */
    fun startTimer(duration: Long, onCompleteListener: () -> Unit) {
        setupPaints()
        this@CircleTimer.duration = duration
        this@CircleTimer.onTimerComplete = onCompleteListener
        scheduleStart()
    }

    /**
     * This method will schedule the start of the timer
     */
    private fun scheduleStart() {
        // startWhenReady reposts this every 15 ms until layout has given the view a width.
        Handler(Looper.getMainLooper()).postDelayed({
            startWhenReady(this)
        }, 15)
    }

    /**
     * This method will start the timer when width is greater than 0
     */
    private fun startWhenReady(view: CircleTimer) {
        if (view.width > 0) {
            // The digit bitmaps need the view's width and height, so they are built only once a
            // size exists.
            buildFrames()
            startTime = System.currentTimeMillis()
            running = true
            invalidate()
        } else {
            scheduleStart()
        }
    }

    /**
     * This method will draw the track
     */
    private fun drawTrack(canvas: Canvas) {
        canvas.drawCircle(centerX, centerY, radius, trackPaint)
    }

    /**
     * This method will recycle the bitmaps
     */
    fun dispose() {
        clearFrames()
        running = false
    }

    /**
     * This method will clear used bitmap
     */
    private fun clearFrames() {
        frames.forEach {
            it.recycle()
        }
        frames.clear()
    }

    /**
     * This method will draw the progress arc which represents the timer progress
     */
    private fun drawProgressArc(canvas: Canvas) {
        // An angle of -90 degrees is the top of the oval, and a positive sweep runs clockwise.
        canvas.drawArc(arcRect, -90F, acrLength, false, progressPaint)
    }

    /**
     * This method will draw the digit which represents the remaining seconds
     */
    private fun drawDigit(canvas: Canvas) {
        if (!showDigits) return
        // Because frames[0] holds the largest number, index k shows duration seconds minus k. With
        // 15000 ms, an elapsed time of 3200 ms gives index 3 and shows 12; beyond the last index
        // it stays on 0.
        val index = (elapsed / 1000).toInt()
        val current = if (index > frames.lastIndex) frames.lastIndex else index
        canvas.drawBitmap(frames[current], 0F, 0F, null)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn before buildFrames or after dispose, which also keeps drawDigit from
        // indexing an empty list.
        if (frames.isNotEmpty()) {
            if (running) updateElapsed()
            drawTrack(canvas)
            drawDigit(canvas)
            drawProgressArc(canvas)
            // Completion is checked after drawing, so the final frame shows a full arc;
            // completeTimer then clears running and posting stops.
            if (running) checkCompletion()
            if (running) {
                postInvalidate()
            }
        }
    }

    /**
     * This method will update the elapsed time
     */
    private fun updateElapsed() {
        elapsed = System.currentTimeMillis() - startTime
    }

    /**
     * This method will complete the timer once the duration has elapsed
     */
    private fun checkCompletion() {
        if (elapsed >= duration) {
            completeTimer()
        }
    }

    /**
     * This method will complete the timer
     */
    private fun completeTimer() {
        onTimerComplete()
        running = false
    }

    /**
     * This method will create a bitmap for each remaining second
     */
    private fun buildFrames() {
        clearFrames()

        // There is one bitmap per whole second, from duration/1000 down to 0 inclusive, so 15000
        // ms yields 16 bitmaps.
        val max = (duration / 1000)
        for (i in max.toInt() downTo 0) {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val c = Canvas(bitmap)

            // A pixel-derived value is treated as sp here, so the digit size also scales with
            // density and font scale.
            val textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, (height / 8.5F),
                resources.displayMetrics
            )
            textPaint.textSize = textSize

            val text = i.toString()
            val builder = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, (c.width))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(1f, 1f)
                .setIncludePad(false)
            val layout = builder.build()

            // The origin moves to the horizontal middle to pair with the center-aligned paint, and
            // down so that the layout is vertically centered.
            c.translate(c.width / 2F, (c.height / 2F) - (layout.height / 2F))
            layout.draw(c)
            frames.add(bitmap)
        }
    }
}
