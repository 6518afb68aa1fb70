package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import com.brivitra.patientengagement.core.R

/**
 * A pair of [CoreButton]s intended for providing a short list of related options.
 * [CoreButton]s will be split horizontally if they fit, vertically if they do not.
 * Additionally, the weight of each button will be assigned based on their longest width
 * in the case that they both have the same width. Otherwise, the horizontal orientation
 * the width and weight will be made uniform for a more optimal measure. Only supports
 * two [CoreButton]s
 *
 * In the view:
 * ```
 *  <com.brivitra.patientengagement.core.ui.buttons.CoreButtonSet
 *      android:layout_width="match_parent"
 *      android:layout_height="wrap_content"
 *      android:layout_marginHorizontal="@dimen/wp_general_padding"
 *      android:layout_marginVertical="@dimen/wp_huge_padding">
 *      <com.brivitra.patientengagement.core.ui.buttons.CoreButton
 *          android:id="@+id/cancel_button"
 *          android:layout_width="0dp"
 *          android:layout_weight="1"
 *          android:layout_height="wrap_content"
 *          app:buttonText="@string/wp_cancel"
 *          app:style="@style/CoreButton.Secondary" />
 *      <com.brivitra.patientengagement.core.ui.buttons.CoreButton
 *          android:id="@+id/logout_button"
 *          android:layout_width="0dp"
 *          android:layout_weight="1"
 *          android:layout_height="wrap_content"
 *          app:buttonText="@string/wp_settings_log_out"
 *          app:style="@style/CoreButton.Primary" />
 *  </com.brivitra.patientengagement.core.ui.buttons.CoreButtonSet>
 * ```
 */
