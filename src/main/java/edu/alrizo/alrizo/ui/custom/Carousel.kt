/*
 * Scrolls a vertical list of text labels upward as a self-driven animation. prepareAnimation draws
 * each label once into a bitmap, pads the list with repeated entries, and builds the fade shader.
 * onDraw then moves every bitmap up by scrollSpeed pixels per frame and draws the fade over them.
 * A frame where an item's center reaches the view's center waits animationDelay before the next
 * frame instead of posting one at once. onSizeChanged or restartAnimation must run before drawing,
 * and dispose stops the loop.
 */
package edu.alrizo.alrizo.ui.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred

import com.alrizo.patient.R

import kotlin.math.abs

@StabilityInferred(parameters = 0)
class Carousel : View {
    private var running = false
    private val itemHeight = dpToPx(50)
    private val labels = ArrayList<String>()
    private val bitmaps = ArrayList<Bitmap>()
    private val shaderPaint = Paint()
    /**
     * A starting value of -220 places the first item 220 px below its centered position, so it
     * scrolls in from below.
     */
    private var scrollOffset = -220F
    private var itemWidth = 0
    private var textColor = Color.BLACK
    private var fadeColor = Color.BLUE
    private var scrollSpeed = 4
    private var animationDelay = 1500L
    private var textSize = 17
    private var extraCopies = 5
    private var startIndex = 0
    private var loopEnabled = true
    private lateinit var shader: Shader
    private lateinit var shaderRect: RectF
    private val threshold = 7
    /**
     * Because 10 px plus the frame's scrollSpeed step carries the item past the threshold window,
     * the next frame does not pause on the same item again.
     */
    private val bounceAmount = 10


    constructor(context: Context) : super(context)

    /**
     * XML defaults differ from the field initializers: an inflated view without these attributes
     * gets a 1400 ms delay and looping off, while the one-argument constructor keeps 1500 ms and
     * looping on.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CustomCarousel)
        textColor = a.getColor(R.styleable.CustomCarousel_textColor, Color.BLACK)
        fadeColor = a.getColor(R.styleable.CustomCarousel_fadeColor, Color.BLUE)
        textSize = a.getInt(R.styleable.CustomCarousel_textSize, 17)
        extraCopies = a.getInt(R.styleable.CustomCarousel_numberOfTextRepetitions, 5)
        startIndex = a.getInt(R.styleable.CustomCarousel_initialItemIndex, 0)
        loopEnabled = a.getBoolean(R.styleable.CustomCarousel_repetitionEnabled, false)
        scrollSpeed = a.getInt(R.styleable.CustomCarousel_scrollSpeed, 4)
        animationDelay = a.getInt(R.styleable.CustomCarousel_animationDelay, 1400).toLong()

        // Labels come as one string split on '|', so "A|B|C" yields three items in that order.
        a.getString(R.styleable.CustomCarousel_itemTexts)?.let {
            it.split("|").forEach { text ->
                labels.add(text)
            }
        }

        a.recycle()
    }

    /**
     * This method will convert dp to px
     */
    private fun dpToPx(dp: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp * 1f,
        resources.displayMetrics
    ).toInt()

    /**
     * This method will create bitmap from the string
     */
    private fun createTextBitmap(text: String): Bitmap {
        // The text wraps at itemWidth, the view width, and is vertically centered in a row one
        // itemHeight tall.
        val bitmap = Bitmap.createBitmap(itemWidth + 100, itemHeight, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)

        val textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, textSize.toFloat(),
            resources.displayMetrics
        )

        val text1Paint = TextPaint()
        text1Paint.color = textColor
        text1Paint.textSize = textSize
        text1Paint.textAlign = Paint.Align.LEFT
        text1Paint.isAntiAlias = true

        val builder = StaticLayout.Builder.obtain(text, 0, text.length, text1Paint, (itemWidth))
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(0f, 1f)
            .setIncludePad(false)

        val layout = builder.build()

        c.translate(0f, (c.height / 2F) - (layout.height / 2F))
        layout.draw(c)

        return bitmap
    }

    /**
     * This method will append copies of the bitmaps to the end of list
     */
    private fun appendLoopItems() {
        // With 5 labels, startIndex 0 and looping on, the first pass appends indices 0..3 for 9
        // entries, and the next pass appends 0..7 for 17.
        val nextIndex = if (loopEnabled) bitmaps.lastIndex else bitmaps.size
        for (i in startIndex until nextIndex) {
            bitmaps.add(bitmaps[i])
        }
    }

    /**
     * This method will start the animation and generate required bitmaps
     */
    private fun prepareAnimation() {
        // Frees bitmaps from an earlier run so that a resize or restart rebuilds them at the new
        // width.
        dispose()
        running = true
        itemWidth = width.toInt()
        labels.forEach {
            bitmaps.add(createTextBitmap(it))
        }
        repeat(extraCopies) {
            appendLoopItems()
        }
        // The gradient runs from fadeColor at the top to transparent at mid-height, and MIRROR
        // tiling fades it back toward the bottom, so items fade at both edges.
        shader = LinearGradient(0F, 0F, 0F, height / 2F, fadeColor, Color.TRANSPARENT, Shader.TileMode.MIRROR)
        shaderRect = RectF(0F, 0F, 1F * width, 1F * height)
    }

    /**
     * This method will recycle all used bitmaps
     */
    fun dispose() {
        running = false
        bitmaps.forEach {
            it.recycle()
        }
        bitmaps.clear()
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)

        if (!running) {
            return
        }

        // Pause briefly whenever an item reaches the vertical center
        var hitBottom = false
        // The distance below is the item's center minus the view's center. With height 200 and
        // itemHeight 50, item 0 gives -scrollOffset, so stepping 4 from -220 pauses at -4.
        bitmaps.forEachIndexed { index, _ ->
            val cond = (-scrollOffset + (index * itemHeight) + ((height - itemHeight) / 2F) + itemHeight / 2 - (height / 2))
            if (abs(cond) < threshold) {
                scrollOffset += bounceAmount
                hitBottom = true
            }
        }
        val itemX = width / 4F

        bitmaps.forEachIndexed { index, bitmap ->
            val itemY = -scrollOffset + (index * itemHeight) + ((height - itemHeight) / 2F)
            c.drawBitmap(bitmap, itemX, itemY, null)
        }

        shaderPaint.shader = shader
        // The gradient is drawn after the items, so it tints them.
        c.drawRect(shaderRect, shaderPaint)

        scrollOffset += scrollSpeed

        if (hitBottom) {
            postInvalidateDelayed(animationDelay)
        } else {
            postInvalidate()
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        if (width > 0) {
            prepareAnimation()
        }
    }

    /**
     * This method will restart animation
     */
    fun restartAnimation() {
        // This resets to the initial offset so that the first item enters from below again.
        scrollOffset = -220F
        prepareAnimation()
    }
}
