/*
 * Draws a rounded rectangle inset by the view's padding, filled with one colour and casting a
 * shadow. Values come from layout attributes or the setters. onSizeChanged calls buildShadowPath,
 * which loads them into the shared paint and rebuilds the shared path. onDraw only replays that
 * path, so property changes made later show only after buildShadowPath runs again.
 */
package edu.alrizo.alrizo.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.alrizo.patient.R
import edu.alrizo.alrizo.extension.px

/**
 * Simple view that draws a filled shape with rounded corners and a shadow.
 */
class ShadowView : View {
    var fillColor: Int = Color.WHITE
    var shadowColor: Int = Color.BLACK
    /**
     * Shadow blur, in pixels, handed to the paint's shadow layer as a float.
     */
    var shadowRadius: Int = 4.px
    /**
     * Shadow shift in pixels. A positive X moves it right and a positive Y moves it down, as the
     * shadowOffsetRight and shadowOffsetDown attributes name them.
     */
    var shadowOffsetX: Int = 0.px
    var shadowOffsetY: Int = 0.px
    /**
     * Each corner radius is used as both its x and its y radius, which gives circular corners.
     */
    var topLeftRadius: Int = 20.px
    var topRightRadius: Int = 20.px
    var bottomLeftRadius: Int = 20.px
    var bottomRightRadius: Int = 20.px
    val paint: Paint = Paint()
    val path: Path = Path()


    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        // An attribute left out of the layout falls back to its property's initial value.
        // getDimensionPixelOffset truncates dimensions to whole pixels.
        val array = context.obtainStyledAttributes(attrs, R.styleable.ShadowView)
        fillColor = array.getColor(R.styleable.ShadowView_fillColor, Color.WHITE)
        shadowColor = array.getColor(R.styleable.ShadowView_shadowColor, Color.BLACK)
        shadowRadius = array.getDimensionPixelOffset(R.styleable.ShadowView_shadowRadius, 4.px)
        shadowOffsetX = array.getDimensionPixelOffset(R.styleable.ShadowView_shadowOffsetRight, 0.px)
        shadowOffsetY = array.getDimensionPixelOffset(R.styleable.ShadowView_shadowOffsetDown, 0.px)
        topLeftRadius = array.getDimensionPixelOffset(R.styleable.ShadowView_radiusTopLeft, 20.px)
        topRightRadius = array.getDimensionPixelOffset(R.styleable.ShadowView_radiusTopRight, 20.px)
        bottomLeftRadius = array.getDimensionPixelOffset(R.styleable.ShadowView_radiusBottomLeft, 20.px)
        bottomRightRadius = array.getDimensionPixelOffset(R.styleable.ShadowView_radiusBottomRight, 20.px)
        array.recycle()

    }

    fun buildShadowPath() {
        paint.color = fillColor
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.setShadowLayer(shadowRadius * 1f, shadowOffsetX * 1f, shadowOffsetY * 1f, shadowColor)
        // Drop the shape built for the previous size
        path.reset()
        // Start padding is treated as left and end padding as right. For example, a 200x100 view
        // with 8px padding on every side gives a rectangle from (8,8) to (192,92). The radii are
        // x/y pairs, clockwise from top-left.
        path.addRoundRect(0f + paddingStart, 0f + paddingTop, (width * 1f) - paddingEnd, (height * 1f) - paddingBottom,
                                   floatArrayOf((topLeftRadius * 1f), (topLeftRadius * 1f),
                                                (topRightRadius * 1f), (topRightRadius * 1f),
                                                (bottomRightRadius * 1f), (bottomRightRadius * 1f),
                                                (bottomLeftRadius * 1f), (bottomLeftRadius * 1f)), Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        // The shape is drawn before super, so anything the base View paints lands on top of it.
        canvas.drawPath(path, paint)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Zero-width sizes are skipped, so the path is first built once the view has a real width.
        if(w > 0) {
            buildShadowPath()
        }
    }
}
