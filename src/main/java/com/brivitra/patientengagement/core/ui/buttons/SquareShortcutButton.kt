/*
 * Draws a rounded-square shortcut button: an inflated layout holds a colored ShapeDrawable
 * background, an icon, a label and a ProgressBar that takes the icon's place while loading. Color
 * flows from theme to tone to priority: applyTone picks tone, text and icon colors from the theme,
 * each of those setters calls applyPriority, and applyPriority paints the background, label, icon
 * and spinner. When isDisabled is true, setButtonDisabled's fixed disabled colors win instead.
 * Options this shape does not support are stored but only logged through CoreButtonUtils. With a
 * RecyclerView attached, touches are forwarded to it in its own coordinates, and a drag past a
 * distance threshold swallows the next click.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.UiUtil
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.hypot

/**
 * A button whose background is a square with customizable rounded corners.
 */
class SquareShortcutButton: FrameLayout, IButton {
    /**
     * Elevation restored on the background when the press ends.
     */
    private val normalElevation = resources.getDimension(R.dimen.wp_square_shortcut_button_elevation)

    /**
     * Frame from the inflated layout that carries the colored shape and, after construction, the
     * loading indicator.
     */
    private lateinit var roundedSquareBackground: FrameLayout
    /**
     * Gets its RoundRectShape only from applyCornerRadius; every color change repaints this
     * drawable through UiUtil.colorifyDrawable.
     */
    private lateinit var roundedSquareBackgroundImage: ShapeDrawable
    /**
     * Last resting background color; setPressed blends from it and restores it on release.
     */
    private var roundedSquareBackgroundColor: Int = Color.WHITE
    override var buttonTextView: TextView
    override var iconView: ImageLoaderImageView
    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(value) { buttonTextView.text = value }

    /**
     * The getter returns pixels (TextView.textSize) and the setter writes in pixels, so reading
     * and writing round-trips without unit drift.
     */
    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(value) {
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    private lateinit var loadingIndicator: ProgressBar
    /**
     * Any assignment, even of the same value, reruns setIsLoading.
     */
    override var isLoading: Boolean = false
        set(value) {
            field = value
            setIsLoading()
        }

    /**
     * This sets the corner radius of the square itself.
     */
    override var cornerRadius: Float = 0f
        set(value) {
            // Stored before applying because the outline provider reads this property whenever the
            // outline is rebuilt.
            field = value
            applyCornerRadius(value)

            // Invalidate to force a redraw.
            invalidate()
        }

    /**
     * This property is not supported by this ButtonType; setting it to true logs an invalid configuration.
     */
    override var putIconAfterText: Boolean = false
        set(value) {
            // The value is kept even when unsupported, and the inner padding is still reapplied
            // with it.
            field = value
            if (value) {
                CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType SQUARE_SHORTCUT does not support " +
                    "putIconAfterText=true.")
            }
            applyPutIconAfterText()
        }

