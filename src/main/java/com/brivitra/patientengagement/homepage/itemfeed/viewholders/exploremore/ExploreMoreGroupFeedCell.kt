/*
 * Presents an explore-more group feed item as a paged cell. The overrides take the page list, page
 * count, header title and header icon from an ExploreMoreGroupItem, inflate one explore-more
 * layout per page, and give each page to an ExploreMoreViewHolder. The cell passes itself to each
 * page as its launch handler, so menu and URI launches from page buttons come back here and are
 * sent on to the container's host.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.homepage.HomeImageUtils
import com.brivitra.patientengagement.homepage.MenuLaunchHandler
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.ViewPagerFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import com.brivitra.patientengagement.homepage.menu.IMenuItem

class ExploreMoreGroupFeedCell : ViewPagerFeedCell, MenuLaunchHandler {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun getItemLayoutId(): Int {
        return R.layout.wp_hmp_explore_more_item
    }

    /**
     * Every item override casts to ExploreMoreGroupItem. A null item or any other feed item type
     * throws instead of yielding an empty cell.
     */
    override fun getPageCount(item: AbstractFeedItem?): Int {
        return (item as ExploreMoreGroupItem).exploreMoreItems.count()
    }

    override fun getPages(item: AbstractFeedItem?): List<ExploreMoreItem> {
        return (item as ExploreMoreGroupItem).exploreMoreItems
    }

    override fun getTitleImageSource(item: AbstractFeedItem?): IImageDataSource {
        return HomeImageUtils.getMenuImage(context, (item as ExploreMoreGroupItem).headerIconKey)
    }

    override fun getTitle(item: AbstractFeedItem?): String {
        return (item as ExploreMoreGroupItem).headerDisplayText
    }

    override fun createViewHolder(itemView: View): PageViewHolder {
        return ExploreMoreViewHolder(itemView)
    }

    /**
     * The person comes from containerViewHolder. If containerViewHolder is not set yet, the person
     * passed on is null and binding does not fail.
     */
    override fun bindPage(viewHolder: PageViewHolder, item: PageItem) {
        (viewHolder as ExploreMoreViewHolder).bindItem(item, containerViewHolder?.person, this)
    }

    /**
     * Unlike bindPage, both launch methods require containerViewHolder to be set, and the !!
     * throws a NullPointerException otherwise.
     */
    override fun launchMenuItem(context: Context?, person: IPEPerson?, menuItem: IMenuItem?) {
        containerViewHolder!!.host.launchMenuItem(context, person, menuItem)
    }

    override fun launchUri(context: Context?, person: IPEPerson?, uri: String?, bedrockSource: String?) {
        containerViewHolder!!.host.launchUri(context, person, uri, bedrockSource)
    }
}
