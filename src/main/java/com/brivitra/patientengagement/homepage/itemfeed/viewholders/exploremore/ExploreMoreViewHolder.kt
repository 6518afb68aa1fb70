/*
 * Binds one explore-more page. The four child views are looked up once, when the holder is
 * created. bindItem then fills the icon, title, body and action buttons from an ExploreMoreItem.
 * It also sets the accessibility flags so that a screen reader meets the page as one title
 * element, which speaks the title and body together, followed by the buttons.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore

import android.view.View
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.homepage.HomeImageUtils
import com.brivitra.patientengagement.homepage.MenuLaunchHandler
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.ViewPagerFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreItem

class ExploreMoreViewHolder(itemView: View) : ViewPagerFeedCell.PageViewHolder(itemView) {

    private val imageView: ImageLoaderImageView = itemView.findViewById(R.id.wp_hmp_explore_more_item_image)
    private val titleView: MyChartTextView = itemView.findViewById(R.id.wp_hmp_expre_more_item_title)
    private val bodyView: MyChartTextView = itemView.findViewById(R.id.wp_hmp_explore_more_item_body)
    private val buttonsControl: FeedActionButtonsControl = itemView.findViewById(R.id.wp_feed_buttons_control)

    fun bindItem(item: ViewPagerFeedCell.PageItem, person: IPEPerson?, handler: MenuLaunchHandler?) {
        val exploreMoreItem = item as ExploreMoreItem

        // When no image source is found, the icon is hidden with GONE rather than INVISIBLE, so
        // the layout gives its space to the text.
        val imageSource = HomeImageUtils.getMenuImage(this.itemView.context, exploreMoreItem.iconKey2)
        if (imageSource != null) {
            this.imageView.visibility = View.VISIBLE
            this.imageView.setImage(imageSource, null, null, null, null)
        } else {
            this.imageView.visibility = View.GONE
        }

        this.titleView.text = exploreMoreItem.titleDisplayText
        this.bodyView.text = exploreMoreItem.bodyDisplayText

        this.buttonsControl.bind(exploreMoreItem, null, person, handler, exploreMoreItem, true)

        // Title and body are joined with a period and two spaces: "Flu shots" and "Get one today"
        // give "Flu shots.  Get one today". The body and the outer view are kept out of focus and
        // accessibility, so this one label carries both texts.
        this.titleView.contentDescription = exploreMoreItem.titleDisplayText + ".  " + exploreMoreItem.bodyDisplayText
        this.titleView.isFocusable = true
        this.bodyView.isFocusable = false
        this.buttonsControl.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        this.itemView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        this.titleView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        this.bodyView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        this.itemView.isFocusable = false
    }
}
