/*
 * Shows a profile list that mixes account header cells with text item cells, choosing each cell's
 * layout by its runtime class. Callers push new lists through submitList, and an AsyncListDiffer
 * compares each one with the previous list using ViewEditCellDiffItemCallback before updating the
 * adapter. Item count, view type and binding all read the differ's current list. Header binding
 * passes photo loading to the loadImage callback, and tapping an item row sends that item's action
 * to onClicked.
 */
package edu.alrizo.alrizo.ui.profile.viewedit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.AsyncListDiffer
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.BaseListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.cell.CellViewEditConnectedAccount
import edu.alrizo.alrizo.ui.model.cell.CellViewEditItem

/**
 * context supplies the header's subtitle format string, onClicked receives a tapped item's action,
 * and loadImage receives the photo version, image view and container layout.
 */
class ViewEditAdapter constructor(var context: Context,
                                  private val onClicked: (Any) -> Unit,
                                  private val loadImage: (Int, ImageView, ConstraintLayout) -> Unit) :
        BaseListAdapter(context, onClicked) {

    companion object {
        /**
         * These values link getItemViewType to onCreateViewHolder, so each one must map to exactly
         * one layout and holder.
         */
        const val CONNECTED_ACCOUNT_VIEW_TYPE = 0
        const val ITEM_VIEW_TYPE = 1
    }
    private val diffCallback = ViewEditCellDiffItemCallback()
    /**
     * Because this adapter is its target, the differ notifies it of inserts, removals, moves and
     * changes once a submitted list has been diffed.
     */
    private val listDiffer = AsyncListDiffer<Any>(this, diffCallback)

    /**
     * The cast matches the holder because getItemViewType chose that holder from the same cell's
     * class.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = getItem(position)

        when (holder) {
            is ConnectedAccountViewHolder -> holder.bind(item as CellViewEditConnectedAccount)
            is ItemViewHolder -> holder.bind(item as CellViewEditItem)
            else -> throw java.lang.IllegalArgumentException()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            CONNECTED_ACCOUNT_VIEW_TYPE -> {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.cell_profile_expanded_header_logged_in_user, viewGroup, false)
                ConnectedAccountViewHolder(view)
            }
            ITEM_VIEW_TYPE -> {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.cell_profile_text_item, viewGroup, false)
                ItemViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Returns the cell at the specified position.
     *
     * @param position Position of the cell in the list
     * @return The cell at the specified position
     */
    private fun getItem(position: Int) = listDiffer.currentList[position]

    /**
     * This stays the size of the old list until a newly submitted list has finished diffing.
     */
    override fun getItemCount(): Int = listDiffer.currentList.size

    override fun getItemViewType(position: Int): Int {
        // For example, a list of one account cell followed by two item cells gives types 0, 1, 1,
        // and a cell of any other class throws.
        return when (getItem(position)) {
            is CellViewEditConnectedAccount -> CONNECTED_ACCOUNT_VIEW_TYPE
            is CellViewEditItem -> ITEM_VIEW_TYPE
            else -> throw IllegalArgumentException("Invalid type of item $position")
        }
    }

    fun submitList(items: List<Any>) {
        listDiffer.submitList(items)
    }

    inner class ConnectedAccountViewHolder(itemView: View) : BaseViewHolder<CellViewEditConnectedAccount>(itemView){
        override fun bind(item: CellViewEditConnectedAccount) {

            loadImage(
                item.photoVersion,
                itemView.findViewById(R.id.cell_profile_expanded_header_photo_image_view),
                itemView.findViewById(R.id.cell_profile_expanded_header_patient_account_initials_and_photo_layout)
            )

            // A null name, formatted id or initials value is shown as empty text.
            itemView.findViewById<TextView>(R.id.cell_profile_expanded_header_name_text_view).text = item.name ?: ""
            itemView.findViewById<TextView>(R.id.cell_profile_expanded_header_username_text_view).apply {
                visibility = if(item.showUserName) View.VISIBLE else View.GONE
                // The formatted id fills the subtitle string's placeholder, and the row collapses
                // with GONE when showUserName is false.
                text = String.format(this@ViewEditAdapter.context.getString(R.string.fragment_patient_home_patient_subtitle),
                    item.formattedId ?: "")
            }
            itemView.findViewById<TextView>(R.id.cell_profile_expanded_header_initials_text_view).text = item.initials ?: ""

        }
    }

    inner class ItemViewHolder(itemView: View) : BaseViewHolder<CellViewEditItem>(itemView) {
        override fun bind(item: CellViewEditItem) {

            itemView.setOnClickListener{ onActionClicked(item, it)}
            // label must be non-null here, or the call throws; its stringId is resolved with its
            // strings spread as format arguments.
            itemView.findViewById<TextView>(R.id.cell_profile_text_item_text_view).text = itemView.context.getString(item.label!!.stringId, *item.label.strings)
            // INVISIBLE hides the badge on NO_ACTION rows but keeps its space in the layout.
            itemView.findViewById<ImageView>(R.id.cell_profile_text_item_badge_indicator).visibility = if(item.action == CellViewEditItem.Action.NO_ACTION)
                View.INVISIBLE else View.VISIBLE
        }
        private fun onActionClicked(item: CellViewEditItem, view : View) {
            onClicked(item.action)
        }
    }

}
