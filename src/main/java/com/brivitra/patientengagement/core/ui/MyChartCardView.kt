/*
 * Extends CardView with corner radius, elevation, shadow colors, fill and a stroked rounded
 * border, all taken from the current theme's card style. The interactable flag, read from the
 * isInteractable XML attribute or set with setInteractable, chooses between the theme's
 * interactive and regular card styles, and each change re-applies the whole style. Applying a
 * style only updates the border paint and radius; onDraw then strokes a rounded rectangle over the
 * card's full bounds with them. A color passed to setBorderColor lasts only until the style is
 * applied again, which resets the border to the theme's color.
 */
package com.brivitra.patientengagement.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle
import com.brivitra.patientengagement.core.utilities.UiUtil

/*
 * A card with a customizable border.
 */
open class MyChartCardView : CardView {
    /**
     * Border corner radius in pixels, taken from the style's corner radius through
     * UiUtil.convertDPtoPX.
     */
    private var borderCornerRadius = 0f
    private var borderPaint = Paint()
    private val borderPath = Path()
    /**
     * Makes getCardStyle choose the interactive card style over the regular one.
     */
    private var isInteractable = false

    /**
     * With attributes, parseAttributes already applies the style through setInteractable, and the
     * style is then applied once more; the context-only constructor reads no attributes, so the
     * regular style is used.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        parseAttributes(attrs)
        applyCardStyle()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        parseAttributes(attrs)
        applyCardStyle()
    }

    constructor(context: Context) : super(context) {
        applyCardStyle()
    }

    private fun applyCardStyle() {
        val cardStyle = getCardStyle(isInteractiveCard)
        applyCardStyle(this, cardStyle)
    }

    private fun configureBorderPaint(borderColor: Int, cornerRadius: Float, borderWidth: Float) {
        borderCornerRadius = cornerRadius
        borderPaint = Paint()
        borderPaint.color = borderColor
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = borderWidth
    }

    private fun parseAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.MyChartCardView
            )
            val isInteractable = typedArray.getBoolean(R.styleable.MyChartCardView_isInteractable, false)
            setInteractable(isInteractable)
            typedArray.recycle()
        }
    }

    val isInteractiveCard: Boolean
        get() = isInteractable

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = borderCornerRadius.toFloat()
        // Eight values, an x and y radius for each of the four corners, all equal to the border
        // radius.
        val radii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        borderPath.reset()
        borderPath.addRoundRect(
            /* left = */ 0.0f,
            /* top = */ 0.0f,
            /* right = */ width.toFloat(),
            /* bottom = */ height.toFloat(),
            /* radii = */ radii,
            /* dir = */ Path.Direction.CW
        )
        canvas.drawPath(borderPath, borderPaint)
    }

    fun setBorderColor(setBorderColorInt: Int) {
        // Keeps the style's corner radius and border width but overrides its color.
        setBorderColor(this, getCardStyle(isInteractiveCard), setBorderColorInt)
    }

    fun setInteractable(isInteractable: Boolean) {
        this.isInteractable = isInteractable
        applyCardStyle()
    }

    companion object {
        private fun applyCardStyle(view: MyChartCardView, cardStyle: com.brivitra.patientengagement.core.session.theme.styles.ICardStyle) {
            view.radius = UiUtil.convertDPtoPX(view.context, cardStyle.cornerRadius())
            view.elevation = UiUtil.convertDPtoPX(
                view.context,
                cardStyle.elevation()
            )
            // A style without a drop shadow leaves the view's existing shadow colors unchanged.
            cardStyle.dropShadow()?.let {
                view.setOutlineAmbientShadowColor(it.toInt())
                view.setOutlineSpotShadowColor(it.toInt())
            }
            setBorderColor(
                view,
                cardStyle
            )
            view.setCardBackgroundColor(cardStyle.fillColor())
        }

        private fun setBorderColor(
            view: MyChartCardView,
            cardStyle: com.brivitra.patientengagement.core.session.theme.styles.ICardStyle,
            setBorderColorInt: Int? = null
        ) {
            val borderColor: Int?
            borderColor = if (setBorderColorInt != null) {
                setBorderColorInt
            } else {
                cardStyle.borderColor()
            }
            val borderColorConverted = borderColor ?: android.graphics.Color.TRANSPARENT
            view.configureBorderPaint(
                borderColorConverted,
                UiUtil.convertDPtoPX(view.context, cardStyle.cornerRadius()),
                UiUtil.convertDPtoPX(view.context, cardStyle.borderWidth())
            )
        }

        internal fun getCardStyle(isInteractive: Boolean): ICardStyle {
            // Throws if no theme is current, so constructing or restyling a card needs a theme set
            // first.
            val currentTheme = PEThemeProvider.getCurrentPETheme()!!
            return if (isInteractive) {
                currentTheme.getInteractiveCardStyle()
            } else {
                currentTheme.getCardStyle()
            }
        }
    }


}
