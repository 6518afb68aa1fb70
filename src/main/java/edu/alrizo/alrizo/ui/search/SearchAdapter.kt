package edu.alrizo.alrizo.ui.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Category
import edu.alrizo.alrizo.ui.BaseAsyncListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellSearchHeader
import edu.alrizo.alrizo.ui.model.cell.CellSearchItem
import edu.alrizo.alrizo.ui.model.cell.CellSearchResult
import edu.alrizo.alrizo.ui.model.cell.CellSearchTerm

/**
 * RecyclerView ListAdapter for [BaseViewHolder] of all search listed items
 * Uses [AsyncListDiffer] for updating list and determines item type used to show item
 *
 */
class SearchAdapter(
    private var context: Context,
    private val onClicked: (Any) -> Unit,
    private val loadImage: (Category?, String, ImageView) -> Unit
) : BaseAsyncListAdapter<Any>(context, onClicked) {

    /**
     * Binds content from item in list to view using holder type
     * @param holder used to hold view for content
     * @param position of content to show in view
     */
    public override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        // The casts below rely on getItemViewType having picked the holder for this item's class;
        // a holder/item mismatch throws ClassCastException.
        val item = getItem(position)
        when (holder) {
            is BaseAsyncListAdapter<*>.LoadingViewHolder -> holder.bind(item as Unit)
            is BaseAsyncListAdapter<*>.ErrorOrEmptyViewHolder -> holder.bind(item as CellErrorOrEmpty)
            is SearchHeaderViewHolder -> holder.bind(item as CellSearchHeader)
            is SearchTermViewHolder -> holder.bind(item as CellSearchTerm)
            is SearchItemViewHolder -> holder.bind(item as CellSearchItem)
            is SearchResultViewHolder -> holder.bind(item as CellSearchResult)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Creates view for search item from [viewType]
     * @param parent which the view is attached
     * @param viewType of view to create
     * @return view created for [viewType]
     */
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        // Every type returned by getItemViewType needs a branch here, or creation throws.
        return when (viewType) {
            TYPE_LOADING -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_loading, parent, false)
                LoadingViewHolder(view)
            }
            TYPE_ERROR_OR_EMPTY -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_error_or_empty, parent, false)
                ErrorOrEmptyViewHolder(view)
            }
            TYPE_SEARCH_HEADER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_search_header, parent, false)
                SearchHeaderViewHolder(view, ContextCompat.getColor(context, R.color.colorOnBackground))
            }
            TYPE_SEARCH_TERM -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_search_term, parent, false)
                SearchTermViewHolder(view)
            }
            TYPE_SEARCH_ITEM -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_search_action_item, parent, false)
                SearchItemViewHolder(view)
            }
            TYPE_SEARCH_RESULT -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_search_result, parent, false)
                SearchResultViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    // Creates the differ using SearchDiffCallback for item comparison
    override fun getAsyncListDifferProvider() = { AsyncListDiffer(this, SearchDiffCallback()) }

    /**
     * View holder class used for [CellSearchHeader] item
     * @param itemView for header view
     * @param color text color to use with [bind]
     */
    inner class SearchHeaderViewHolder(
        itemView: View,
        val color: Int
    ) : BaseViewHolder<CellSearchHeader>(itemView) {

        /**
         * Binds [CellSearchHeader] data to item view
         * @param item data for cell in list
         */
        override fun bind(item: CellSearchHeader) {
            val label = itemView.findViewById<TextView>(R.id.cell_search_header_title_text_view)
            label.setTextColor(color)
            // The resource format arguments are spread from item.title.strings into getString.
            label.text = itemView.context.getString(item.title.stringId, *item.title.strings)
        }
    }

    /**
     * View holder class used for [CellSearchItem] item
     * @param itemView for action item view
     */
    inner class SearchItemViewHolder(itemView: View) : BaseViewHolder<CellSearchItem>(itemView, isDecorated = true) {

        /**
         * Binds [CellSearchItem] data to item view
         * @param item data for cell in list
         */
        override fun bind(item: CellSearchItem) {
            // Click listeners are reset on each bind so a recycled view reports the item now
            // bound, not an earlier one.
            itemView.setOnClickListener { onClicked(item) }

            val description = itemView.findViewById<TextView>(R.id.cell_search_action_item_description_text_view)
            description.text = itemView.context.getString(item.title.stringId, *item.title.strings)

            // Without an icon the previous compound drawable is cleared, so a recycled view
            // does not keep an old icon.
            if (item.icon != null) {
                description.setCompoundDrawablesWithIntrinsicBounds(item.icon!!, 0, 0, 0)
                // Index 0 is the start/left drawable set on the line above.
                description.compoundDrawables[0].setTint(ContextCompat.getColor(description.context, R.color.colorOnBackground))
            } else {
                description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            val title = itemView.findViewById<TextView>(R.id.cell_search_action_item_title_text_view)
            title.visibility = if (item.label != null) View.VISIBLE else View.GONE
            // A missing label is hidden and its text is set to "" so recycled views show no stale
            // text.
            title.text = item.label?.let { itemView.context.getString(it.stringId, *it.strings) } ?: ""
        }
    }

    /**
     * View holder class used for [CellSearchResult] item
     * @param itemView for result view
     */
    inner class SearchResultViewHolder(itemView: View) : BaseViewHolder<CellSearchResult>(itemView, isDecorated = true) {

        /**
         * Binds [CellSearchResult] data to item view
         * @param item data for cell in list
         */
        override fun bind(item: CellSearchResult) {
            itemView.setOnClickListener { onClicked(item) }

            itemView.findViewById<TextView>(R.id.cell_search_result_title_text_view).text = item.title

            val descriptionView = itemView.findViewById<TextView>(R.id.cell_search_result_description_text_view)
            // Hidden when null or empty; the text is still reset to "" when null.
            descriptionView.visibility = if (item.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            descriptionView.text = item.description ?: ""

            val imageView = itemView.findViewById<ImageView>(R.id.cell_search_result_image_view)
            // The image is hidden for an empty URI, yet loadImage still runs for an empty,
            // non-null one; only null skips loading.
            imageView.visibility = if (item.imageUri.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (item.imageUri != null) {
                loadImage(item.category, item.imageUri, imageView)
            }

            val definitionView = itemView.findViewById<TextView>(R.id.cell_search_result_category_text_view)
            definitionView.visibility = if (item.definition.isNullOrEmpty()) View.GONE else View.VISIBLE
            definitionView.text = item.definition ?: ""
        }
    }

    /**
     * View holder class used for [CellSearchTerm] item
     * @param itemView for term view
     */
    inner class SearchTermViewHolder(itemView: View) : BaseViewHolder<CellSearchTerm>(itemView, isDecorated = true) {

        /**
         * Binds [CellSearchTerm] data to item view
         * @param item data for cell in list
         */
        override fun bind(item: CellSearchTerm) {
            itemView.setOnClickListener { onClicked(item) }
            itemView.findViewById<TextView>(R.id.cell_search_term_text_view).text = item.searchTerm.name
        }
    }

    companion object {
        /**
         * These values are only local view-type keys; each one must stay distinct.
         */
        const val TYPE_LOADING = 0
        const val TYPE_ERROR_OR_EMPTY = 1
        const val TYPE_SEARCH_HEADER = 2
        const val TYPE_SEARCH_TERM = 3
        const val TYPE_SEARCH_RESULT = 4
        const val TYPE_SEARCH_ITEM = 5
    }

    /**
     * Maps each list element's runtime class to a view type; onCreateViewHolder and
     * onBindViewHolder depend on this same mapping. Unit marks the loading row. Any other element
     * type throws, so the list may hold only these six kinds.
     */
    override fun getItemViewType(position: Int): Int = when (val item = getItem(position)) {
        is Unit -> TYPE_LOADING
        is CellErrorOrEmpty -> TYPE_ERROR_OR_EMPTY
        is CellSearchHeader -> TYPE_SEARCH_HEADER
        is CellSearchTerm -> TYPE_SEARCH_TERM
        is CellSearchResult -> TYPE_SEARCH_RESULT
        is CellSearchItem -> TYPE_SEARCH_ITEM
        else -> throw IllegalArgumentException("Invalid type of item $position")
    }
}
