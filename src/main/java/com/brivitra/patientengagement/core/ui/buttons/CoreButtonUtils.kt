package com.brivitra.patientengagement.core.ui.buttons

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * Utility functions for CoreButtons
 */
@StabilityInferred(parameters = 1)
class CoreButtonUtils {
    companion object {
        /**
         * Logs the message if the combination of XML properties is not valid.
         */
        fun logInvalidConfig(configIsValid: Boolean, errorMessage: String): Unit {
            // Invalid XML combinations are only logged at debug level. They do not throw and the
            // button is still built.
            if (!configIsValid) {
                Log.d("CoreButton", errorMessage)
            }
        }

        /**
         * Initalize the look and behavior of the loading indicator when the button is created.
         */
        fun initializeLoadingIndicator(loadingIndicator: ProgressBar) {
            loadingIndicator.isIndeterminate = true
            // The indicator stays hidden until loading begins.
            loadingIndicator.visibility = View.GONE
        }

        /**
         * Match the size of the spinner to the button it replaces.
         */
        fun layoutLoadingIndicator(loadingIndicator: ProgressBar, replacingView: View) {
            // This writes to the existing layoutParams without calling requestLayout. It takes the
            // replaced view's current size, which is 0 before that view has been laid out.
            loadingIndicator.layoutParams.width = replacingView.width
            loadingIndicator.layoutParams.height = replacingView.height
        }

        /**
         * Updates the containing CoreButton orientation and if necessary, the text's inner padding
         */
        fun applyOrientation(containingLinearLayout: LinearLayout, 
                             buttonOrientation: ButtonOrientation, 
                             buttonTextView: TextView, 
                             usePadding: Boolean, 
                             textFirst: Boolean,
                             padding: Int) {
            if (buttonOrientation == ButtonOrientation.HORIZONTAL) {
                containingLinearLayout.orientation = LinearLayout.HORIZONTAL
            } else {
                containingLinearLayout.orientation = LinearLayout.VERTICAL
            }

            if (usePadding) {
                applyInnerPadding(buttonOrientation, buttonTextView, textFirst, padding)
            }

            // Horizontal buttons allow 2 text lines and vertical buttons allow 3. CoreButtonSet
            // reacts to wrapped or ellipsized text by stacking the buttons.
            buttonTextView.maxLines = if (buttonOrientation == ButtonOrientation.HORIZONTAL) {
                2
            } else {
                3
            }
        }

        /**
         * Orders the icon and text views in the button and applies the inner padding if the icon has a drawable.
         */
        fun applyIcon(iconView: ImageLoaderImageView, 
                      containingLinearLayout: LinearLayout, 
                      buttonOrientation: ButtonOrientation, 
                      buttonTextView: TextView, 
                      textFirst: Boolean,
                      padding: Int) {
            // Rebuilds the children so that textFirst sets their order. Calling this again does
            // not add the views twice.
            containingLinearLayout.removeAllViews()
            if (textFirst) {
                containingLinearLayout.addView(buttonTextView)
                containingLinearLayout.addView(iconView)
            } else {
                containingLinearLayout.addView(iconView)
                containingLinearLayout.addView(buttonTextView)
            }

            // Without a drawable the icon takes no space, so no gap is added between it and the
            // text.
            if (iconView.drawable != null) {
                applyInnerPadding(buttonOrientation, buttonTextView, textFirst, padding)
            }
        }

        /**
         * Puts the gap on the side of the text that faces the icon: after the text when textFirst
         * is true, before it otherwise. setPadding replaces all four sides, so any other padding
         * on the text is cleared.
         */
        fun applyInnerPadding(buttonOrientation: ButtonOrientation, buttonTextView: TextView, textFirst: Boolean, padding: Int) {
            if (buttonOrientation == ButtonOrientation.HORIZONTAL) {
                if (textFirst) {
                    buttonTextView.setPadding(0, 0, padding, 0)
                } else {
                    buttonTextView.setPadding(padding, 0, 0, 0)
                }
            } else {
                if (textFirst) {
                    buttonTextView.setPadding(0, 0, 0, padding)
                } else {
                    buttonTextView.setPadding(0, padding, 0, 0)
                }
            }
        }
    }
}