@StabilityInferred(parameters = 0)
class CoreButtonSet @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set to true when the layout has switched to vertical because of wrapped text, or after a
     * single horizontal retry. It blocks a retry loop and is cleared only after a full draw.
     */
    private var didCheckHorizontal: Boolean = false
    /**
     * Armed by onLayout on a layout pass where the bounds did not change. It lets dispatchDraw try
     * horizontal once more after a vertical switch.
     */
    private var shouldCheckHorizontal: Boolean = false
    private var buttonOne: CoreButton? = null
    private var buttonTwo: CoreButton? = null

    /* This will set the width of the buttons to `wrap_content` and adjust the padding based on
      system settings. If only one button is visible, the width will always be layout_match_parent. */
    private var setEqualWidth: Boolean = false
    var equalWidth: Boolean = false
        set(newValue) {
            field = newValue
            layoutButtons()
        }

    /* Setting this to true will always use a vertical orientation and will disable any kind of
      width matching between the two buttons */
    var forceVerticalOrientation : Boolean = false
        set(value) {
            field = value
            layoutButtons()
        }

    init {
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.CoreButtonSet)
            forceVerticalOrientation = a.getBoolean(R.styleable.CoreButtonSet_forceVerticalOrientation, false)
            equalWidth = a.getBoolean(R.styleable.CoreButtonSet_equalWidth, false)
            a.recycle()
        }
    }

    /**
     * Only the first two CoreButton children are kept. Any other child, or a third button, is
     * removed straight after it is added.
     */
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (child !is CoreButton) {
            removeView(child)
            return
        }
        if (buttonOne == null) {
            buttonOne = child as CoreButton
            return
        } else if (buttonTwo == null) {
            buttonTwo = child as CoreButton
            layoutButtons()
            return
        }
        removeView(child)
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        if (child === buttonOne) {
            buttonOne = buttonTwo
            buttonTwo = null
        } else if (child === buttonTwo) {
            buttonTwo = null
        }
    }

    /* Sets the width, weight and height of both buttons, and the padding of the first one,
      based on visibility, orientation and the equal width setting. */
    private fun layoutButtons() {
        // With a missing or hidden button, the other button spans the full width. In that case no
        // weight or padding is changed here.
        if(buttonOne == null
                || buttonTwo == null
                || (buttonTwo?.visibility != View.VISIBLE)
                || (buttonOne?.visibility != View.VISIBLE)
        ) {
            buttonOne?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            buttonOne?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            buttonTwo?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            buttonTwo?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            return
        }
        var buttonOneWeight = 0f
        var buttonTwoWeight = 0f
        var buttonOneWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        var buttonTwoWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        var paddingOffset = 0
        // Equal widths only apply in a horizontal row. In a vertical stack both buttons already
        // take MATCH_PARENT.
        if (equalWidth && orientation == HORIZONTAL) {
            if(layoutParams == null || layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                // A gap of 1px or less counts as equal, to absorb rounding. Widths of 0 mean the
                // buttons have not been measured yet, so nothing is fixed until a later pass. For
                // example, widths of 180 and 240 give the first button a fixed width of 240.
                if (kotlin.math.abs(buttonOne!!.width - buttonTwo!!.width) > 1) {
                    if (buttonOne!!.width > 0 && buttonTwo!!.width > 0) {
                        buttonOneWeight = 0f
                        buttonTwoWeight = 0f
                        // Records that a width was forced, so dispatchDraw can check whether the
                        // forced width actually took effect.
                        setEqualWidth = true
                        // The narrower button takes the width of the wider one
                        if (buttonOne!!.width > buttonTwo!!.width) {
                            buttonOneWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                            buttonTwoWidth = buttonOne!!.width
                        } else {
                            buttonTwoWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                            buttonOneWidth = buttonTwo!!.width
                        }
                    }
                } else if (setEqualWidth) {
                    // Widths already match after a forced width, so the forced values are kept.
                    buttonOneWidth = buttonOne!!.layoutParams.width
                    buttonTwoWidth = buttonTwo!!.layoutParams.width
                }
            } else {
                // if our width is specified as MATCH_PARENT, equal weights give us equal widths
                buttonOneWeight = 1f
                buttonTwoWeight = 1f
                // A width of 0 with weight 1 on each button lets LinearLayout share the space
                // evenly.
                buttonOneWidth = 0
                buttonTwoWidth = 0
            }
        } else {
            setEqualWidth = false
            buttonOneWidth =
                if (orientation == VERTICAL) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                }
            buttonTwoWidth =
                if (orientation == VERTICAL) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                }
        }

        // This will assure the text is always vertically centered.
        val buttonOneHeight =
            if (orientation == VERTICAL) ViewGroup.LayoutParams.WRAP_CONTENT
            else ViewGroup.LayoutParams.MATCH_PARENT
        val buttonTwoHeight =
            if (orientation == VERTICAL) ViewGroup.LayoutParams.WRAP_CONTENT
            else ViewGroup.LayoutParams.MATCH_PARENT

        (buttonOne!!.layoutParams as LayoutParams).weight = buttonOneWeight
        (buttonOne!!.layoutParams as LayoutParams).width = buttonOneWidth
        (buttonOne!!.layoutParams as LayoutParams).height = buttonOneHeight
        (buttonTwo!!.layoutParams as LayoutParams).weight = buttonTwoWeight
        (buttonTwo!!.layoutParams as LayoutParams).width = buttonTwoWidth
        (buttonTwo!!.layoutParams as LayoutParams).height = buttonTwoHeight

        // The gap between the buttons is padding on the first button only. In a vertical stack it
        // goes below the first button.
        paddingOffset = resources.getDimension(R.dimen.wp_general_padding).toInt()
        if (orientation == VERTICAL) {
            buttonOne!!.setPadding(0, 0, 0, paddingOffset)
        } else {
            // In a right-to-left layout the first button sits on the right, so the gap goes on its
            // left side.
            if (context.resources.getBoolean(R.bool.wp_is_right_to_left)) {
                buttonOne!!.setPadding(paddingOffset, 0, 0, 0)
            } else {
                buttonOne!!.setPadding(0, 0, paddingOffset, 0)
            }
        }
    }

    /* Checks the length of the text in both buttons and the button size and returns true if the buttons should be displayed vertically */
    private fun checkMultilineConditions(): Boolean {
        // Returns false until both buttons exist.
        buttonOne?.let { buttonOne ->
            buttonTwo?.let { buttonTwo ->
                return (buttonOne.textIsMultiline()
                        || buttonOne.textIsEllipsized()
                        || buttonTwo.textIsMultiline()
                        || buttonTwo.textIsEllipsized()
                        ) || ((arrayOf(buttonOne.icon, buttonTwo.icon).filterNotNull().size != 1)
                        && buttonOne.measuredHeight != buttonTwo.measuredHeight
                        ) // If both or neither buttons have icons and button heights are uneven, a more optimal layout can be achieved vertically.
            }
        }
        return false
    }

    /**
     * Orientation is decided here, after the children have been measured and laid out. Each switch
     * skips this frame and asks for a new layout, so the next draw pass checks again.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (buttonOne == null
            || buttonTwo == null
            || buttonTwo?.visibility != View.VISIBLE
            || buttonOne?.visibility != View.VISIBLE
        ) {
            super.dispatchDraw(canvas)
            return
        }

        if (forceVerticalOrientation) {
            if(orientation != VERTICAL) {
                orientation = VERTICAL
                invalidate()
                requestLayout()
            }
            else {
                super.dispatchDraw(canvas)
            }
            return
        }

        if(orientation == HORIZONTAL && checkMultilineConditions()) {
            // don't allow horizontal drawing unless there's no text wrapping
            didCheckHorizontal = true
            // Setting didCheckHorizontal here stops the horizontal retry below from flipping
            // straight back to a layout that wraps.
            orientation = VERTICAL
            invalidate()
            requestLayout()
            return
        }

        if (orientation == VERTICAL
            && !forceVerticalOrientation
            && shouldCheckHorizontal
            && !didCheckHorizontal
        ) {
            // Horizontal is retried only once per vertical switch. If the text still wraps, the
            // check above returns to vertical and didCheckHorizontal stays set until a full draw.
            shouldCheckHorizontal = false
            didCheckHorizontal = true
            orientation = HORIZONTAL
            invalidate()
            requestLayout()
            return
        }

        if (equalWidth) {
            if (setEqualWidth) {
                // The forced width did not come out equal. The flag is cleared and layout is
                // requested again, so layoutButtons can recompute from the new widths.
                if (buttonOne!!.width != buttonTwo!!.width) {
                    setEqualWidth = false
                    invalidate()
                    requestLayout()
                    return
                }
            } else {
                // Widths differ by more than 1px but none was forced yet. A new layout lets
                // layoutButtons apply the wider width.
                if (buttonOne!!.width > 0 && buttonTwo!!.width > 0) {
                    if (kotlin.math.abs(buttonOne!!.width - buttonTwo!!.width) > 1) {
                        invalidate()
                        requestLayout()
                        return
                    }
                }
            }
        }

        super.dispatchDraw(canvas)
        // Cleared only after a complete draw, so the next change can try horizontal again.
        didCheckHorizontal = false
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // A layout pass with unchanged bounds arms the one-time horizontal retry.
        if (changed == false && shouldCheckHorizontal == false) {
            shouldCheckHorizontal = true
        }
        super.onLayout(changed, l, t, r, b)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Layout params must be set before super measures the children, or they take effect one
        // pass late.
        layoutButtons()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
