/*
 * Implements a pill-shaped button as a LinearLayout that paints its own background, bottom shadow
 * strip or outline on the canvas instead of relying on a drawable. Colours flow one way: the tone
 * and theme feed applyTone, which fills toneColor, textColor and iconColor, and each of those
 * setters runs applyPriority to choose the background and outline for the current priority, while
 * the disabled state overrides all of them. A second path handles collapsing: scroll listeners
 * call onViewScrolled, which animates animationProgress between 0 and 1. updateButtonSize turns
 * that progress into buttonBounds and buttonRounding, which onDraw, the outline provider and the
 * touch listener all read.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Property
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * This is a basic button that has 3 types: Primary, Secondary, and Tertiary.
 *
 * To change the icon size, use [iconSize]
 */
class StandardButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IButton {
    override val buttonTextView: TextView
    override val iconView: ImageLoaderImageView
    /**
     * Returns false until the text view has been laid out. Only the last line is checked, because
     * ellipsizing at maxLines shows up only there.
     */
    override val textIsEllipsized: Boolean
        get() {
            if (buttonTextView.layout == null) {
                return false
            }
            // With one line, lineCount is 1, so index 0 is checked.
            val lastLineNumber = buttonTextView.lineCount - 1
            return buttonTextView.layout.getEllipsisCount(lastLineNumber) > 0
        }
    /**
     * False before the first layout pass, because the layout is still null then.
     */
    override val textIsMultiline: Boolean
        get() {
            if (buttonTextView.layout == null) {
                return false
            }
            return buttonTextView.layout.lineCount > 1
        }

    //region Fields
    //Click animation
    private val clickTranslationY = 2f
    /**
     * Outline stroke widths in pixels; touching a SECONDARY button swaps to the thicker one until
     * the finger is released or the gesture is cancelled.
     */
    private val normalOutlineWidth = UiUtil.convertDPtoPX(context, 2f)
    private val pressedOutlineWidth = UiUtil.convertDPtoPX(context, 3f)
    private val animationDurationMilliseconds: Long = 300
    private val animationDelayMilliseconds: Long = 50
    /**
     * Kept so that a new shrink or expand can cancel an animation that is still running.
     */
    private var currentAnimator: ObjectAnimator? = null
    /**
     * Ranges from 0 (collapsed to a square the size of the height) to 1 (full measured width);
     * updateButtonSize reads it.
     */
    private var animationProgress = 0f
    //Click events
    private val buttonBounds = Rect()
    /**
     * Recomputed by updateButtonSize; it is the corner radius for the clip outline and for the
     * secondary and tertiary stroke.
     */
    private var buttonRounding = 0f
    /**
     * Target state, not the drawn state: it flips as soon as a shrink or expand starts, while
     * animationProgress catches up over the animation.
     */
    private var expanded = true
    /**
     * Read once in init. When it is true, the bounds stay anchored to the left edge and shrink
     * from the right; otherwise they are anchored to the right edge.
     */
    private var isRtl = false
    /**
     * The listener and the view it was registered on are kept together, so the next setScrollView
     * call can detach it from that same observer.
     */
    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var observedScrollView: View? = null
    //Loading Indicator
    private val loadingIndicator = ProgressBar(getContext())
    //Other Fields
    private val innerPadding: Int = this.resources.getDimensionPixelSize(R.dimen.wp_general_padding_half)
    private val padding: Int = this.resources.getDimensionPixelSize(R.dimen.wp_general_padding_double)
    private val shadowPaint = Paint()
    private var buttonBackgroundColor = Color.WHITE
    private val outlinePaint = Paint()
    private val containingLinearLayout: LinearLayout
    //endregion

    override var logStatementLock = false

    /**
     * Changing the priority reruns the whole tone pipeline, because non-primary priorities take
     * their text colour from the tone colour.
     */
    override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
        set(priority) {
            field = priority
            applyTone()
        }

    /**
     * Relays the current icon presence and icon placement, so CoreButtonUtils can arrange the text
     * and icon children.
     */
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL
        set(orientation) {
            field = orientation
            CoreButtonUtils.applyOrientation(containingLinearLayout, buttonOrientation, buttonTextView, iconView.drawable != null, putIconAfterText, innerPadding)
        }

