/*
 * Card view that turns a touch-down followed by a touch-up into a click and passes the click to a
 * TapHandler, whose result it returns.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.accessibility.AccessibilityNodeInfo

import androidx.cardview.widget.CardView

// Card that reports a completed down/up touch as a click and forwards it to its parent fragment.
internal class TappableWidgetCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CardView(context, attrs) {

    var parentFragment: TapHandler? = null

    /**
     * Set on ACTION_DOWN so an ACTION_UP without an earlier down here starts no click.
     */
    private var pressed = false

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        when {
            event.action == MotionEvent.ACTION_DOWN -> pressed = true
            event.action == MotionEvent.ACTION_UP && pressed -> {
                pressed = false
                performClick()
            }
            else -> return false
        }
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick().apply {
            // Returns from performClick itself, so its result is the handler's, or false when none
            // is set.
            return parentFragment?.onTap() ?: false
        }
    }
}
