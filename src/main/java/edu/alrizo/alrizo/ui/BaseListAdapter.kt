/*
 * Supplies a RecyclerView adapter base that holds its items as a plain list, remembers the
 * RecyclerView it is attached to, and offers three inner view holders for subclasses to create:
 * one hands error or empty binding to the cell, one binds nothing, and one fills an empty-list
 * layout with an optional icon, texts and action card. Item count always equals the size of
 * listItems.
 */
package edu.alrizo.alrizo.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.alrizo.patient.R
import edu.alrizo.alrizo.model.EmptyListItem
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty

/**
 * When onClick is null, the empty-list action card can still be shown but gets no click listener
 * from this class.
 */
abstract class BaseListAdapter(private val context: Context, val onClick: ((Any) -> Unit)?) : RecyclerView.Adapter<BaseViewHolder<*>>() {

    /**
     * There is no custom setter, so assigning a new list changes getItemCount at once but triggers
     * no notify call here.
     */
    var listItems: List<Any> = emptyList()
    /**
     * This is set only in onAttachedToRecyclerView, so reading it before the adapter is attached
     * throws UninitializedPropertyAccessException.
     */
    lateinit var recyclerView: RecyclerView

    override fun getItemCount() = listItems.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    inner class ErrorOrEmpty(itemView: View, private val onClicked: ((Any) -> Unit)) : BaseViewHolder<CellErrorOrEmpty>(itemView, false) {
        override fun bind(item: CellErrorOrEmpty) {
            // The cell binds itself and receives the click callback and the adapter's total item
            // count, not the holder's own position.
            item.bindView(itemView, onClicked, this@BaseListAdapter.listItems.size)
        }
    }

    /**
     * Because bind does nothing, the holder shows its inflated layout unchanged.
     */
    inner class LoadingViewHolder(itemView: View) : BaseViewHolder<Unit>(itemView) {
        override fun bind(item: Unit) {
            // Intentionally left blank
        }
    }

    inner class EmptyListItemViewHolder(itemView: View) : BaseViewHolder<EmptyListItem>(itemView) {

        /**
         * Each null field hides its view with INVISIBLE, not GONE, so the layout keeps its space;
         * each non-null field sets its view back to VISIBLE for a recycled holder.
         */
        override fun bind(item: EmptyListItem) {
            item.icon?.let {
                itemView.findViewById<ImageView>(R.id.cell_empty_list_imageview).setImageResource(it)
                itemView.findViewById<ImageView>(R.id.cell_empty_list_imageview).visibility = View.VISIBLE
            } ?: itemView.findViewById<ImageView>(R.id.cell_empty_list_imageview).run { visibility = View.INVISIBLE }

            item.title?.let {
                // The text fields hold string resource IDs, which are resolved through the
                // adapter's context, while icon holds a drawable resource ID.
                itemView.findViewById<TextView>(R.id.cell_empty_list_no_data_title_textview).text = context.getString(it)
                itemView.findViewById<TextView>(R.id.cell_empty_list_no_data_title_textview).visibility = View.VISIBLE
            } ?: itemView.findViewById<TextView>(R.id.cell_empty_list_no_data_title_textview).run { visibility = View.INVISIBLE }

            item.subtitle?.let {
                itemView.findViewById<TextView>(R.id.cell_empty_list_subtitle_label_textview).text = context.getString(it)
                itemView.findViewById<TextView>(R.id.cell_empty_list_subtitle_label_textview).visibility = View.VISIBLE
            } ?: itemView.findViewById<TextView>(R.id.cell_empty_list_subtitle_label_textview).run { visibility = View.INVISIBLE }

            item.message?.let {
                itemView.findViewById<TextView>(R.id.cell_empty_list_subtitle_message_textview).text = context.getString(it)
                itemView.findViewById<TextView>(R.id.cell_empty_list_subtitle_message_textview).visibility = View.VISIBLE
            } ?: itemView.findViewById<TextView>(R.id.cell_empty_list_subtitle_message_textview).run { visibility = View.INVISIBLE }

            // if the action or the onClick function is null, do not display the action view
            item.action?.let { action ->
                itemView.findViewById<TextView>(R.id.cell_empty_list_card_title_textview).text = context.getString(action)
                itemView.findViewById<CardView>(R.id.cell_empty_list_action_cardview).visibility = View.VISIBLE
                // A click passes the whole EmptyListItem to onClick, so the handler gets that item
                // rather than an ordinary row.
                onClick?.let { function ->
                    itemView.findViewById<CardView>(R.id.cell_empty_list_action_cardview).setOnClickListener { function.invoke(item) }
                }
            } ?: itemView.findViewById<CardView>(R.id.cell_empty_list_action_cardview).run {
                // A null action hides the card with INVISIBLE, so it keeps its space like the
                // other fields.
                visibility = View.INVISIBLE
            }
        }
    }
}