    /**
     * Reapplies the icon layout with the current orientation whenever the placement changes.
     */
    override var putIconAfterText = false
        set(putIconAfterText) {
            field = putIconAfterText
            CoreButtonUtils.applyIcon(iconView, containingLinearLayout, buttonOrientation, buttonTextView, putIconAfterText, innerPadding)
        }

    /**
     * The setter applies the disabled colours or restores the normal ones right away.
     */
    override var isDisabled: Boolean = false
        set(disable) {
            field = disable
            setButtonDisabled()
        }

    /**
     * Swaps the content row for the spinner and updates whether the button is enabled.
     */
    override var isLoading: Boolean = false
        set(isLoading) {
            field = isLoading
            setIsLoading()
        }

    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(buttonText) {
            buttonTextView.text = buttonText
        }

    /**
     * The getter and setter both work in pixels, so reading a value and writing it back keeps the
     * size unchanged.
     */
    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(textSize) {
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }

    override var buttonTone: ButtonTone = ButtonTone.POSITIVE
        set(tone) {
            field = tone
            applyTone()
        }

    /**
     * Each colour setter reruns applyPriority. When applyTone assigns toneColor, textColor and
     * iconColor in turn, applyPriority therefore runs once per assignment and once more at the
     * end.
     */
    override var textColor: Int = Color.WHITE
        set(fontColor) {
            field = fontColor
            applyPriority()
        }

    /**
     * Null leaves the icon drawable's current tint alone; the loading spinner then falls back to
     * textColor.
     */
    override var iconColor: Int? = null
        set(iconColor) {
            field = iconColor
            applyPriority()
        }

    override var shouldTintIcon = true

    /**
     * Writes both dimensions into the existing layout params. The getter reports only the width,
     * which matches the height after any set.
     */
    override var iconSize: Int
        get() = iconView.layoutParams.width
        set(newSize) {
            iconView.layoutParams.width = newSize
            iconView.layoutParams.height = newSize
        }

    override var toneColor: Int = Color.WHITE
        set(buttonColor) {
            field = buttonColor
            applyPriority()
        }

    /**
     * It is used only when animationProgress is at least 0.95. The new value reaches
     * buttonRounding on the next updateButtonSize call, from onMeasure or the animation.
     */
    override var cornerRadius: Float = resources.getDimension(R.dimen.wp_general_button_corner_radius)
        set(cornerRadius) {
            field = cornerRadius
            this.invalidate()
        }

