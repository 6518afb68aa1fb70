package com.brivitra.patientengagement.core.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.session.theme.styles.ITextStyle

/**
 * A class that extends [AppCompatTextView] and overrides many styled/themed attributes
 */
open class MyChartTextView : AppCompatTextView {

    /**
     * The currently set [FontRamp]
     */
    private var fontRamp = FontRamp.Body

    fun setFontRamp(fontRamp: FontRamp) {
        this.fontRamp = fontRamp
        // Called last so the ramp's color, size and weight replace anything set earlier.
        applyTextStyle() //This has to be called after to avoid overwriting the new settings
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // The fontRamp attribute must be read before styling, otherwise the Body defaults would be
        // applied instead of the XML ramp.
        parseAttributes(attrs) //This has to be before the theme is applied
        applyTextStyle()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        parseAttributes(attrs) //This has to be before the theme is applied
        applyTextStyle()
    }

    constructor(context: Context) : super(context) {
        applyTextStyle()
    }

    private fun parseAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            // The typed array is recycled after reading; an unset attribute falls back to Body.
            val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MyChartTextView)
            val fontRampAttr = styledAttrs.getInt(R.styleable.MyChartTextView_fontRamp, FontRamp.Body.attrValue)
            setFontRamp(FontRamp.getFontRamp(fontRampAttr))
            styledAttrs.recycle()
        }
    }

    private fun applyTextStyle() {
        applyTextStyle(getTextStyle(fontRamp))
    }

    companion object {
        private fun TextView.applyTextStyle(style: ITextStyle) {
            setTextColor(style.fontColor(false))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize())
            typeface = style.fontWeight().typeface
        }

        /**
         * Returns the current theme's text style for [fontRamp], or the ramp's default style when there is none
         */
        @JvmStatic
        fun getTextStyle(fontRamp: FontRamp): ITextStyle {
            // With no current theme, or no style for this ramp in it, the ramp's built-in default
            // is used.
            return PEThemeProvider.getCurrentPETheme()?.getTextStyle(fontRamp)
                    ?: fontRamp.getDefaultStyle(null)
        }
    }

}