    /**
     * This property is not supported by this ButtonType; setting it to HORIZONTAL logs an invalid configuration.
     */
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.VERTICAL
        set(value) {
            field = value

            // Only logs; nothing else in this class reads the orientation except
            // applyPutIconAfterText.
            if (value == ButtonOrientation.HORIZONTAL) {
                CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType SQUARE_SHORTCUT does not support " +
                    "ButtonOrientation.HORIZONTAL.")
            }
        }

    /**
     * The initializer sets the backing field without running the setter, so the constructor
     * assigns it again to size the icon.
     */
    override var iconSize: Int = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        set(value) {
            field = value
            applyIconSize(value)
        }

    override var buttonTone: ButtonTone = ButtonTone.POSITIVE
        set(value) {
            field = value
            // Recomputes tone, text and icon colors, which in turn repaint through applyPriority.
            applyTone()
        }
    override var shouldTintIcon: Boolean = true
    override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
        set(value) {
            field = value
            // TERTIARY is still stored; it skips recoloring here, applyPriority then keeps the
            // current background, and setButtonDisabled turns it transparent when re-enabling.
            if (value == ButtonPriority.TERTIARY) {
                CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType SQUARE_SHORTCUT does not support " +
                    "TERTIARY priority.")
            } else {
                applyTone()
            }
        }
    /**
     * Written by applyTone for the three themed tones; for CUSTOM only a direct assignment changes
     * it. Each write repaints.
     */
    override var toneColor: Int = Color.WHITE
        set(value) {
            field = value
            applyPriority()
        }
    override var textColor: Int = Color.WHITE
        set(value) {
            field = value
            applyPriority()
        }
    /**
     * Null means leave the icon's tint alone; the spinner then falls back to textColor.
     */
    override var iconColor: Int? = null
        set(value) {
            field = value
            applyPriority()
        }
    /**
     * Starts from the organization theme; the constructor falls back to the application default
     * theme only when this is null.
     */
    override var theme: IPETheme? = ContextProvider.getThemeForCurrentOrganization()
        set(value) {
            field = value
            applyTone()
        }
    /**
     * Passed to every CoreButtonUtils.logInvalidConfig call here.
     */
    override var logStatementLock: Boolean = false

    override var isDisabled: Boolean = false
        set(value) {
            field = value
            // The setter paints disabled colors or restores themed ones, depending on the new
            // value.
            setButtonDisabled()
        }

    /**
     * The getter always returns an empty array and the setter discards the value, only logging.
     */
    override var cornerRadii: FloatArray
        get() = FloatArray(0)
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType SQUARE_SHORTCUT does not support " +
                "setting corner radii.")
        }

    /**
     * Stays at 0 here; it is handed to CoreButtonUtils.applyInnerPadding whenever putIconAfterText
     * changes.
     */
    private var innerPadding: Int = 0
    /**
     * Elevation given to the background while pressed.
     */
    private var pressedElevation: Float = 0f

    private lateinit var containingLinearLayout: LinearLayout
    override val textIsEllipsized: Boolean
    get() {
        // Before the first layout pass the TextView has no Layout, so ellipsizing cannot be known
        // and false is reported.
        if (buttonTextView.layout == null) {
            return false
        }

        val lines = buttonTextView.lineCount
        // Only the last line is checked: with 3 lines this asks for ellipsis on line index 2.
        return (buttonTextView.layout.getEllipsisCount(lines - 1) > 0)
    }

    override val textIsMultiline: Boolean
        get() { return buttonTextView.lineCount > 1 }

    /**
     * Instantiates the button with default square-shortcut attributes.
     *
     * @param context The backing context for this button.
     */
    constructor(context: Context) : super(context) {
        // Initialization has to be duplicated in all constructors to allow use of the constructors here.
        roundedSquareBackgroundColor = Color.WHITE
        // Created before inflation and before any setter runs, because applyPriority and
        // setIsLoading tint and toggle it.
        loadingIndicator = ProgressBar(context)

        // Inflate view.
        inflate(context, R.layout.wp_core_square_shortcut_button, this)

        // Lets children and shadows draw outside this frame's bounds instead of being cut off.
        clipChildren = false
        clipToPadding = false

        // Assign pointers to relevant view components.
        roundedSquareBackground = findViewById(R.id.wp_shortcut_background)
        iconView = findViewById(R.id.wp_shortcut_icon)
        buttonTextView = findViewById(R.id.wp_shortcut_text)
        containingLinearLayout = findViewById(R.id.containing_linear_layout)

        // Starts without a rounded shape; applyCornerRadius at the end of the constructor supplies
        // it.
        roundedSquareBackgroundImage = ShapeDrawable()
        UiUtil.colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
        roundedSquareBackground.background = roundedSquareBackgroundImage

        // Must come after the views above are found: the theme setter runs applyTone, which
        // touches the icon, label, drawable and spinner.
        if (theme == null) {
            val applicationAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartRef, IApplicationComponentAPI::class.java)
            if (applicationAPI != null) {
                theme = applicationAPI.defaultTheme
            }
        }

        // Added inside the background frame so loading swaps the icon for the spinner within the
        // square.
        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        roundedSquareBackground.addView(loadingIndicator)
        // Runs the setter, which writes the inflated icon's layout params; the field initializer
        // alone would not.
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)
        // The outline reads the cornerRadius property each time it is built, so it follows later
        // cornerRadius assignments; the constructor's default radius goes to the drawable only.
        outlineProvider = object: ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
            }
        }

        // The 48 dp constant in pixels; onTouchEvent compares drag distance against it.
        touchEventDistanceToCancelClick = UiUtil.convertDPtoPX(context, TOUCH_EVENT_DISTANCE_TO_CANCEL_CLICK_DP).toFloat()
        // Calls the helper directly instead of the cornerRadius setter, so the property keeps 0f
        // while the drawable gets the 8 dp radius.
        applyCornerRadius(UiUtil.convertDPtoPX(context, SQUARE_SHORTCUT_CORNER_RADIUS_DP).toFloat())
        // Final coloring pass; with no theme at all the themed tones fall back to a white
        // background and black text and icon.
        applyTone()
    }

    /**
     * Instantiates the button with default square-shortcut attributes.
     *
     * @param context The backing context for this button.
     * @param attrs Optional custom attributes to apply to this button.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Initialization has to be duplicated in all constructors to allow use of the constructors here.
        roundedSquareBackgroundColor = Color.WHITE
        // Same order as the single-argument constructor: the spinner must exist before any tint is
        // applied.
        loadingIndicator = ProgressBar(context)

        // Inflate view.
        inflate(context, R.layout.wp_core_square_shortcut_button, this)
        clipChildren = false
        clipToPadding = false

        // Assign pointers to relevant view components.
        roundedSquareBackground = findViewById(R.id.wp_shortcut_background)
        iconView = findViewById(R.id.wp_shortcut_icon)
        buttonTextView = findViewById(R.id.wp_shortcut_text)
        containingLinearLayout = findViewById(R.id.containing_linear_layout)
        roundedSquareBackgroundImage = ShapeDrawable()
        UiUtil.colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
        roundedSquareBackground.background = roundedSquareBackgroundImage

        // As in the first constructor, the fallback theme assignment triggers applyTone, so the
        // views must already be assigned.
        if (theme == null) {
            val applicationAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartRef, IApplicationComponentAPI::class.java)
            if (applicationAPI != null) {
                theme = applicationAPI.defaultTheme
            }
        }

        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        roundedSquareBackground.addView(loadingIndicator)
        // Runs the setter so the icon's layout params get sized.
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)
        outlineProvider = object: ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
            }
        }

        touchEventDistanceToCancelClick = UiUtil.convertDPtoPX(context, TOUCH_EVENT_DISTANCE_TO_CANCEL_CLICK_DP).toFloat()
        // Default radius goes to the drawable only; the cornerRadius property stays 0f.
        applyCornerRadius(UiUtil.convertDPtoPX(context, SQUARE_SHORTCUT_CORNER_RADIUS_DP).toFloat())
        applyTone()
    }

    /**
     * Instantiates the button with default square-shortcut attributes.
     *
     * @param context The backing context for this button.
     * @param attrs Optional custom attributes to apply to this button.
     * @param defStyle The default style attribute passed to the superclass.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Initialization has to be duplicated in all constructors to allow use of the constructors here.
        roundedSquareBackgroundColor = Color.WHITE
        // Same sequence again; initialization is not shared between the constructors, so a change
        // to one must be mirrored in all three.
        loadingIndicator = ProgressBar(context)

        // Inflate view.
        inflate(context, R.layout.wp_core_square_shortcut_button, this)
        clipChildren = false
        clipToPadding = false

        // Assign pointers to relevant view components.
        roundedSquareBackground = findViewById(R.id.wp_shortcut_background)
        iconView = findViewById(R.id.wp_shortcut_icon)
        buttonTextView = findViewById(R.id.wp_shortcut_text)
        containingLinearLayout = findViewById(R.id.containing_linear_layout)
        roundedSquareBackgroundImage = ShapeDrawable()
        UiUtil.colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
        roundedSquareBackground.background = roundedSquareBackgroundImage

        // Fallback theme lookup through the component provider, guarded against a missing
        // application API.
        if (theme == null) {
            val applicationAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartRef, IApplicationComponentAPI::class.java)
            if (applicationAPI != null) {
                theme = applicationAPI.defaultTheme
            }
        }

        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        roundedSquareBackground.addView(loadingIndicator)
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)
        outlineProvider = object: ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
            }
        }

        touchEventDistanceToCancelClick = UiUtil.convertDPtoPX(context, TOUCH_EVENT_DISTANCE_TO_CANCEL_CLICK_DP).toFloat()
        // Default corner radius, then a full tone pass so the button is colored on creation.
        applyCornerRadius(UiUtil.convertDPtoPX(context, SQUARE_SHORTCUT_CORNER_RADIUS_DP).toFloat())
        applyTone()
    }

    private fun applyPutIconAfterText() {
        // Reapplies inner padding to the label using the current orientation and flag.
        CoreButtonUtils.applyInnerPadding(buttonOrientation, buttonTextView, putIconAfterText, innerPadding)
        invalidate()
    }

    private fun applyCornerRadius(rad: Float) {
        // RoundRectShape takes eight values, an x and y radius for each corner, so all four
        // corners get the same radius; null inset and inner radii give a filled shape.
        roundedSquareBackgroundImage.shape = RoundRectShape(
                FloatArray(8) { rad }, null, null)
    }

    private fun applyIconSize(size: Int) {
        // Mutates the existing params in place, so it relies on the inflated icon already having
        // layout params.
        iconView.layoutParams.width = size
        iconView.layoutParams.height = size
    }

    private fun applyPriority() {
        // Disabled colors take priority: instead of painting themed colors it repaints the
        // disabled state and stops.
        if (isDisabled) { setButtonDisabled(); return }
        when(buttonPriority) {
            ButtonPriority.PRIMARY -> {
                roundedSquareBackgroundColor = toneColor
            }
            ButtonPriority.SECONDARY -> roundedSquareBackgroundColor = Color.WHITE
            // TERTIARY keeps whatever background color was last set.
            ButtonPriority.TERTIARY -> {}
        }

        UiUtil.colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
        buttonTextView.setTextColor(textColor)

        // Tints only when there is a drawable and an explicit icon color; otherwise the icon keeps
        // its current tint.
        if(iconView.drawable != null && iconColor != null) {
            DrawableCompat.setTint(iconView.drawable, iconColor!!)
        }
        // Example: under CUSTOM tone iconColor is null, so the spinner uses textColor.
        loadingIndicator.indeterminateDrawable.setTint(iconColor ?: textColor)
    }

    private fun applyTone() {
        // While disabled nothing is recomputed; setButtonDisabled calls back in here when the
        // button is re-enabled.
        if (isDisabled) { return }
        when(buttonTone) {
            ButtonTone.POSITIVE -> {
                // Each assignment below fires a setter that calls applyPriority, so the button is
                // repainted several times per pass; the explicit call at the end paints with the
                // final set.
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR) ?: Color.WHITE
                textColor = Color.BLACK
                // PRIMARY puts the themed text color on the icon over a tone-colored square;
                // SECONDARY puts a tone-colored icon on a white square.
                iconColor = when(buttonPriority) {
                    ButtonPriority.PRIMARY ->
                        theme?.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR) ?: Color.BLACK
                    else -> toneColor
                }
            }
            ButtonTone.NEGATIVE -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR) ?: Color.WHITE
                textColor = Color.BLACK
                iconColor = when(buttonPriority) {
                    ButtonPriority.PRIMARY ->
                        theme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR) ?: Color.BLACK
                    else -> toneColor
                }
            }
            ButtonTone.NEUTRAL -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR) ?: Color.WHITE
                textColor = Color.BLACK
                iconColor = when(buttonPriority) {
                    ButtonPriority.PRIMARY ->
                        theme?.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR) ?: Color.BLACK
                    else -> toneColor
                }
            }
            ButtonTone.CUSTOM -> {
                // Clear the icon tint; any customizations will be set by the user directly.
                iconColor = null
                // Clears any tint already on the drawable; toneColor and textColor are left as
                // they were for the caller to set.
                iconView.drawable?.setTintList(null)
            }
        }
        applyPriority()
    }

    private fun setButtonDisabled() {
        // The inner frame tracks only isDisabled, while the button itself also stays disabled
        // during loading.
        roundedSquareBackground.isEnabled = !isDisabled
        isEnabled = !isDisabled && !isLoading

        if (isDisabled) {
            val disabledTextColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            // Stored into the resting color so a press while disabled blends from the disabled
            // color.
            roundedSquareBackgroundColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonColor)
            val disabledBackgroundColor = roundedSquareBackgroundColor
            UiUtil.colorifyDrawable(roundedSquareBackgroundImage, disabledBackgroundColor)
            buttonTextView.setTextColor(disabledTextColor)
            if (iconView.drawable != null) {
                DrawableCompat.setTint(iconView.drawable, disabledTextColor)
            }
            loadingIndicator.indeterminateDrawable.setTint(disabledTextColor)
        } else {
            // Resting color restored by priority before recoloring, so TERTIARY, which
            // applyPriority leaves alone, becomes transparent here.
            roundedSquareBackgroundColor = when(buttonPriority) {
                ButtonPriority.PRIMARY -> toneColor
                ButtonPriority.SECONDARY -> Color.WHITE
                ButtonPriority.TERTIARY -> Color.TRANSPARENT
            }
            // CUSTOM skips applyTone because that would clear the icon tint and iconColor the
            // caller set.
            if (buttonTone == ButtonTone.CUSTOM) applyPriority() else applyTone()
        }
    }

    private fun setIsLoading() {
        // Enabled only when neither loading nor disabled, matching setButtonDisabled.
        roundedSquareBackground.isEnabled = !isLoading && !isDisabled
        isEnabled = !isLoading && !isDisabled

        // The spinner lives in the same frame as the icon, so the two are shown alternately.
        iconView.visibility = if (isLoading) View.GONE else View.VISIBLE
        loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE

        invalidate()
    }

    override fun configureIcon(shouldConfigurePriority: Boolean) {
        // With false nothing is recolored.
        if (shouldConfigurePriority) { applyPriority() }
    }

    //*****************************************************************************************************************
    //region ignore next click
    //*****************************************************************************************************************
    private var touchEventDistanceToCancelClick = 0F
    /**
     * Where the current gesture started, in this view's coordinates.
     */
    private var touchEventDownX = 0F
    private var touchEventDownY = 0F
    /**
     * Set by a long drag and cleared either by the next ACTION_DOWN or by the click it swallows.
     */
    private var ignoreNextClick = false
    /**
     * A weak reference, so this button does not keep the list alive; once it is collected, touches
     * are no longer forwarded.
     */
    private var delegateRecyclerView = WeakReference<RecyclerView?>(null)

    /**
     * Set a [RecyclerView] to which touch events are dispatched by [SquareShortcutButton.onTouchEvent]. Once a touch
     * moves farther from its starting position than the minimum Accessibility touch target size of 48dp, the next
     * click is ignored.
     * @param recyclerView The [RecyclerView] to which touch events are dispatched
     */
    fun setRecyclerView(recyclerView: RecyclerView?) {
        // Passing null turns off forwarding and drag tracking.
        delegateRecyclerView = WeakReference(recyclerView)
    }

    /**
     * Dispatch touch events to the recycler view delegate, and determine whether the next click event should be
     * ignored based on distance scrolled. Always invokes the onTouchEvent of the superclass.
     * @param event A [MotionEvent] generated by a button press/release
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val recyclerView = delegateRecyclerView.get()
        // Without a delegate no drag is tracked and the flag is left as it was.
        if (recyclerView == null) {
            return super.onTouchEvent(event)
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                ignoreNextClick = false
                touchEventDownX = event.x
                touchEventDownY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val diffX = abs(event.x - touchEventDownX)
                val diffY = abs(event.y - touchEventDownY)
                // Straight-line distance from the down point: if the threshold comes out as 96 px,
                // moving 60 px across and 80 px down gives 100 and swallows the click.
                if (hypot(diffX.toDouble(), diffY.toDouble()) >
                    touchEventDistanceToCancelClick) {
                    ignoreNextClick = true
                }
            }
        }
        // Forwarded for every action, including DOWN and UP, so the list sees the whole gesture
        // and can scroll.
        dispatchTouchEventToRecyclerView(recyclerView, event)
        // The button still handles the event itself, so press state and click detection keep
        // working.
        return super.onTouchEvent(event)
    }

    /**
     * Broadcast touch events to [RecyclerView] to allow entire view to be scrolled
     * from area covered by [SquareShortcutButton]
     * @param recyclerView The [RecyclerView] to which touch events are dispatched
     * @param event A [MotionEvent] generated by a button press/release
     */
    private fun dispatchTouchEventToRecyclerView(recyclerView: RecyclerView, event: MotionEvent) {
        val recyclerViewLocation = IntArray(2)
        recyclerView.getLocationOnScreen(recyclerViewLocation)
        val buttonLocation = IntArray(2)
        getLocationOnScreen(buttonLocation)
        // Works on a copy so the event handed to super.onTouchEvent keeps its button-relative
        // coordinates.
        val adjustedEvent = MotionEvent.obtain(event)
        // Shifts into the list's coordinates: with the button on screen at (100, 500) and the list
        // at (0, 200), a touch at (10, 20) becomes (110, 320).
        adjustedEvent.offsetLocation((buttonLocation[0] - recyclerViewLocation[0]).toFloat(),
                (buttonLocation[1] - recyclerViewLocation[1]).toFloat())
        recyclerView.dispatchTouchEvent(adjustedEvent)
        // The copy from MotionEvent.obtain goes back to the pool once dispatched and must not be
        // used afterward.
        adjustedEvent.recycle()
    }

    override fun performClick(): Boolean {
        // Swallows exactly one click after a long drag, then clears the flag.
        if (ignoreNextClick) {
            ignoreNextClick = false
            return false
        }
        return super.performClick()
    }
    //*****************************************************************************************************************
    //endregion
    //*****************************************************************************************************************
    companion object {
        private const val TOUCH_EVENT_DISTANCE_TO_CANCEL_CLICK_DP = 48f //Minimum Accessibility touch target
        /**
         * Default corner radius given to the background drawable by every constructor.
         */
        private const val SQUARE_SHORTCUT_CORNER_RADIUS_DP = 8f
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (pressed) {
            // Moves each channel 10% of the way toward white; a black background becomes a very
            // dark gray.
            val pressedBackgroundColor = ColorUtils.blendARGB(roundedSquareBackgroundColor, Color.WHITE, 0.1f)
            UiUtil.colorifyDrawable(roundedSquareBackgroundImage, pressedBackgroundColor)
            roundedSquareBackground.elevation = pressedElevation
            // Underline is set and cleared by bit operations so other paint flags on the label are
            // kept.
            buttonTextView.paintFlags = buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            invalidate()
        } else {
            // Restores the resting color, which may be the disabled color if the button was
            // disabled.
            UiUtil.colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
            roundedSquareBackground.elevation = normalElevation
            buttonTextView.paintFlags = buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
            invalidate()
        }
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
    }
}
