/*
 * Builds a text-entry box: a vertical layout that places a small label above an EditText and
 * paints its own rounded, outlined background behind both. Each constructor first builds the child
 * views in inflateView and then applies the Body text style to the field. Any hint given to the
 * field in XML is moved into the label, and setHint later keeps the label, the field's content
 * description and the label's visibility in step.
 */
package com.brivitra.patientengagement.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.session.theme.styles.ITextStyle
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.color.ColorUtils
import com.brivitra.patientengagement.core.utilities.color.HexColorFormat

/**
 * A [LinearLayout] that wraps an [EditText] with a hint label and overrides many styled/themed attributes
 */
class MyChartEditTextView : LinearLayout {

    /**
     * Lazy, so the density-based stroke width is read only when the paint is first used in onDraw,
     * after construction has finished; the colour falls back to black when hexToColor returns
     * null.
     */
    private val borderPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = borderStrokeWidth
            color = ColorUtils.hexToColor("#dbdbdb", HexColorFormat.RRGGBBAA) ?: Color.BLACK
        }
    }

    private val backgroundPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = Color.WHITE
        }
    }

    private val radius by lazy {
        UiUtil.convertDPtoPX(context, 4f)
    }

    private val borderStrokeWidth by lazy {
        UiUtil.convertDPtoPX(context, 1f)
    }

    lateinit var hint: MyChartTextView
    lateinit var editText: EditText

    /**
     * Every constructor must call inflateView before applyTextStyle, because applyTextStyle reads
     * the lateinit editText that inflateView assigns.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflateView(context, attrs)
        applyTextStyle()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateView(context, attrs)
        applyTextStyle()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflateView(context, attrs)
        applyTextStyle()
    }

    constructor(context: Context?) : super(context) {
        inflateView(context, null)
        applyTextStyle()
    }

    /**
     * The resource is resolved twice, once by the label and once for the content description, so
     * screen readers announce the same text the label shows.
     */
    fun setHint(@StringRes hintResId: Int) {
        hint.setText(hintResId)
        editText.contentDescription = context.getString(hintResId)
        updateHintVisibility()
    }

    fun setHint(hintValue: String) {
        hint.text = hintValue
        editText.contentDescription = hintValue
        updateHintVisibility()
    }

    private fun applyTextStyle() {
        editText.applyTextStyle(MyChartTextView.getTextStyle(FontRamp.Body))
    }

    private fun inflateView(context: Context?, attrs: AttributeSet?) {
        context?.let {
            // A ViewGroup skips onDraw by default, so without this call the rounded background and
            // border would never be painted.
            setWillNotDraw(false)
            orientation = VERTICAL
            setPadding(UiUtil.convertDPtoPX(it, 12f).toInt(), UiUtil.convertDPtoPX(it, 6f).toInt(),
                    UiUtil.convertDPtoPX(it, 12f).toInt(), UiUtil.convertDPtoPX(it, 6f).toInt())

            hint = MyChartTextView(it)
            hint.setFontRamp(FontRamp.Subtle)

            // Passing attrs gives the inner field this view's XML attributes, which is how an XML
            // hint reaches the label further down.
            editText = if (attrs != null) {
                EditText(it, attrs)
            } else {
                EditText(it)
            }
            editText.id = View.generateViewId()
            // Removing the field's own background leaves the rounded box drawn in onDraw as the
            // only frame.
            editText.background = null
            val topPadding = UiUtil.convertDPtoPX(it, 4f).toInt()
            editText.setPadding(0, topPadding, 0, topPadding)
            editText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

            // The hint moves to the label and is cleared on the field, so it is never shown twice.
            hint.text = editText.hint
            editText.hint = ""

            addView(hint, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            addView(editText, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            updateHintVisibility()
        }
    }

    private fun updateHintVisibility() {
        // A whitespace-only hint also counts as blank, so it hides the label and removes the gap
        // it would leave.
        hint.visibility = if (hint.text.isBlank()) View.GONE else View.VISIBLE
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The box is inset by one stroke width, so the stroke stays inside the bounds; at 3 px per
        // dp, a 200×100 view draws from (3,3) to (197,97).
        val startX = borderStrokeWidth
        val startY = borderStrokeWidth
        val endX = width - borderStrokeWidth
        val endY = height - borderStrokeWidth

        // The fill is painted before the outline, so it cannot cover the border.
        canvas.drawRoundRect(
                startX,
                startY,
                endX,
                endY,
                radius,
                radius,
                backgroundPaint)

        canvas.drawRoundRect(
                startX,
                startY,
                endX,
                endY,
                radius,
                radius,
                borderPaint)
    }

    companion object {
        /**
         * Sets colour, size in scaled pixels and typeface from the given style, passing false to
         * fontColor unchanged.
         */
        private fun EditText.applyTextStyle(style: ITextStyle) {
            setTextColor(style.fontColor(false))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize())
            typeface = style.fontWeight().typeface
        }
    }
}
