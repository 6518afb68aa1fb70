package com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.color.ColorUtil
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.BaseFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import kotlin.math.max

/**
 * A base class for any feed cells that page horizontally
 */
abstract class ViewPagerFeedCell : BaseFeedCell {
    private var selectedColor = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    // --------------- UI ---------------

    private lateinit var _title: MyChartTextView
    private lateinit var _recyclerView: RecyclerView
    private lateinit var _pageIndicator: LinearLayout
    private lateinit var _titleImage: ImageLoaderImageView
    private lateinit var _containerLayout: LinearLayout

    override fun findViews() {
        _title = findViewById(R.id.wp_pager_title)
        _recyclerView = findViewById(R.id.wp_pager_recyclerview)
        _pageIndicator = findViewById(R.id.wp_pager_page_indicator)
        _titleImage = findViewById(R.id.wp_pager_image)
        _containerLayout = findViewById(R.id.wp_container_layout)
    }

    /**
     * @return the title displayed above the pager
     */
    abstract fun getTitle(item: AbstractFeedItem?): String

    /**
     * @return the image displayed to the right of the title above the pager
     */
    abstract fun getTitleImageSource(item: AbstractFeedItem?): IImageDataSource?

    override fun bind(item: AbstractFeedItem) {
        super.bind(item)
        _title.text = getTitle(item)
        val person = containerViewHolder?.person
        if (person != null) {
            val textColor: Int = person.getTextColor(context)
            _title.setTextColor(textColor)
        }
        _titleImage.setImage(getTitleImageSource(item), null, null, null) { bitmapDrawable ->
            colorDrawable(this, bitmapDrawable)
        }
        // Cells are recycled, so the listener from an earlier bind is removed first; without this,
        // a stale listener would keep rebuilding pages for the previous item.
        val oldListener = layoutChangeListener
        if (oldListener != null) {
            removeOnLayoutChangeListener(oldListener)
            layoutChangeListener = null
        }
        val listener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom -> onLayoutChanged(item, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) }
        layoutChangeListener = listener
        addOnLayoutChangeListener(listener)
        //The view often won't have a width during the intial bind
        if (width > 0 && (lastWidth != width || this@ViewPagerFeedCell.item != item)) setupPages(item, width)
        _pageIndicator.removeAllViews()
        if (getPageCount(item) > 1) {
            // Reset so the setPageIndicatorColor call below redraws the new bullets even if the
            // same page was selected before.
            selectedPage = -1
            _pageIndicator.visibility = View.VISIBLE
            val size: Int = resources.getDimensionPixelOffset(R.dimen.wp_explore_more_page_indicator_size)
            val margin: Int = resources.getDimensionPixelSize(R.dimen.wp_general_margin_half)
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(size, size)
            params.marginStart = margin
            params.marginEnd = margin
            // One indicator bullet is added per page, each sized and spaced the same.
            for (i in 0 until getPageCount(item)) {
                _pageIndicator.addView(ImageView(context), params)
            }
            // The index of the last selected page is restored, not a color value.
            setPageIndicatorColor(selectedColor)
        } else {
            _pageIndicator.visibility = View.GONE
            selectedPage = -1
        }
        val backgroundPerson = containerViewHolder?.person
        if (backgroundPerson != null) {
            val accentColor: Int = backgroundPerson.getColor(context)
            // Produces a pale fill from the person's accent color, which also draws the 2px
            // border.
            val tintColor = ColorUtil.applyTransparency(accentColor, Color.WHITE, 0.1f)
            val containerDrawable = GradientDrawable()
            containerDrawable.setColor(tintColor)
            containerDrawable.setStroke(2, accentColor)
            containerDrawable.shape = GradientDrawable.RECTANGLE
            _containerLayout.background = containerDrawable
        }
    }

    private fun onLayoutChanged(item: AbstractFeedItem, view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val newWidth: Int = view.width
        // Layout passes that leave the width unchanged are ignored, so the pages are rebuilt only
        // once per width change.
        if (newWidth != lastWidth) {
            lastWidth = newWidth
            // Rebuild the pages for the new width after a short delay
            postDelayed({ relayout(item, newWidth) }, 10 /*ms*/)
        }
    }

    private fun relayout(item: AbstractFeedItem, width: Int) {
        setupPages(item, width)
    }

    private var lastWidth = 0
    private var item: AbstractFeedItem? = null
    private var selectedPage = -1
    private var layoutChangeListener: View.OnLayoutChangeListener? = null

    /**
     * Sets up the recyclerview to be ready to display. Does setup that's bound to a width as well
     * as determining which page to display
     *
     * @param item a feed item to display
     */
    private fun setupPages(item: AbstractFeedItem, width: Int) {
        lastWidth = width
        this.item = item
        var pageWidth = width - resources.getDimensionPixelSize(R.dimen.wp_general_margin)
        //If the view has multiple pages, leave room for the neighboring pages to peek in
        if (getPageCount(item) > 1) {
            // Overrides the margin-based width when there are several pages; with a width of 800px
            // each page is 700px, leaving 100px for the neighbors.
            pageWidth = (width * PAGER_SEEN_RATIO).toInt()
        }
        val inflater: LayoutInflater = LayoutInflater.from(context)
        //make a throwaway view so that we can measure the elements with the right width
        val extraView: View = inflater.inflate(getItemLayoutId(), null, false)
        var itemHeight = 0
        val throwawayVh = createViewHolder(extraView)
        // The pager takes the height of its tallest page, so every page is bound and measured; an
        // empty page list leaves the height at 0.
        for (current in getPages(item)) {
            bindPage(throwawayVh, current)
            throwawayVh.itemView.measure(View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
            itemHeight = max(throwawayVh.itemView.measuredHeight, itemHeight)
        }
        val manager: LinearLayoutManager = LinearLayoutManagerWithSmoothScroller(context, LinearLayoutManager.HORIZONTAL, false)
        manager.setSmoothScrollbarEnabled(true)
        _recyclerView.layoutManager = manager
        val adapter: RecyclerView.Adapter<PageViewHolder> = PageAdapter(getPages(item), pageWidth, itemHeight, this)
        _recyclerView.adapter = adapter
        var layoutParams: LinearLayout.LayoutParams = _recyclerView.layoutParams as LinearLayout.LayoutParams
        // Adds half a general margin above and below the tallest page.
        layoutParams.height = itemHeight + 2 * resources.getDimensionPixelSize(R.dimen.wp_general_margin_half)
        _recyclerView.layoutParams = layoutParams
        // The snap scroll listener and indicator updates are only attached when there is more than
        // one page to scroll through.
        if (getPageCount(item) > 1) {
            setScroll(pageWidth)
        }
    }

    private fun setPageIndicatorColor(pageNum: Int) {
        // Skips redrawing when the page has not changed; bind sets selectedPage to -1 beforehand
        // so freshly added bullets are always drawn.
        if (pageNum != selectedPage) {
            selectedPage = pageNum
            val bulletCount: Int = _pageIndicator.childCount
            for (i in 0 until bulletCount) {
                // Mutated so that tinting one bullet does not change the shared drawable state of
                // the other bullets.
                val selectedBullet: Drawable = _recyclerView.getResources().getDrawable(R.drawable.wp_tutorial_page_indicator_selected, null).mutate()
                containerViewHolder?.person?.let { (selectedBullet as GradientDrawable).setColor(it.getColor(context)) }
                _pageIndicator.getChildAt(i).background = selectedBullet
                _pageIndicator.getChildAt(i).alpha = if (pageNum == i) 1.0f else 0.5f
            }
        }
        // Remembered even when unchanged, so the next bind highlights the same page again.
        selectedColor = pageNum
    }

    private fun setScroll(pageWidth: Int) {
        val listener = PageSelectionListener { page ->
            setPageIndicatorColor(page)
        }
        val scrollListener: RecyclerView.OnScrollListener = PageSnapScrollListener(_recyclerView, listener, pageWidth)
        // Clears the listener from a previous setup so only one snap listener drives the
        // indicator.
        _recyclerView.clearOnScrollListeners()
        _recyclerView.addOnScrollListener(scrollListener)
    }

    /**
     * The data for a single page of the pager.
     */
    interface PageItem

    // --------------- Subclass Responsibilities ---------------

    /**
     * A view holder class to define how individual items in the pager should be bound.
     */
    abstract class PageViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Create the view holder for an element of the pager
     *
     * @return a new [PageViewHolder]
     */
    abstract fun createViewHolder(view: View): PageViewHolder

    /**
     * Bind a piece of data to the view holder
     */
    abstract fun bindPage(holder: PageViewHolder, item: PageItem)

    /**
     * @return the layout id that should be inflated to populate items in the pager.
     */
    @LayoutRes
    abstract fun getItemLayoutId(): Int

    /**
     * @return the number of pages that the pager should contain
     */
    abstract fun getPageCount(item: AbstractFeedItem?): Int

    /**
     * @return a list of the data that should be displayed in this pager
     */
    abstract fun getPages(item: AbstractFeedItem?): List<PageItem>

    /**
     * An adapter for displaying items in the pager
     * @param _items a list of the pages to be displayed
     * @param _feedCell the cell that creates and binds the pages
     */
    class PageAdapter(private val _items: List<PageItem>, private val pageWidth: Int, private val pageHeight: Int, private val _feedCell: ViewPagerFeedCell) : RecyclerView.Adapter<PageViewHolder>() {
        override fun onBindViewHolder(holder: ViewPagerFeedCell.PageViewHolder, position: Int) {
            _feedCell.bindPage(holder, _items.get(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerFeedCell.PageViewHolder {
            // Inflated with the parent for correct layout params, but not attached; the adapter
            // sets the fixed page size measured in setupPages.
            val view: View = LayoutInflater.from(parent.context).inflate(_feedCell.getItemLayoutId(), parent, false)
            val layoutParams: ViewGroup.LayoutParams = view.layoutParams
            layoutParams.width = pageWidth
            layoutParams.height = pageHeight
            view.layoutParams = layoutParams
            return _feedCell.createViewHolder(view)
        }

        override fun getItemCount(): Int {
            return _items.size
        }
    }

    companion object {
        //When paging, should display 1/8 of the neighboring pages
        private const val PAGER_SEEN_RATIO = 0.875f
        private fun colorDrawable(cell: ViewPagerFeedCell, drawable: BitmapDrawable): Drawable {
            val person = cell.containerViewHolder?.person
            if (person != null) {
                UiUtil.colorifyDrawable(drawable, person.getColor(cell.context))
            }
            return drawable
        }
    }
}