    /**
     * Per-corner radii are not supported here: the getter returns an empty array and the setter
     * only passes a message to logInvalidConfig.
     */
    override var cornerRadii: FloatArray
        get() = floatArrayOf()
        set(cornerRadii) { CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType STANDARD does not support setting corner radii.") }

    /**
     * Starts from the current organisation's theme. init falls back to the application default
     * when this is null, and any assignment recolours the button through applyTone.
     */
    override var theme: IPETheme? = ContextProvider.getThemeForCurrentOrganization()
        set(theme) {
            field = theme
            applyTone()
        }

    /**
     * Inflation must come first, because the children looked up below come from the inflated
     * layout.
     */
    init {
        View.inflate(context, R.layout.wp_core_standard_button, this)

        containingLinearLayout = findViewById(R.id.containing_linear_layout)
        buttonTextView = findViewById(R.id.button_text_view)
        iconView = findViewById(R.id.icon_view)
        setPadding(padding, padding / 2, padding, padding / 2)

        // Assigning through the property setter also runs applyTone, which is safe here because
        // the text and icon views have just been assigned.
        if (theme == null) {
            val applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

            if (applicationComponentAPI != null) {
                theme = applicationComponentAPI.defaultTheme
            }
        }

        // The spinner is added as an extra child after the inflated content; setIsLoading toggles
        // it against the content row.
        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)

        addView(loadingIndicator)
        // The icon stays hidden until configureIcon finds a drawable.
        iconView.visibility = View.GONE
        iconSize = this.resources.getDimensionPixelSize(R.dimen.wp_standard_button_image_size)
        buttonTextSize = this.resources.getDimension(R.dimen.wp_standard_button_text_size)

        applyTone()
        setupClickBehavior()

        // An empty GradientDrawable is set as the background; the visible colours are painted in
        // onDraw instead.
        this.background = GradientDrawable()
        isRtl = context.resources.getBoolean(R.bool.wp_is_right_to_left)
        outlinePaint.isAntiAlias = true
        outlinePaint.style = Paint.Style.STROKE
        outlinePaint.strokeWidth = normalOutlineWidth

        // Clipping follows buttonBounds, so while collapsing, everything outside the shrinking
        // rounded rectangle, including the drawColor fill in onDraw, is cut away.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(buttonBounds.left, buttonBounds.top, buttonBounds.right, buttonBounds.bottom, buttonRounding)
            }
        }

        clipToOutline = true
        expanded = true
        // Starts fully expanded without invalidating. The measured size is still zero here, so the
        // real bounds first appear in onMeasure.
        setAnimation(1.0f, false)
    }

    /**
     * Animates from the current progress rather than from 0, so a collapse that is interrupted
     * expands smoothly from where it stopped.
     */
    private fun expandButton() {
        if (expanded) {
            return
        }
        expanded = true
        doAnimation(animationProgress, 1.0f)
    }

    /**
     * An offset of 0 means the content is back at the top, so the button expands. Downward
     * scrolling past the threshold collapses it, and any other movement leaves it as it is.
     */
    private fun onViewScrolled(dy: Int, offset: Int) {
        if (offset == 0) {
            expandButton()
        } else if (dy > 0) {
            // For the scroll-view listeners, dy and offset are both scrollY, so any position past
            // the threshold counts as a downward scroll.
            if (offset > resources.getDimensionPixelSize(R.dimen.wp_general_bottom_button_offset_threshold)) {
                shrinkButton()
            }
        }
    }

    @SuppressLint("Unused")
    private fun setAnimation(progress: Float) {
        setAnimation(progress, true)
    }

    /**
     * When updateButton is false, only the fields change; the init call relies on this because
     * nothing has been measured yet.
     */
    private fun setAnimation(animationProgress: Float, updateButton: Boolean) {
        this.animationProgress = animationProgress
        updateButtonSize()
        if (updateButton) {
            invalidate()
            invalidateOutline()
        }
    }

    /**
     * Sets isEnabled directly from isDisabled, so it ignores the loading state that setIsLoading
     * also folds into isEnabled.
     */
    private fun setButtonDisabled() {
        // Disabling overrides the colours directly; re-enabling restores them through
        // applyTone, or applyPriority for a custom tone.
        isEnabled = !isDisabled
        if (isDisabled) {
            val disabledTextColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            val disabledBackgroundColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonColor)
            buttonBackgroundColor = disabledBackgroundColor
            outlinePaint.color = disabledBackgroundColor
            buttonTextView.setTextColor(disabledTextColor)
            val icon = iconView.drawable
            if (icon != null) {
                DrawableCompat.setTint(icon, disabledTextColor)
            }

            loadingIndicator.indeterminateDrawable.setTint(disabledTextColor)
            invalidate()
        } else {
            if (buttonTone == ButtonTone.CUSTOM) applyPriority() else applyTone()
        }
    }

    /**
     * Hides the content row rather than the whole view, so the painted background and the bounds
     * stay while the spinner shows.
     */
    private fun setIsLoading() {
        containingLinearLayout.visibility = if (isLoading) View.GONE else View.VISIBLE
        // A button that is loading or disabled receives no enabled clicks.
        isEnabled = !isLoading && !isDisabled
        if (isLoading) {
            CoreButtonUtils.layoutLoadingIndicator(loadingIndicator, containingLinearLayout)
            invalidate()
        }
        loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Picks the background and outline colours from the priority. PRIMARY also derives a darker
     * shadow colour by blending 20% toward a fixed colour, and TERTIARY makes both the background
     * and the outline transparent.
     */
    private fun applyPriority() {
        // A disabled button always keeps its disabled colours, even when a colour setter fires.
        if (isDisabled) { setButtonDisabled(); return }
        when (buttonPriority) {
            ButtonPriority.PRIMARY -> {
                buttonBackgroundColor = toneColor
                shadowPaint.color = ColorUtils.blendARGB(toneColor, -0x1000000, 0.2f)
            }
            ButtonPriority.SECONDARY -> {
                outlinePaint.color = toneColor
                buttonBackgroundColor = Color.WHITE
            }
            ButtonPriority.TERTIARY -> {
                outlinePaint.color = Color.TRANSPARENT
                buttonBackgroundColor = Color.TRANSPARENT
            }
        }

        buttonTextView.setTextColor(textColor)
        val icon = iconView.drawable
        if (icon != null) {
            // Copied to a local value so the smart cast to non-null holds for the tint call.
            val iconColor = iconColor
            if (iconColor != null) {
                DrawableCompat.setTint(icon, iconColor)
            }
        }
        // The spinner follows the icon colour when one is set, and the text colour otherwise.
        loadingIndicator.indeterminateDrawable.setTint(iconColor ?: textColor)
        invalidate()
    }

    /**
     * Call this after setting or clearing the icon's drawable. Visibility and spacing depend on
     * whether a drawable is present, and applyColors reapplies the tint to the new drawable.
     */
    override fun configureIcon(applyColors: Boolean) {
        if (iconView.drawable == null) {
            iconView.visibility = View.GONE
        } else {
            iconView.visibility = View.VISIBLE
            if (applyColors) {
                applyPriority()
            }
            CoreButtonUtils.applyInnerPadding(buttonOrientation, buttonTextView, putIconAfterText, innerPadding)
        }
    }

    /**
     * Returns early when disabled, so the disabled colours are not overwritten. setButtonDisabled
     * calls back into this method when the button is re-enabled.
     */
    private fun applyTone() {
        if (isDisabled) {
            return
        }
        when (buttonTone) {
            ButtonTone.POSITIVE -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR)
                        ?: Color.parseColor("#09aa71")
                // Only PRIMARY buttons use the theme's contrasting text colour; SECONDARY and
                // TERTIARY draw their text in the tone colour on a white or transparent
                // background.
                textColor = if (buttonPriority == ButtonPriority.PRIMARY)
                    theme?.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR)
                        ?: Color.parseColor("#ffffff")
                else
                    toneColor
                iconColor = textColor
            }
            ButtonTone.NEGATIVE -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR)
                        ?: Color.parseColor("#d75e56")
                textColor = if (buttonPriority == ButtonPriority.PRIMARY)
                    theme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR)
                        ?: Color.parseColor("#ffffff")
                else
                    toneColor
                iconColor = textColor
            }
            ButtonTone.NEUTRAL -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR)
                        ?: Color.parseColor("#0091ea")
                textColor = if (buttonPriority == ButtonPriority.PRIMARY)
                    theme?.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR)
                        ?: Color.parseColor("#ffffff")
                else
                    toneColor
                iconColor = textColor
            }
            // A custom tone keeps whatever toneColor and textColor the caller set; it only clears
            // the icon tint so the drawable shows its own colours.
            ButtonTone.CUSTOM -> {
                iconColor = null
                iconView.drawable?.setTintList(null)
            }
        }
        applyPriority()
    }

    //region Custom Click Behavior
    private fun setupClickBehavior() {
        // Handles presses by hand instead of through onTouchEvent, which always returns false. A
        // press counts only inside buttonBounds, so touches on the clipped-away area of a
        // collapsed button are ignored.
        this.setOnTouchListener { view, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Pressed styling applies only when the touch starts inside the bounds;
                    // ACTION_UP and ACTION_CANCEL restore the colours regardless.
                    if (buttonBounds.contains(event.x.toInt(), event.y.toInt())) {
                        when (buttonPriority) {
                            ButtonPriority.PRIMARY -> {
                                // The same 20% blend used for the shadow darkens the whole fill
                                // while the button is pressed. SECONDARY and TERTIARY instead
                                // blend the tone 90% toward a fixed colour for a light tint.
                                buttonBackgroundColor = ColorUtils.blendARGB(toneColor, -0x1000000, 0.2f)
                                if (expanded) {
                                    // This nudges an expanded PRIMARY button down by
                                    // clickTranslationY pixels; the release branch moves it back
                                    // up by the same amount when the button is still expanded.
                                    translationY += clickTranslationY
                                }
                            }
                            ButtonPriority.SECONDARY -> {
                                buttonBackgroundColor = ColorUtils.blendARGB(toneColor, -0x1, 0.9f)
                                outlinePaint.strokeWidth = pressedOutlineWidth
                            }
                            ButtonPriority.TERTIARY -> {
                                outlinePaint.color = toneColor
                                buttonBackgroundColor = ColorUtils.blendARGB(toneColor, -0x1, 0.9f)
                                buttonTextView.paintFlags = buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                            }
                        }
                        invalidate()
                    }
                }
                // Both release and cancel restore the resting look, but only a release inside the
                // bounds counts as a click.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    when (buttonPriority) {
                        ButtonPriority.PRIMARY -> {
                            if (expanded) {
                                translationY -= clickTranslationY
                            }
                            buttonBackgroundColor = toneColor
                        }
                        ButtonPriority.SECONDARY -> {
                            buttonBackgroundColor = Color.WHITE
                            outlinePaint.strokeWidth = normalOutlineWidth
                        }
                        ButtonPriority.TERTIARY -> {
                            buttonBackgroundColor = Color.TRANSPARENT
                            outlinePaint.color = Color.TRANSPARENT
                            buttonTextView.paintFlags = buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                        }
                    }

                    invalidate()
                    //If we clicked and released on this view, do the click listener.
                    if (view != null && buttonBounds.contains(event.x.toInt(), event.y.toInt()) && event.action != MotionEvent.ACTION_CANCEL) {
                        view.performClick()
                    }
                }
            }
            // Returning true only for touches inside the bounds means that later events of the
            // gesture are consumed only when it started inside the button.
            buttonBounds.contains(event.x.toInt(), event.y.toInt())
        }
    }
    //endregion

    //region Drawing
    private fun updateButtonSize() {
        // Reads the measured size, so it returns empty bounds until measuring has happened.
        val height = measuredHeight
        val width = measuredWidth
        // It interpolates from a square to the full width. For example, with height 48, width 200
        // and progress 0.5, this gives 48 + 152 × 0.5 = 124, so the bounds are 76..200 left to
        // right, or 0..124 when isRtl is true.
        val animatedWidth = (height + (width - height) * animationProgress).toInt()
        var left = width - animatedWidth
        var right = width

        if (isRtl) {
            left = 0
            right = animatedWidth
        }
        buttonBounds[left, 0, right] = height

        // Near full width, the configured radius applies. Otherwise the radius grows toward half
        // the height: progress 0.5 at height 48 gives 12, and progress 0 gives 24, which is a
        // circle.
        buttonRounding = if (animationProgress >= 0.95f)
            cornerRadius
        else
            height / 2f * (1.0f - animationProgress)
    }

    /**
     * The drawing order is the background fill, then either the PRIMARY shadow strip or the
     * SECONDARY and TERTIARY stroke, then the children through super.onDraw.
     */
    override fun onDraw(canvas: Canvas) {
        val outlineWidthPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)

        // This fills the whole canvas. The visible shape comes from the outline clip set up in
        // init.
        canvas.drawColor(buttonBackgroundColor)
        // The shadow is a strip 2 dp tall along the bottom of the bounds, drawn only for an
        // expanded, enabled PRIMARY button.
        if (expanded && buttonPriority == ButtonPriority.PRIMARY && !isDisabled) {
            canvas.drawRect(
                buttonBounds.left.toFloat(),
                (buttonBounds.top + buttonBounds.height() - outlineWidthPixels).toFloat(),
                buttonBounds.right.toFloat(),
                buttonBounds.bottom.toFloat(),
                shadowPaint
            )
        } else if (buttonPriority == ButtonPriority.SECONDARY || buttonPriority == ButtonPriority.TERTIARY) {
            // The stroke uses the same radius as the clip outline. TERTIARY has a transparent
            // outline colour except while it is pressed.
            canvas.drawRoundRect(
                buttonBounds.left.toFloat(),
                buttonBounds.top.toFloat(),
                buttonBounds.right.toFloat(),
                buttonBounds.bottom.toFloat(),
                buttonRounding,
                buttonRounding,
                outlinePaint
            )
        }

        // The padding and the child positions are reset on every draw, because an animation frame
        // may have changed them.
        if (expanded) {
            setPadding(padding, padding / 2, padding, padding / 2)
            //make sure the text is visible.
            buttonTextView.visibility = View.VISIBLE

            if (isLoading) {
                loadingIndicator.left = buttonBounds.left
                loadingIndicator.right = buttonBounds.right
            }
        } else {
            setPadding(padding / 2, padding / 2, padding / 2, padding / 2)
            //make sure the disappearing text doesn't show up if the user clicked during animation.
            if (buttonBounds.left >= iconView.left || buttonBounds.right <= iconView.right) {

                buttonTextView.visibility = View.INVISIBLE
                // Centres the icon in the shrunken bounds, less half the padding. For example,
                // with bounds 152..200, iconSize 24 and padding 32, the result is 24 + 152 - 12 -
                // 16 = 148.
                iconView.left = (buttonBounds.right - buttonBounds.left) / 2 + buttonBounds.left - iconSize / 2 - padding / 2
                iconView.right = buttonBounds.right

                loadingIndicator.left = buttonBounds.left
                loadingIndicator.right = buttonBounds.right
            }
        }
        super.onDraw(canvas)
    }
    //endregion

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean = false

    /**
     * This provides a way for the button to grow/shrink itself based on the recycler view scroll offset
     * If the TalkBack accessibility reader is active, then this does nothing. The button will remain expanded.
     *
     * @param recyclerView The recycler view to observe
     */
    fun setRecyclerView(recyclerView: RecyclerView?) {
        //If we're using talkback accessibility reader, don't do anything.
        if (AccessibilityUtil.isTalkBackEnabled(context) || recyclerView == null) {
            return
        }

        // Every call adds a new listener to the given RecyclerView; the vertical scroll offset is
        // passed along with dy.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onViewScrolled(dy, recyclerView.computeVerticalScrollOffset())
            }
        })
    }

    /**
     * This provides a way for the button to grow/shrink itself based on the nested scroll view scroll amount
     * If the TalkBack accessibility reader is active, then this does nothing. The button will remain expanded.
     *
     * @param nestedScrollView The nested scroll view to observe
     */
    fun setScrollView(nestedScrollView: NestedScrollView?) {
        //If we're using talkback accessibility reader, don't do anything.
        if (AccessibilityUtil.isTalkBackEnabled(context) || nestedScrollView == null) {
            return
        }
        // The earlier listener is removed from the observer of the view it was added to.
        onScrollChangedListener?.let {
            observedScrollView?.viewTreeObserver?.removeOnScrollChangedListener(it)
        }
        // Replaces the earlier listener. The NestedScrollView overload and the ScrollView overload
        // share the same listener and observed-view fields, so either call detaches the listener
        // set by the other.
        onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
            onViewScrolled(nestedScrollView.scrollY, nestedScrollView.scrollY)
        }
        nestedScrollView.viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)
        observedScrollView = nestedScrollView
    }

    /**
     * This provides a way for the button to grow/shrink itself based on the scroll amount
     * If the TalkBack accessibility reader is active, then this does nothing. The button will remain expanded.
     *
     * @param scrollView The scroll view to observe
     */
     fun setScrollView(scrollView: ScrollView?) {
        //If we're using talkback accessibility reader, don't do anything.
        if (AccessibilityUtil.isTalkBackEnabled(context) || scrollView == null) {
            return
        }
        onScrollChangedListener?.let {
            observedScrollView?.viewTreeObserver?.removeOnScrollChangedListener(it)
        }
        // Reports the absolute scrollY in place of a delta, the same way as the NestedScrollView
        // overload.
        onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
            onViewScrolled(scrollView.scrollY, scrollView.scrollY)
        }
        scrollView.viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)
        observedScrollView = scrollView
    }

    /**
     * Collapses the button so only the icon shows
     */
    private fun shrinkButton() {
        // A collapsed button shows only its icon, so it never collapses without a drawable.
        if (!expanded || iconView.drawable == null) {
            return
        }
        expanded = false
        doAnimation(animationProgress, 0f)
    }

    /**
     * It cancels any running animation and starts a new one from the given progress. The 50 ms
     * start delay applies to every shrink and expand.
     */
    private fun doAnimation(startProgress: Float, endProgress: Float) {
        if (startProgress == endProgress) {
            return
        }

        if (currentAnimator?.isRunning == true) {
            currentAnimator?.cancel()
        }

        // The animator drives the one-argument setAnimation(Float) through a Property, which is
        // why that overload exists.
        val animator = ObjectAnimator.ofFloat(this, object : Property<StandardButton, Float>(Float::class.java, "animation") {
            override fun get(target: StandardButton): Float = target.animationProgress
            override fun set(target: StandardButton, value: Float) = target.setAnimation(value)
        }, startProgress, endProgress)
        animator.duration = animationDurationMilliseconds
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.startDelay = animationDelayMilliseconds
        animator.start()
        currentAnimator = animator
    }

    /**
     * Recomputes the bounds after every measure, so a size change keeps the drawn shape, the clip
     * and the touch area in step with the new dimensions.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateButtonSize()
    }
}
