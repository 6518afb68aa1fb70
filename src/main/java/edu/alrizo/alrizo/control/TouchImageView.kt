package edu.alrizo.alrizo.control

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image the user zooms with two fingers (between its fitted size and four times that) and
 * moves with one while zoomed, as the radiology image viewer shows its images.
 */
class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private val zoomMatrix = Matrix()
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val newScale = (scale * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE)
            val factor = newScale / scale
            scale = newScale
            zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && scale > MIN_SCALE) {
                zoomMatrix.postTranslate(event.x - lastX, event.y - lastY)
                applyMatrix()
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP -> if (scale <= MIN_SCALE) {
                // Back at the fitted size the image returns to its place.
                zoomMatrix.reset()
                scaleType = ScaleType.FIT_CENTER
                performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun applyMatrix() {
        if (scaleType != ScaleType.MATRIX) {
            // The zoom starts from the fitted image the view shows.
            zoomMatrix.preConcat(getImageMatrix())
            scaleType = ScaleType.MATRIX
        }
        setImageMatrix(zoomMatrix)
    }

    private companion object {
        const val MIN_SCALE = 1f
        const val MAX_SCALE = 4f
    }
}
