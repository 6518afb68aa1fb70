/*
 * Draws an icon-only button whose rounded square background, icon tint and spinner colour come
 * from its tone, priority and theme. Painting starts in applyTone, which sets toneColor and
 * iconColor, and each of those setters runs applyPriority. applyPriority writes the shared
 * roundedSquareBackgroundColor, which setButtonDisabled and setPressed also read and overwrite.
 * While isDisabled is true, applyTone does nothing and applyPriority hands off to
 * setButtonDisabled, so the disabled grey wins. Properties for text, orientation and icon
 * placement only log through CoreButtonUtils.logInvalidConfig and keep their fixed getter values.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * An icon-only button with a rounded square background and a loading indicator.
 */
class EmbeddedInputButton : FrameLayout, IButton {
    lateinit override var iconView: ImageLoaderImageView

    lateinit private var roundedSquareBackground: FrameLayout

    override val textIsEllipsized = false

    override val textIsMultiline: Boolean = false

    lateinit private var roundedSquareBackgroundImage: ShapeDrawable

    /**
     * Each read returns a new TextView that is not attached to this layout. Writes are dropped
     * after logging.
     */
    override var buttonTextView: TextView
        get() = TextView(context)
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType EMBEDDED_INPUT does not support buttonTextView.")
        }

    /**
     * @param isDisabled : whether or not the button is disabled
     */
    override var isDisabled = false
        set(isDisabled) {
            field = isDisabled
            setButtonDisabled()
        }

    /**
     * @param isLoading : whether or not the button is loading
     */
    override var isLoading = false
        set(isLoading) {
            field = isLoading
            setIsLoading()
        }

    /**
     * Like buttonTextView, the text, colour, size, placement and orientation properties below
     * ignore writes and always read back the fixed value in their getter.
     */
    override var buttonText: String
        get() = ""
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType EMBEDDED_INPUT does not support buttonText.")
        }

    override var textColor: Int
        get() = Color.WHITE
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType EMBEDDED_INPUT does not support textColor.")
        }

    override var buttonTextSize: Float
        get() = 0f
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType EMBEDDED_INPUT does not support buttonTextSize.")
        }

    override var putIconAfterText: Boolean
        get() = false
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType EMBEDDED_INPUT does not support putIconAfterText.")
        }

    override var buttonOrientation: ButtonOrientation
        get() = ButtonOrientation.VERTICAL
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType EMBEDDED_INPUT does not support ButtonOrientation")
        }

    /**
     * The initializer only stores the field. The setter first runs when the constructor assigns
     * the same value after inflation, because applyIconSize needs iconView and its layoutParams to
     * be non-null.
     */
    override var iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        set(size) {
            field = size
            applyIconSize(size)
        }

    override var buttonTone: ButtonTone = ButtonTone.POSITIVE
        set(value) {
            field = value
            applyTone()
        }

    /**
     * TERTIARY is stored but not painted. A later repaint keeps the last background colour, and
     * re-enabling paints the background transparent.
     */
    override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
        set(value) {
            field = value
            if (value == ButtonPriority.TERTIARY) {
                CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType EMBEDDED_INPUT does not support TERTIARY priority.")
            } else {
                applyTone()
            }
        }

    /**
     * applyTone also assigns this, so every tone change runs applyPriority through this setter.
     */
    override var toneColor: Int = Color.WHITE
        set(value) {
            field = value
            applyPriority()
        }

    override var iconColor: Int? = null
        set(value) {
            field = value
            applyPriority()
        }

    override var shouldTintIcon: Boolean = true

    /**
     * Copies one radius into all eight x/y slots. The outline provider reads this property each
     * time, but setting cornerRadii directly does not change the outline.
     */
    override var cornerRadius = 0f
        set(radius) {
            field = radius
            cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
            invalidate()
        }

    /**
     * RoundRectShape expects at least eight values, an x/y pair for each corner, so an array that
     * starts empty must be filled before it reaches applyCornerRadii.
     */
    override var cornerRadii: FloatArray = floatArrayOf()
        set(genRadius) {
            field = genRadius
            applyCornerRadii(genRadius)
            invalidate()
        }

    /**
     * Unlike a later assignment, the initializer does not run the setter, so the constructor
     * paints the first colours itself.
     */
    override var theme: IPETheme? = ContextProvider.getThemeForCurrentOrganization()
        set(value) {
            field = value
            applyTone()
        }

    /**
     * Holds the colour that is not pressed. setPressed blends a colour from it and restores it on
     * release.
     */
    private var roundedSquareBackgroundColor: Int = Color.WHITE

    override var logStatementLock: Boolean = false

    private var loadingIndicator: ProgressBar = ProgressBar(context)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // The background drawable must exist before the theme assignment below, because that
        // assignment repaints through applyPriority.
        val view = inflate(context, R.layout.wp_core_embedded_input_button, this)
        roundedSquareBackground = view!!.findViewById<View>(R.id.wp_button_background) as FrameLayout
        iconView = view.findViewById<View>(R.id.wp_button_icon) as ImageLoaderImageView
        roundedSquareBackgroundImage = ShapeDrawable()
        UiUtil.colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
        roundedSquareBackground!!.background = roundedSquareBackgroundImage

        // Assigning theme here runs its setter, so the colours are painted once now and again by
        // the applyTone at the end.
        if (theme == null) {
            val componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IApplicationComponentAPI::class.java)
            if (componentAPI != null) {
                theme = componentAPI.defaultTheme
            }
        }

        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        roundedSquareBackground.addView(loadingIndicator)
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        // The outline clips to the cornerRadius property, which stays 0 unless a caller sets it,
        // while the drawable below gets 4dp.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
            }
        }
        // Default background corners of 4dp
        val cornerRadius = UiUtil.convertDPtoPX(context, 4f)
        // Writes the shape directly, so cornerRadius and cornerRadii keep their defaults.
        applyCornerRadii(floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius))
        applyTone()
    }

    private fun applyCornerRadii(genRadius: FloatArray) {
        val roundRectShape = RoundRectShape(genRadius, null, null)
        roundedSquareBackgroundImage.shape = roundRectShape
    }

    private fun applyIconSize(size: Int) {
        iconView.layoutParams.width = size
        iconView.layoutParams.height = size
    }

    /**
     * Colours the background from priority and tints the current icon drawable only when iconColor
     * is set. With no theme, a PRIMARY POSITIVE button gets a white background, a black icon and a
     * black spinner.
     */
    private fun applyPriority() {
        if (isDisabled) { setButtonDisabled(); return }
        when (buttonPriority) {
            ButtonPriority.PRIMARY -> roundedSquareBackgroundColor = toneColor
            ButtonPriority.SECONDARY -> roundedSquareBackgroundColor = Color.WHITE
            ButtonPriority.TERTIARY -> {}
        }
        UiUtil.colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
        if (iconView.drawable != null){
            if(iconColor != null){
                DrawableCompat.setTint(iconView.drawable, iconColor!!)
            }
        }


        // A null iconColor, as with the CUSTOM tone, leaves the spinner white.
        val loadingIndicatorColor = if (iconColor != null) iconColor!! else Color.WHITE
        loadingIndicator.indeterminateDrawable.setTint(loadingIndicatorColor)
    }

    /**
     * Runs applyPriority up to three times: once from the toneColor setter, while iconColor still
     * holds its old value, once from the iconColor setter, and once at the end.
     */
    private fun applyTone() {
        // While disabled, tone changes are stored but not painted. Re-enabling applies them.
        if (isDisabled) {
            return
        }
        val currentTheme = theme
        when (buttonTone) {
            ButtonTone.POSITIVE -> {
                // With no theme every tone falls back to white, and a primary icon to black so it
                // shows on that white.
                toneColor = currentTheme?.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR) ?: Color.WHITE
                // For SECONDARY, the icon takes the tone colour and the background is white. With
                // no theme, that makes both the icon and the background white.
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) currentTheme?.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR) ?: Color.BLACK else toneColor
            }
            ButtonTone.NEGATIVE -> {
                toneColor = currentTheme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR) ?: Color.WHITE
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) currentTheme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR) ?: Color.BLACK else toneColor
            }
            ButtonTone.NEUTRAL -> {
                toneColor = currentTheme?.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR) ?: Color.WHITE
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) currentTheme?.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR) ?: Color.BLACK else toneColor
            }
            // toneColor is left as the caller set it, and the icon drawable keeps its own colours
            // because its tint is cleared.
            ButtonTone.CUSTOM -> {
                iconColor = null
                iconView.drawable?.setTintList(null)
            }
        }
        applyPriority()
    }

    /**
     * The disabled branch returns before the tone is applied. When re-enabled, the button repaints
     * from the stored tone and priority, so changes made while disabled appear now.
     */
    private fun setButtonDisabled() {
        roundedSquareBackground.isEnabled = !isDisabled
        // The view stays unclickable while it is loading, even when re-enabled, which matches
        // setIsLoading.
        isEnabled = !isDisabled && !isLoading
        if (isDisabled) {
            val genDisabledTextColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            roundedSquareBackgroundColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonColor)
            UiUtil.colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
            if (iconView.drawable != null) {
                DrawableCompat.setTint(iconView.drawable, genDisabledTextColor)
            }
            loadingIndicator.indeterminateDrawable.setTint(genDisabledTextColor)
            return
        }
        roundedSquareBackgroundColor = when (buttonPriority) {
            ButtonPriority.PRIMARY -> toneColor
            ButtonPriority.SECONDARY -> Color.WHITE

            ButtonPriority.TERTIARY -> Color.TRANSPARENT
        }
        // CUSTOM skips applyTone so that the caller's toneColor is not replaced by theme colours.
        if (buttonTone == ButtonTone.CUSTOM) applyPriority() else applyTone()
    }

    /**
     * Shows either the icon or the spinner, never both. It does not change any colours.
     */
    private fun setIsLoading() {
        roundedSquareBackground.isEnabled = !isLoading && !isDisabled
        isEnabled = !isLoading && !isDisabled
        iconView.visibility = if (isLoading) View.GONE else View.VISIBLE
        loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
        invalidate()
    }

    /**
     * Passing false does nothing. Passing true tints a newly loaded icon drawable with the current
     * iconColor.
     */
    override fun configureIcon(shouldRedrawIcon: Boolean) {
        if (shouldRedrawIcon) {
            applyPriority()
        }
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?){
        super.setLayoutParams(params)
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (pressed) {
            val overlayColor = Color.WHITE
            val overlayOpacity = .1f
            // Blends in 10% white. For example, a black background 0xFF000000 becomes 0xFF191919,
            // because each channel is 255 × 0.1 = 25.5, which is truncated to 25. A disabled
            // button blends over its disabled grey.
            val combinedColor = ColorUtils.blendARGB(roundedSquareBackgroundColor, overlayColor, overlayOpacity)
            UiUtil.colorifyDrawable(roundedSquareBackgroundImage, combinedColor)
            invalidate()
        } else {
            UiUtil.colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
            invalidate()
        }
    }
}
