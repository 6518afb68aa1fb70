/*
 * Draws a round shortcut button: a colored circle that holds an icon, or a spinner while loading,
 * beside a text label, all placed inside a linear layout inflated from a layout resource. Public
 * properties feed three private painters: applyTone derives the tone, text and icon colors from
 * the theme, applyPriority paints the circle, label, icon and spinner from those colors, and
 * setButtonDisabled swaps in the disabled palette. Each color setter calls applyPriority itself,
 * so one applyTone pass repaints several times before its closing applyPriority. A touch listener
 * on the circle draws the pressed look and fires the click.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.UiUtil

class ShortcutButton: FrameLayout, IButton {
    override var buttonTextView: TextView
    private var containingLinearLayout: LinearLayout
    override var iconView: ImageLoaderImageView

    /**
     * A null icon color leaves the icon drawable's current tint as it is, because applyPriority
     * tints only when a color is set.
     */
    override var iconColor: Int? = null
        set(value) {
            field = value
            applyPriority()
        }
    override var isDisabled: Boolean = false
        set(value) {
            field = value
            setButtonDisabled()
        }
    /**
     * Only the icon and spinner visibility and the enabled flags change here; colors are kept.
     */
    override var isLoading: Boolean = false
        set(value) {
            field = value
            setIsLoading()
        }
    /**
     * Passed to every CoreButtonUtils.logInvalidConfig call made by this class.
     */
    override var logStatementLock: Boolean = false
    override var putIconAfterText: Boolean = false
        set(value) {
            field = value
            applyPutIconAfterText()
        }

    private val innerPadding = resources.getDimensionPixelSize(R.dimen.wp_general_padding_half)
    /**
     * Added to the icon size to give the circle's width and height; see iconSize.
     */
    private val iconPadding = resources.getDimensionPixelSize(R.dimen.wp_general_padding)
    private val normalCircleElevation = resources.getDimension(R.dimen.wp_shortcut_button_elevation)
    /**
     * Raw pixels, used while a press is held; normalCircleElevation is restored on release.
     */
    private val pressedCircleElevation = 3F
    private var circleBackground: FrameLayout
    /**
     * This single drawable serves as the circle background, so every colorifyDrawable call on it
     * repaints the circle in place.
     */
    private var circleBackgroundImage = ContextCompat.getDrawable(context, R.drawable.wp_core_circle_background)
    private var loadingIndicator = ProgressBar(context)

    override var buttonOrientation: ButtonOrientation = ButtonOrientation.VERTICAL
        set(value) {
            field = value
            applyButtonOrientation()
        }

    override var buttonTone: ButtonTone = ButtonTone.POSITIVE
        set(value) {
            field = value
            applyTone()
        }

    override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
        set(value) {
            field = value
            // TERTIARY is still stored, but the tone is not reapplied; a later applyPriority then
            // leaves the circle color as it was.
            if (value == ButtonPriority.TERTIARY) {
                CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType SHORTCUT does not support TERTIARY priority.")
                return
            }
            applyTone()
        }

    override var toneColor = Color.WHITE
        set(value) {
            field = value
            applyPriority()
        }

    override var shouldTintIcon: Boolean = true

    override var textColor = Color.WHITE
        set(value) {
            field = value
            applyPriority()
        }

    /**
     * The resting circle color. The touch listener lightens it on press and restores it on
     * release, so it must be updated before any repaint.
     */
    private var circleBackgroundColor = Color.WHITE

    /**
     * Used for branded colors only through applyTone; when it is null, every tone falls back to
     * white.
     */
    override var theme: IPETheme? = ContextProvider.getThemeForCurrentOrganization()
        set(value) {
            field = value
            applyTone()
        }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context) : super(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    init {
        // The views must be found before anything below assigns theme, because that setter runs
        // applyTone, which reads the icon, label and circle.
        View.inflate(context, R.layout.wp_core_shortcut_button, this)
        circleBackground = findViewById(R.id.wp_shortcut_circle)
        iconView = findViewById(R.id.wp_shortcut_icon)
        buttonTextView = findViewById(R.id.wp_shortcut_text)
        containingLinearLayout = findViewById(R.id.containing_linear_layout)

        UiUtil.colorifyDrawable(circleBackgroundImage, circleBackgroundColor)
        circleBackground.background = circleBackgroundImage

        if (theme == null) {
            // Used only when no organization theme was found; if the component is also missing,
            // theme stays null and the white fallbacks apply.
            val avc = ComponentAPIProvider.componentAPIProvider.get(ComponentAPIKey.MyChartRef, IApplicationComponentAPI::class.java)
            if (avc != null) theme = avc.defaultTheme
        }

        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        circleBackground.addView(loadingIndicator)
        (this as IButton).iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        (this as IButton).buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)
        // Paints the first colors from the theme that was resolved above.
        applyTone()
        setupClickBehavior()
    }

    /**
     * Disabling changes only what is drawn; textColor and iconColor are not touched, so
     * re-enabling can paint them again.
     */
    private fun setButtonDisabled() {
        circleBackground.isEnabled = !isDisabled
        isEnabled = !isLoading
        if (isDisabled) {
            val disabledTextColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            circleBackgroundColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonColor)
            UiUtil.colorifyDrawable(circleBackgroundImage, circleBackgroundColor)
            buttonTextView.setTextColor(disabledTextColor)
            if (iconView.drawable != null) {
                DrawableCompat.setTint(iconView.drawable, disabledTextColor)
            }
            loadingIndicator.indeterminateDrawable.setTint(disabledTextColor)
        } else {
            // Precomputes the resting color. For a non-CUSTOM tone, applyTone then reloads the
            // theme colors, while CUSTOM keeps the caller's toneColor and textColor and only
            // repaints.
            circleBackgroundColor = when(buttonPriority) {
                ButtonPriority.PRIMARY -> toneColor
                ButtonPriority.SECONDARY -> Color.WHITE
                ButtonPriority.TERTIARY -> Color.TRANSPARENT
            }
            if (buttonTone == ButtonTone.CUSTOM) applyPriority() else applyTone()
        }
    }

    private fun setIsLoading() {
        // The circle accepts touches only when it is neither loading nor disabled; the spinner
        // replaces the icon inside the same circle.
        circleBackground.isEnabled = !isLoading && !isDisabled
        isEnabled = !isLoading
        iconView.visibility = if (isLoading) View.GONE else View.VISIBLE
        loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
        invalidate()
    }

    private fun applyTone() {
        // While disabled, tone changes are deferred; setButtonDisabled(false) reapplies the tone
        // (or, for CUSTOM, only the priority), which recomputes the circle color.
        if (isDisabled) return
        when(buttonTone) {
            ButtonTone.POSITIVE -> {
                // With no theme every tone falls back to white, and a PRIMARY icon to black so it
                // shows on that white.
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR) ?: Color.WHITE
                textColor = Color.BLACK
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) theme?.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR) ?: Color.BLACK else toneColor
            }
            ButtonTone.NEGATIVE -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR) ?: Color.WHITE
                textColor = Color.BLACK
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) theme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR) ?: Color.BLACK else toneColor
            }
            ButtonTone.NEUTRAL -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR) ?: Color.WHITE
                textColor = Color.BLACK
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) theme?.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR) ?: Color.BLACK else toneColor
            }
            ButtonTone.CUSTOM -> {
                iconColor = null
                iconView.drawable?.setTintList(null)
            }
        }
        applyPriority()
    }

    /**
     * When disabled, this hands off to setButtonDisabled so that no color setter can repaint over
     * the disabled palette.
     */
    private fun applyPriority() {
        if (isDisabled) { setButtonDisabled(); return }
        when(buttonPriority) {
            ButtonPriority.PRIMARY -> {
                circleBackgroundColor = toneColor
            }
            ButtonPriority.SECONDARY -> {
                circleBackgroundColor = Color.WHITE
            }
            ButtonPriority.TERTIARY -> {}
        }
        UiUtil.colorifyDrawable(circleBackgroundImage, circleBackgroundColor)
        buttonTextView.setTextColor(textColor)
        // The icon is tinted only when both a drawable and a color exist; the spinner falls back
        // to the text color when there is no icon color.
        if (iconView.drawable != null && iconColor != null) {
            DrawableCompat.setTint(iconView.drawable, iconColor!!)
        }
        loadingIndicator.indeterminateDrawable.setTint(iconColor ?: textColor)
    }

    private fun applyPutIconAfterText() {
        // The children are re-added in the new order, and the inner padding is reapplied because
        // the side facing the label changes.
        containingLinearLayout.removeAllViews()
        if (putIconAfterText) {
            containingLinearLayout.addView(buttonTextView)
            containingLinearLayout.addView(circleBackground)
        } else {
            containingLinearLayout.addView(circleBackground)
            containingLinearLayout.addView(buttonTextView)
        }
        CoreButtonUtils.applyInnerPadding(buttonOrientation, buttonTextView, putIconAfterText, innerPadding)
        this.invalidate()
    }

    private fun applyButtonOrientation() {
        // Also passes whether an icon drawable is present, so the layout can change when the
        // button has only text.
        CoreButtonUtils.applyOrientation(containingLinearLayout, buttonOrientation, buttonTextView, iconView.drawable != null, putIconAfterText, innerPadding)
        setTextViewConstraint()
    }

    /*
        Sizes the text view relative to the icon: a fixed width when vertical,
        a fixed height when horizontal.
     */
    private fun setTextViewConstraint() {
        // For example, an icon size of 40 px gives a 48 px label width in vertical mode, or a 48
        // px label height in horizontal mode.
        val iconTextSize = 1.2 * iconSize
        buttonTextView.layoutParams.width = if (buttonOrientation == ButtonOrientation.VERTICAL) iconTextSize.toInt() else LayoutParams.WRAP_CONTENT
        buttonTextView.layoutParams.height = if (buttonOrientation == ButtonOrientation.HORIZONTAL) iconTextSize.toInt() else LayoutParams.WRAP_CONTENT
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupClickBehavior() {
        circleBackground.setOnTouchListener { view, motionEvent ->
            val rect = Rect(circleBackground.left, circleBackground.top, circleBackground.right, circleBackground.bottom)
            // Overwrites the rect with the circle's hit area in parent coordinates. Event x and y
            // are relative to the circle, so adding left and top moves them into the same
            // coordinates.
            circleBackground.getHitRect(rect)
            val contains = rect.contains(motionEvent.x.toInt() + circleBackground.left, motionEvent.y.toInt() + circleBackground.top)
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (contains) {
                        // Lightens the resting color 10% toward white; for example, black
                        // 0xFF000000 becomes about 0xFF191919.
                        UiUtil.colorifyDrawable(circleBackgroundImage, ColorUtils.blendARGB(circleBackgroundColor, Color.WHITE, 0.1F))
                        circleBackground.elevation = pressedCircleElevation
                        buttonTextView.paintFlags = buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        invalidate()
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // The resting look is restored on every release or cancel, even outside the
                    // circle, but a click fires only when the finger lifts inside it.
                    if (view != null) {
                        UiUtil.colorifyDrawable(circleBackgroundImage, circleBackgroundColor)
                        circleBackground.elevation = normalCircleElevation
                        buttonTextView.paintFlags = buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                        if (contains) {
                            view.performClick()
                            callOnClick()
                        }
                    }
                    invalidate()
                }
            }
            // Returning false for a down outside the circle declines the gesture, so later events
            // of that gesture are not delivered here.
            contains
        }
    }

    /**
     * Callers pass true to repaint the colors, for example after the icon drawable changes, so
     * that the new drawable gets the current tint.
     */
    override fun configureIcon(shouldApply: Boolean) {
        if (shouldApply) {
            applyPriority()
        }
    }

    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(value) {
            buttonTextView.text = value
        }

    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(size) {
            // Pixel units, so values from getDimension are not scaled again; the getter also
            // reports pixels, so the two round-trip.
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }

    @SuppressLint("GetContentDescriptionOverride")
    override fun getContentDescription(): CharSequence {
        // An empty string is returned when the circle has no description.
        return circleBackground.contentDescription ?: ""
    }

    override fun setContentDescription(contentDescription: CharSequence?) {
        circleBackground.contentDescription = contentDescription
    }

    /**
     * Always reads as an empty array; values that are set are discarded after a log call.
     */
    override var cornerRadii: FloatArray
        get() = FloatArray(0)
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType SHORTCUT does not support setting corner radii.")
        }

    override var cornerRadius: Float
        get() = 0F
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType SHORTCUT does not support setting corner radius.")
        }

    /**
     * The icon is kept square and the circle grows by iconPadding; for example, a 40 px icon with
     * 16 px padding gives a 56 px circle.
     */
    override var iconSize: Int
        get() = iconView.layoutParams.width
        set(width) {
            iconView.layoutParams.width = width
            iconView.layoutParams.height = width
            circleBackground.layoutParams.width = iconPadding + width
            circleBackground.layoutParams.height = width + iconPadding
            setTextViewConstraint()
        }

    override val textIsEllipsized: Boolean
        get() {
            // Before the first layout pass there is no layout, so this reports false. After it,
            // only the last line's ellipsis count is checked.
            if (buttonTextView.layout == null) return false
            return (buttonTextView.layout.getEllipsisCount(buttonTextView.lineCount-1) > 0)
        }

    override val textIsMultiline: Boolean
        get() = (buttonTextView.lineCount > 1)

    /**
     * The listener goes only to the circle's callback, so taps outside the circle do not click.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        // Clicks are listened to on the circle only, not on the whole FrameLayout.
        InstrumentationCallbacks.setOnClickListenerCalled(circleBackground, l)
    }
}
