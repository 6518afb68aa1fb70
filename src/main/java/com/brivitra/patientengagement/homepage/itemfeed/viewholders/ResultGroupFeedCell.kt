/*
 * Shows a result group feed item in a homepage feed cell. The title goes in semibold into the base
 * cell's displayText. Below it come an optional details line, an optional new-comment chip and a
 * watermark. findViews looks up these views into lateinit fields, so it must run before bind.
 * Every bind sets each optional view to VISIBLE or GONE. That way, binding the same cell to
 * another item shows only what the new item needs.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ResultGroupFeedItem

internal class ResultGroupFeedCell : FeedCell {

    private lateinit var _resultGroupText: MyChartTextView
    private lateinit var _waterMark: ImageView
    private lateinit var _chipText: MyChartTextView
    private lateinit var _chipHolder: FrameLayout

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The chip is recolored only when the current organization has a theme and the chip holder's
     * background is a GradientDrawable. In any other case the as? cast gives null, and the chip
     * keeps the color it already has.
     */
    private fun tintChip() {
        val theme = ContextProvider.getThemeForCurrentOrganization()
        if(theme != null) {
            (_chipHolder.background as? GradientDrawable)?.setColor(theme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR))
        }
    }
    override fun bind(item: AbstractFeedItem) {
        super.bind(item)
        // Items that are not result groups get only the base binding. The details line, chip and
        // watermark keep their previous state.
        if (item !is ResultGroupFeedItem) {
            return
        }

        displayText.setSemiBoldText(item.titleDisplayText)

        // Details text that is null, empty or only whitespace, such as "  ", hides the line with
        // GONE. The text is also cleared, so no earlier details remain behind the hidden view.
        if (!StringUtils.isNullOrWhiteSpace(item.resultGroupDetailsText)) {
            _resultGroupText.text = item.resultGroupDetailsText
            _resultGroupText.visibility = VISIBLE
        } else {
            _resultGroupText.text = null
            _resultGroupText.visibility = GONE
        }

        // The chip is tinted on each bind that shows it, so its color follows the current
        // organization's theme.
        if(item.shouldShowNewCommentText()) {
            _chipHolder.visibility = VISIBLE
            _chipText.text = item.newCommentText
            tintChip()
        } else {
            _chipHolder.visibility = GONE
        }

        if (item.shouldShowWatermark()) {
            this._waterMark.visibility = VISIBLE
        } else {
            this._waterMark.visibility = GONE
        }
    }

    override fun findViews() {
        super.findViews()

        _resultGroupText = findViewById(R.id.wp_hmp_feed_result_group_text)
        _waterMark = findViewById(R.id.wp_watermark)
        _chipHolder = findViewById(R.id.wp_hmp_feed_result_group_chip)
        _chipText = findViewById(R.id.wp_hmp_feed_result_group_chip_text)
    }
}
