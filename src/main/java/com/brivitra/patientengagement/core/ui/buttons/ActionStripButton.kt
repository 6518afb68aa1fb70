package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * A button that fills with a background color while touched, and consists of an icon and a title text.
 *
 * The tone color matches the link theme color, or else the branded tint color if the theme sets one.
 */
class ActionStripButton constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : LinkButton(context, attrs, defStyle, R.layout.wp_core_action_strip_button) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override var putIconAfterText: Boolean = false
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL

    init {
        // Tone falls back from the link theme color to the theme's branded tint, then to black
        // when no theme is available.
        toneColor = linkThemeColor ?: theme?.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR) ?: Color.BLACK
    }

    /**
     * Touch-down highlight uses the theme's branded background, or the grey resource when there is
     * no theme.
     */
    override fun onTouchDown() {
        containingLinearLayout.setBackgroundColor(
                theme?.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR)
                        ?: ContextCompat.getColor(context, R.color.wp_Grey69))

    }

    /**
     * Releasing clears the highlight so the strip shows whatever lies behind it.
     */
    override fun onTouchUp() {
        containingLinearLayout.setBackgroundColor(Color.TRANSPARENT)
    }

}
