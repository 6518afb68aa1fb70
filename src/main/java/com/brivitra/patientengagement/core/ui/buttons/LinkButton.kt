/*
 * A link-style button view: it inflates a layout holding a container with text and an icon, adds a
 * progress spinner next to that container, and implements IButton by sending property changes into
 * color, icon, orientation and loading updates. Colors flow from the theme into toneColor, which
 * sets textColor and iconColor, and each of those setters calls applyColors. While isDisabled is
 * true, applyColors does nothing and a fixed disabled color is shown instead. A touch listener
 * dims and underlines the button on press, restores it on release, and clicks only when the
 * release lands inside the view.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.session.theme.styles.ITextStyle
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

@StabilityInferred(parameters = 0)
open class LinkButton : LinearLayout, IButton {

    override lateinit var buttonTextView: TextView
    override lateinit var iconView: ImageLoaderImageView
    /**
     * Each assignment updates isEnabled and repaints, either with the disabled color or through
     * applyColors.
     */
    override var isDisabled = false
        set(value) {
            field = value
            setButtonDisabled()
        }
    override var isLoading = false
        set(value) {
            field = value
            setIsLoading()
        }
    /**
     * Passed to every logInvalidConfig call below, which the unsupported setters use.
     */
    override var logStatementLock: Boolean = false
    override var putIconAfterText = false
        set(value) {
            field = value
            // Reads iconView and containingLinearLayout, so this must not run before the
            // constructor has inflated them.
            CoreButtonUtils.applyIcon(iconView, containingLinearLayout, buttonOrientation, buttonTextView, putIconAfterText, innerPadding)
        }
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL
        set(value) {
            field = value
            CoreButtonUtils.applyOrientation(containingLinearLayout, buttonOrientation, buttonTextView, iconView.drawable != null, putIconAfterText, innerPadding)
        }
    override var buttonTone: ButtonTone = ButtonTone.NEUTRAL
    /**
     * One assignment sets both textColor and iconColor, and each of them calls applyColors, so the
     * button repaints twice.
     */
    override var toneColor: Int = Color.WHITE
        set(value) {
            field = value
            textColor = value
            iconColor = value
        }
    override var shouldTintIcon: Boolean = true
    override var textColor: Int = Color.WHITE
        get() {
            // The theme's link color wins over the stored value. The assigned color only shows
            // when buttonTone is CUSTOM or the theme has no Link style.
            return linkThemeColor ?: field
        }
        set(value) {
            field = value
            applyColors()
        }
    /**
     * The initializer writes the field directly and skips this setter. Later null assignments are
     * ignored, and a non-null theme also resets toneColor to its LINK_COLOR.
     */
    override var theme: IPETheme? = ContextProvider.getThemeForCurrentOrganization()
        set(value) {
            if (value != null) {
                field = value
                toneColor = value.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR)
            }
        }

    private val loadingIndicator: ProgressBar = ProgressBar(context)
    private val innerPadding = resources.getDimensionPixelSize(R.dimen.wp_general_padding_half)
    /**
     * The explicit icon color, used only when linkThemeColor is null.
     */
    private var iconColorValue: Int? = null

    /**
     * Holds the text and icon, and is hidden while loading so that the spinner shows alone.
     */
    var containingLinearLayout: LinearLayout

    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, layoutResId: Int = R.layout.wp_core_link_button): super(context, attrs, defStyleAttr) {
        inflate(context, layoutResId, this)
        containingLinearLayout = findViewById(R.id.containing_linear_layout)
        buttonTextView = findViewById(R.id.button_text_view)
        iconView = findViewById(R.id.icon_view)

        if (theme == null) {
            val applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            if (applicationAPI != null) {
                // Goes through the theme setter, which also sets toneColor.
                theme = applicationAPI.defaultTheme
            }
        }

        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        // The spinner is added as a sibling of the inflated container, so it stays visible when
        // the container is GONE.
        addView(loadingIndicator)
        iconView.visibility = View.GONE

        // The iconSize setter writes iconView's layoutParams, which must come from the inflated
        // layout.
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_link_button_image_size)
        // The buttonTextSize setter ignores this dimension when the theme has a Link text style.
        buttonTextSize = resources.getDimension(R.dimen.wp_link_button_text_size)
        // Sets text and icon color in one step, falling back to white when there is no theme.
        toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR) ?: Color.WHITE

        setupClickBehavior()
    }

    /**
     * Apply all of the colors to the text and images within the button.
     */
    private fun applyColors() {
        if (isDisabled) {
            // Returning early keeps the disabled color set by setButtonDisabled from being
            // overwritten by later color changes.
            return
        }

        // Set colors
        if (isInEditMode) {
            // A fixed color used only in the layout editor preview.
            buttonTextView.setTextColor(Color.parseColor("#00a1db"))
        } else {
            buttonTextView.setTextColor(textColor)
        }

        if (iconView.drawable != null && iconColor != null) {
            DrawableCompat.setTint(iconView.drawable, iconColor!!)
        }

        // The spinner follows the icon color and falls back to the text color.
        loadingIndicator.indeterminateDrawable.setTint(iconColor ?: textColor)
    }

    private fun isInside(v: View, event: MotionEvent): Boolean {
        // Coordinates are relative to the view, and both edges count as inside. For example, x
        // equal to measuredWidth is still inside.
        return !(event.x < 0 || event.y < 0 || event.x > v.measuredWidth || event.y > v.measuredHeight)
    }

    private fun setButtonDisabled() {
        // Keep "isEnabled" in step with the disabled state.
        isEnabled = !isDisabled
        if (isDisabled) {
            // A fixed resource color that replaces the theme colors while disabled.
            val buttonTextColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            buttonTextView.setTextColor(buttonTextColor)
            iconView.drawable?.let {
                DrawableCompat.setTint(it, buttonTextColor)
            }
            loadingIndicator.indeterminateDrawable.setTint(buttonTextColor)
        } else {
            // Re-enabling repaints with the normal colors.
            applyColors()
        }
    }

    private fun setIsLoading() {
        val hideInternalViews = isLoading
        containingLinearLayout.visibility = if (hideInternalViews) View.GONE else View.VISIBLE
        isEnabled = !isLoading && !isDisabled

        if (isLoading) {
            // Places the spinner relative to the container before it is made visible.
            CoreButtonUtils.layoutLoadingIndicator(loadingIndicator, containingLinearLayout)
            invalidate()
        }

        loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private fun setupClickBehavior() {
        // The listener returns true only for events inside the bounds, so events outside, such as
        // a move past the edge, are not consumed.
        setOnTouchListener { view, event ->
            when(event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The pressed look appears only for presses that start inside the view.
                    if (isInside(view!!, event)) {
                        onTouchDown()
                        invalidate()
                    }
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // Runs on every up or cancel, even outside the view, so the dimming and
                    // underline are always cleared.
                    onTouchUp()
                    // A click fires only for ACTION_UP inside the bounds. A cancel or a release
                    // outside only restores the look.
                    if (view != null && event != null && isInside(view, event) && event.action != MotionEvent.ACTION_CANCEL) {
                        view.performClick()
                    }
                    invalidate()
                }
            }
            isInside(view!!, event!!)
        }
    }

    /**
     * Configure the icon within this button
     */
    override fun configureIcon(tintIcon: Boolean) {
        // Icon visibility follows whether a drawable is set.
        if (iconView.drawable == null) {
            iconView.visibility = View.GONE
        } else {
            iconView.visibility = View.VISIBLE

            if (tintIcon) {
                applyColors()
            }

            // Spacing between icon and text depends on the orientation and on which side the icon
            // sits.
            CoreButtonUtils.applyInnerPadding(buttonOrientation, buttonTextView, putIconAfterText, innerPadding)
        }
    }

    override var buttonPriority: ButtonPriority
        get()  {
            // This is always a Tertiary priority button.
            return ButtonPriority.TERTIARY
        }
        set(value) {
            // The value is ignored, and the setter only logs.
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType LINK does not support changing priority.")
        }

    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(value) {
            buttonTextView.text = value
        }

    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(value) {
            // A theme Link style overrides the given value and applies its own size in sp. The
            // value is used as pixels only when there is no such style.
            val textStyle: ITextStyle? = theme?.getTextStyle(FontRamp.Link)
            if (textStyle != null) {
                buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.fontSize())
            } else {
                buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
            }
        }

    override var cornerRadii: FloatArray
        get() = floatArrayOf()
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType LINK does not support setting corner radii.")
        }

    override var cornerRadius: Float
        get() = 0f
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType LINK does not support setting corner radius.")
        }

    override var iconColor: Int?
        get() = linkThemeColor ?: iconColorValue
        set(value) {
            iconColorValue = value
            applyColors()
        }

    override var iconSize: Int
        get() = iconView.layoutParams.width
        set(value) {
            // Width and height are set equal, so the icon is always square.
            iconView.layoutParams.width = value
            iconView.layoutParams.height = value
        }

    val linkThemeColor: Int?
        get() = when (buttonTone) {
            // CUSTOM returns null so that textColor and iconColor fall back to their stored
            // values. Every other tone uses the theme's Link font color.
            ButtonTone.CUSTOM -> null
            else -> theme?.getTextStyle(FontRamp.Link)?.fontColor(false)
        }

    override val textIsEllipsized: Boolean
        get() {
            if (buttonTextView.layout == null)
                // The layout is null before the first layout pass, so this reports false.
                return false

            // Only the last line is checked for ellipsis.
            return buttonTextView.layout.getEllipsisCount(buttonTextView.lineCount - 1) > 0
        }

    override val textIsMultiline: Boolean
        get() = buttonTextView.lineCount > 1

    /**
     * If a user touches a button, we just want to dim the button.  As soon as the user removes their finger, the button should revert.
     */
    open fun onTouchDown() {
        // Blends 20% toward black. For example, white (255,255,255) becomes about (204,204,204).
        val toneColorUserTouch: Int = ColorUtils.blendARGB(textColor, Color.BLACK, 0.2f)
        val iconColorOnUserTouch: Int
        if (iconColor == null) {
            // Without an icon color, the dimmed tint is based on white.
            iconColorOnUserTouch = ColorUtils.blendARGB(Color.WHITE, Color.BLACK, 0.2f)
        } else {
            iconColorOnUserTouch = ColorUtils.blendARGB(iconColor!!, Color.BLACK, 0.2f)
        }
        buttonTextView.setTextColor(toneColorUserTouch)

        iconView.drawable?.let {
            DrawableCompat.setTint(it, iconColorOnUserTouch)
        }

        // Add underline to link button
        buttonTextView.paintFlags = buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    /**
     * Apply normal colors after a user stops touching the button.
     */
    open fun onTouchUp() {
        // Apply normal color
        buttonTextView.setTextColor(textColor)

        // Without an icon color, the tint list is cleared so the drawable shows its own colors.
        if (iconColor != null) {
            iconView.drawable?.let {
                DrawableCompat.setTint(it, iconColor!!)
            }
        } else {
            iconView.drawable?.let {
                DrawableCompat.setTintList(it, null)
            }
        }

        // Remove underline from link button
        buttonTextView.paintFlags = buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
    }
}
