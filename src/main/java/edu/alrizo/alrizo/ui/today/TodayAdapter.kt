/*
 * Shows a paged list that mixes error-or-empty cells, a header, alerts and today items, each with
 * its own layout. getItemViewType maps each item's class to a view-type constant. For
 * CellTodayItem it also uses the item's display flag and type. onCreateViewHolder turns that
 * constant into a holder, and onBindViewHolder checks the holder's class and casts the item to
 * match. These three methods must agree: a class or constant that one of them handles and another
 * does not ends in IllegalArgumentException. Every click goes to the same onClicked callback,
 * which gets either the bound cell or a header action.
 */
package edu.alrizo.alrizo.ui.today

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.BasePagedListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellTodayAlert
import edu.alrizo.alrizo.ui.model.cell.CellTodayHeader
import edu.alrizo.alrizo.ui.model.cell.CellTodayItem

/**
 * Keeps context for inflating layouts. Keeps onClicked for the holders and also hands it to the
 * base adapter along with the diff callback.
 */
class TodayAdapter(
        private val context: Context,
        private val onClicked: (Any) -> Unit
) : BasePagedListAdapter<Any, BaseViewHolder<*>>(context, TodayItemDiffCallback(), onClicked) {

    /**
     * Only the fact that these values are distinct matters: getItemViewType returns them and
     * onCreateViewHolder switches on them.
     */
    companion object {
        const val TYPE_ERROR_OR_EMPTY = 0
        const val TYPE_HEADER = 1
        const val TYPE_DEFAULT = 2
        const val TYPE_ARTICLE = 3
        const val TYPE_QUOTE = 4
        const val TYPE_TIP = 5
        const val TYPE_ALERT = 6
    }

    override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
    ): BaseViewHolder<*> {
        // Each layout is inflated with attachToRoot false, because RecyclerView attaches the view
        // itself. Only the error-or-empty holder gets onClicked passed in; the other holders reach
        // the adapter's onClicked because they are inner classes.
        return when (viewType) {
            TYPE_ERROR_OR_EMPTY -> ErrorOrEmpty(LayoutInflater.from(context).inflate(R.layout.cell_error_or_empty, parent, false), onClicked)
            TYPE_ALERT -> TodayAlertViewHolder(LayoutInflater.from(context).inflate(R.layout.card_view_today_alert, parent, false))
            TYPE_HEADER -> TodayHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_today_header, parent, false))
            TYPE_DEFAULT -> TodayDefaultViewHolder(LayoutInflater.from(context).inflate(R.layout.card_view_today_default, parent, false))
            TYPE_ARTICLE -> TodayArticleViewHolder(LayoutInflater.from(context).inflate(R.layout.card_view_today_article_text_over_image_item, parent, false))
            TYPE_QUOTE -> TodayQuoteViewHolder(LayoutInflater.from(context).inflate(R.layout.card_view_today_quote_item, parent, false))
            TYPE_TIP -> TodayTipViewHolder(LayoutInflater.from(context).inflate(R.layout.card_view_today_tip_item, parent, false))
            else -> throw IllegalArgumentException("Invalid view type")
        }

    }

    override fun onBindViewHolder(
            holder: BaseViewHolder<*>, position: Int
    ) {
        // Each cast holds only because getItemViewType picked this holder's type from the same
        // item's class. If those two drift apart, the cast throws ClassCastException.
        val item = getItem(position)
        // ErrorOrEmpty is an inner class of BasePagedListAdapter, so it is matched through the
        // star-projected outer type.
        when (holder) {
            is BasePagedListAdapter<*, *>.ErrorOrEmpty -> holder.bind(item as CellErrorOrEmpty)
            is TodayHeaderViewHolder -> holder.bind(item as CellTodayHeader)
            is TodayDefaultViewHolder -> holder.bind(item as CellTodayItem)
            is TodayArticleViewHolder -> holder.bind(item as CellTodayItem)
            is TodayQuoteViewHolder -> holder.bind(item as CellTodayItem)
            is TodayTipViewHolder -> holder.bind(item as CellTodayItem)
            is TodayAlertViewHolder -> holder.bind(item as CellTodayAlert)
            else -> throw IllegalArgumentException()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // For example, a CellTodayItem with shouldUseNonDefaultDisplay false gives TYPE_DEFAULT
        // whatever its type. If the flag is true, QUOTE_HTML gives TYPE_QUOTE, TIP gives TYPE_TIP,
        // and any other type gives TYPE_ARTICLE.
        return when (val item = getItem(position)) {
            is CellErrorOrEmpty -> TYPE_ERROR_OR_EMPTY
            is CellTodayHeader -> TYPE_HEADER
            is CellTodayItem -> {
                if (!item.shouldUseNonDefaultDisplay) {
                    TYPE_DEFAULT
                } else {
                    when (item.type) {
                        CellTodayItem.Type.QUOTE, CellTodayItem.Type.QUOTE_HTML -> TYPE_QUOTE
                        CellTodayItem.Type.TIP -> TYPE_TIP
                        else -> TYPE_ARTICLE
                    }
                }
            }
            is CellTodayAlert -> TYPE_ALERT
            else -> throw IllegalArgumentException("Invalid type of item $position")
        }
    }

    /**
     * Glide.with ties the request to the lifecycle of the view's context. A new load into the same
     * view replaces whatever request that view had before.
     */
    private fun loadImage(imageView: ImageView, url: String) {
        Glide.with(imageView.context).load(url).into(imageView)
    }

    /**
     * Binds an alert card: a formatted title and description, an icon taken from a drawable
     * resource id, and a click on the whole card.
     */
    inner class TodayAlertViewHolder(itemView: View) : BaseViewHolder<CellTodayAlert>(itemView, false) {
        override fun bind(item: CellTodayAlert) {
            with(itemView) {
                findViewById<TextView>(R.id.card_view_today_alert_title).apply {
                    // Inside run, stringId and strings come from the title object. The spread
                    // operator passes the strings array to getString as format arguments.
                    text = item.title.run {
                        context.getString(stringId, *strings)
                    }
                }
                findViewById<TextView>(R.id.card_view_today_alert_description).apply {
                    text = item.description.run {
                        context.getString(stringId, *strings)
                    }
                }
                findViewById<ImageView>(R.id.card_view_today_alert_icon_image_vew).setImageResource(item.iconId)
                setOnClickListener {
                    // Qualified with the adapter's label so it points to the adapter's callback
                    // property. The click sends the whole CellTodayAlert.
                    this@TodayAdapter.onClicked.invoke(item)
                }
            }
        }
    }

    /**
     * Binds the header. The favorites icon's visibility and click behaviour depend on whether the
     * header is for today and on the action it reports.
     */
    inner class TodayHeaderViewHolder(itemView: View) : BaseViewHolder<CellTodayHeader>(itemView, false) {
        override fun bind(item: CellTodayHeader) {
            itemView.findViewById<TextView>(R.id.cell_today_header_title).apply {
                text = item.title.run {
                    context.getString(stringId, *strings)
                }
            }

            itemView.findViewById<TextView>(R.id.cell_today_header_subtitle).apply {
                text = item.description.run {
                    context.getString(stringId, *strings)
                }
            }

            itemView.findViewById<ImageView>(R.id.cell_today_header_favorites_image_view).also {
                // GONE, not INVISIBLE, so the hidden icon takes up no space in the header layout.
                it.visibility = if (item.isToday) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // A listener is set in both branches. With NONE, the empty listener replaces any
                // FAVORITES listener left on a recycled holder.
                when (item.getAction()) {
                    CellTodayHeader.Action.FAVORITES -> {
                        // The callback gets the Action enum value rather than the header cell, so
                        // onClicked's receiver must handle both kinds of value.
                        it.setOnClickListener { _ ->
                            onClicked.invoke(item.getAction())
                        }
                    }
                    CellTodayHeader.Action.NONE -> {
                        it.setOnClickListener { _ ->
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds a default card, used when the item is not flagged for special display. Title and
     * category are formatted strings, and the image comes from a URL.
     */
    inner class TodayDefaultViewHolder(itemView: View) : BaseViewHolder<CellTodayItem>(itemView, false) {
        override fun bind(item: CellTodayItem) {
            itemView.findViewById<TextView>(R.id.card_view_today_default_item_title_text_view).apply {
                text = item.title.run {
                    context.getString(stringId, *strings)
                }
            }

            itemView.findViewById<TextView>(R.id.card_view_today_default_item_category_text_view).apply {
                text = item.category.run {
                    context.getString(stringId, *strings)
                }
            }

            itemView.findViewById<ImageView>(R.id.card_view_today_default_item_image_view).also {
                // A null imageUrl clears the view, so a recycled holder does not keep the image
                // from an earlier item.
                item.imageUrl?.run {
                    loadImage(it, this)
                } ?: Glide.with(it.context).clear(it)
            }
            // The whole card is clickable and passes the full CellTodayItem to the callback.
            itemView.setOnClickListener {
                onClicked.invoke(item)
            }
        }
    }

    /**
     * Binds an article card. It also tints title and category with item.textColorId, a color
     * resource looked up through ContextCompat.
     */
    inner class TodayArticleViewHolder(itemView: View) : BaseViewHolder<CellTodayItem>(itemView, false) {
        override fun bind(item: CellTodayItem) {
            itemView.findViewById<TextView>(R.id.card_view_today_article_text_over_image_item_title_text_view).apply {
                text = item.title.run {
                    context.getString(stringId, *strings)
                }
                // The color is set on every bind, so a recycled view never keeps the previous
                // item's color.
                setTextColor(ContextCompat.getColor(context, item.textColorId))
            }

            itemView.findViewById<TextView>(R.id.card_view_today_article_text_over_image_item_category_text_view).apply {
                text = item.category.run {
                    context.getString(stringId, *strings)
                }
                setTextColor(ContextCompat.getColor(context, item.textColorId))
            }

            // Same rule as the default card: with no URL, the view is cleared.
            itemView.findViewById<ImageView>(R.id.card_view_today_article_text_over_image_item_image_view).also {
                item.imageUrl?.run {
                    loadImage(it, this)
                } ?: Glide.with(it.context).clear(it)
            }
            itemView.setOnClickListener {
                onClicked.invoke(item)
            }

        }
    }

    /**
     * Binds quote items of both QUOTE and QUOTE_HTML type. It uses the same title, category, color
     * and image steps as the article card, but on the quote layout's view ids.
     */
    inner class TodayQuoteViewHolder(itemView: View) : BaseViewHolder<CellTodayItem>(itemView, false) {
        override fun bind(item: CellTodayItem) {
            itemView.findViewById<TextView>(R.id.card_view_today_quote_item_title_text_view).apply {
                text = item.title.run {
                    context.getString(stringId, *strings)
                }
                setTextColor(ContextCompat.getColor(context, item.textColorId))
            }

            itemView.findViewById<TextView>(R.id.card_view_today_quote_item_category_text_view).apply {
                text = item.category.run {
                    context.getString(stringId, *strings)
                }
                setTextColor(ContextCompat.getColor(context, item.textColorId))
            }
            // The image is loaded or cleared on every bind, so a recycled quote view does not keep
            // an old image.
            itemView.findViewById<ImageView>(R.id.card_view_today_quote_item_image_view).also {
                item.imageUrl?.run {
                    loadImage(it, this)
                } ?: Glide.with(it.context).clear(it)
            }
            itemView.setOnClickListener {
                onClicked.invoke(item)
            }
        }
    }

    /**
     * Binds tip items on their own layout. Title and category get the same color tinting as the
     * article and quote cards.
     */
    inner class TodayTipViewHolder(itemView: View) : BaseViewHolder<CellTodayItem>(itemView, false) {
        override fun bind(item: CellTodayItem) {
            itemView.findViewById<TextView>(R.id.card_view_today_tip_item_title_text_view).apply {
                text = item.title.run {
                    context.getString(stringId, *strings)
                }
                setTextColor(ContextCompat.getColor(context, item.textColorId))
            }

            itemView.findViewById<TextView>(R.id.card_view_today_tip_item_category_text_view).apply {
                text = item.category.run {
                    context.getString(stringId, *strings)
                }
                setTextColor(ContextCompat.getColor(context, item.textColorId))
            }

            itemView.findViewById<ImageView>(R.id.card_view_today_tip_item_image_view).also {
                item.imageUrl?.run {
                    loadImage(it, this)
                } ?: Glide.with(it.context).clear(it)
            }
            // The click sends the whole CellTodayItem. Telling it apart from other cells is left
            // to the onClicked receiver.
            itemView.setOnClickListener {
                onClicked.invoke(item)
            }
        }
    }
}
