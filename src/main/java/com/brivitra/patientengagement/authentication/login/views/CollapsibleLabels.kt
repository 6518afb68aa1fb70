package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

/**
 * Controller for the labels on the prelogin screen that will stack vertically if they run out of room in the perceived prelogin screen
 * Set the shouldCollapse for the controllers to let them sync while they expand/collapse
 */
internal class CollapsibleLabels : LinearLayout, View.OnLayoutChangeListener {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initView()
    }

    private var isCollapsed: Boolean = false
    private lateinit var linkLayout: FrameLayout
    private lateinit var linkLabel: CoreButton
    private lateinit var groupLayout: LinearLayout

    var shouldCollapse: Boolean = false
    lateinit var hintLabel: TextView
    var sisterView: CollapsibleLabels? = null

    /**
     * Set up the view
     */
    private fun initView() {
        val layout = inflate(context, R.layout.wp_collapsible_labels, this)
        hintLabel = layout.findViewById(R.id.wp_hint)
        linkLabel = layout.findViewById(R.id.wp_link)
        groupLayout = layout.findViewById(R.id.wp_group)
        linkLayout = layout.findViewById(R.id.wp_link_group)

        // Only the hint label is watched; changes to the link's size are picked up when the hint
        // next lays out.
        hintLabel.addOnLayoutChangeListener(this)
    }

    /**
     * Set the labels on this controller
     */
    fun setLabels(hint: String, link: String?, loginTheme: IPETheme?, onLinkClicked: () -> Unit) {
        hintLabel.text = hint

        if (link != null) {
            linkLabel.text = link
            linkLayout.visibility = View.VISIBLE
            linkLabel.setOnClickListener { onLinkClicked() }
        }
        else{
            // The text is cleared and the container is set to GONE so it takes no space. The
            // earlier click listener is left in place but cannot be reached.
            linkLabel.text = ""
            linkLayout.visibility = View.GONE
        }

        // A null theme keeps whatever theme override was applied before.
        if(loginTheme != null){ linkLabel.setThemeOverride(loginTheme) }

    }

    /**
     * Update view to match the sister controller that is being configured
     */
    private fun updateView(){
        when {
            // If the sister view needs to collapse, this one collapses as well, so the paired
            // label sets always share one layout.
            sisterView?.shouldCollapse == true -> collapseViews()
            !shouldCollapse -> uncollapseViews()
            else -> collapseViews()
        }
    }

    /**
     * Change the collapsed state and then update sister
     */
    private fun changeCollapseState(shouldCollapse: Boolean){
        this.shouldCollapse = shouldCollapse
        updateView()
        // The sister is refreshed after this view's state changes, so a collapse on either side
        // spreads to both.
        sisterView?.updateView()
    }

    /**
     * Try to collapse/or uncollapse the labels depending on the room available
     * @return True if the labels should be collapsed into stacked state
     */
    private fun checkStackIfNeeded(): Boolean {

        val maxWidth = groupLayout.width

        //INFO: If a hyperlink is too large, re-arrange label
        linkLabel.measure(0, 0)
        val linkMeasureWidth = linkLabel.measuredWidth

        // A width of zero means the group has not been laid out yet, so no collapse is forced.
        // Either label wider than half the group makes both stack; for example, a 400px group
        // stacks once a label measures over 200px.
        if (maxWidth != 0 && linkMeasureWidth > maxWidth / 2) {
            return true
        }

        //INFO: If hint label is too large, re-arrange label
        hintLabel.measure(0, 0)
        val hintMeasureWidth = hintLabel.measuredWidth

        if (maxWidth != 0 && hintMeasureWidth > maxWidth / 2) {
            return true
        }

        return false
    }

    /**
     * Watch for changes to our subviews and adjust locations
     */
    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {

        // The state is only re-evaluated when the hint's bounds actually move or resize, which
        // avoids recomputing on layout passes that change nothing.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            changeCollapseState(checkStackIfNeeded())
        }
    }

    private fun collapseViews() {
        // Collapsed means the labels are stacked vertically with the link aligned to the start.
        // Uncollapsed puts them side by side with the link pushed to the end.
        groupLayout.orientation = VERTICAL
        // The link's layout params are cast to FrameLayout.LayoutParams because it sits inside
        // linkLayout. The params are assigned back so the gravity change triggers a relayout.
        val linkLabelParams = linkLabel.layoutParams as FrameLayout.LayoutParams
        linkLabelParams.gravity = Gravity.START
        linkLabel.layoutParams = linkLabelParams
        isCollapsed = true
    }

    private fun uncollapseViews() {
        groupLayout.orientation = HORIZONTAL
        val linkLabelParams = linkLabel.layoutParams as FrameLayout.LayoutParams
        linkLabelParams.gravity = Gravity.END
        linkLabel.layoutParams = linkLabelParams
        isCollapsed = false
    }
}
