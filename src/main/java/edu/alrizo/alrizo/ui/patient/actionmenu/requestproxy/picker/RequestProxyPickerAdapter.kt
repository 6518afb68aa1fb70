/*
 * Shows the picker list in a RecyclerView whose items are untyped: Unit is a loading row,
 * CellErrorOrEmpty an error or empty row, and CellRequestProxyPickerItem a selectable option.
 * getItemViewType maps each item's class to a view-type constant, onCreateViewHolder inflates the
 * layout for that constant, and onBindViewHolder casts the item back to the holder's type. List
 * updates go through an AsyncListDiffer built with RequestProxyPickerDiffCallback, and taps on
 * option rows go to onClicked.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.picker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.BaseAsyncListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellRequestProxyPickerItem

class RequestProxyPickerAdapter(
    private val context: Context,
    private val onClicked: (Any) -> Unit
) : BaseAsyncListAdapter<Any>(context, onClicked) {
    /**
     * Any viewType other than the three companion constants throws, so new item kinds need a
     * constant here and in getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            VIEW_TYPE_LOADING -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_loading, parent, false)
                LoadingViewHolder(view)
            }
            VIEW_TYPE_ERROR_OR_EMPTY -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_error_or_empty, parent, false)
                ErrorOrEmptyViewHolder(view)
            }
            VIEW_TYPE_ITEM -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_patient_request_proxy_picker, parent, false)
                RequestProxyPickerItemViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item: Any = getItem(position)
        // The holder type was picked from the same item's class in getItemViewType, so each cast
        // matches. For example, a CellErrorOrEmpty item gives VIEW_TYPE_ERROR_OR_EMPTY and then an
        // ErrorOrEmptyViewHolder.
        when (holder) {
            is BaseAsyncListAdapter<*>.LoadingViewHolder -> {
                holder.bind(item as Unit)
            }
            is BaseAsyncListAdapter<*>.ErrorOrEmptyViewHolder -> {
                holder.bind(item as CellErrorOrEmpty)
            }
            is RequestProxyPickerItemViewHolder -> {
                holder.bind(item as CellRequestProxyPickerItem)
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item: Any = getItem(position)
        // Dispatch is on the item's runtime class. Anything other than these three classes in the
        // list throws here.
        return when (item) {
            is Unit -> {
                VIEW_TYPE_LOADING
            }
            is CellErrorOrEmpty -> {
                VIEW_TYPE_ERROR_OR_EMPTY
            }
            is CellRequestProxyPickerItem -> {
                VIEW_TYPE_ITEM
            }
            else -> {
                throw IllegalArgumentException("Invalid type of item $position")
            }
        }
    }

    override fun getAsyncListDifferProvider(): () -> AsyncListDiffer<Any> {
        // Returns a factory rather than a differ, so the base class decides when the differ is
        // built.
        return {
            AsyncListDiffer<Any>(this, RequestProxyPickerDiffCallback())
        }
    }

    inner class RequestProxyPickerItemViewHolder(itemView: View) :
        BaseViewHolder<CellRequestProxyPickerItem>(itemView, true) {
        override fun bind(item: CellRequestProxyPickerItem) {
            itemView.findViewById<TextView>(R.id.cell_patient_request_proxy_picker_title_text_view).apply {
                text = item.title
            }

            itemView.findViewById<ImageView>(R.id.cell_patient_request_proxy_picker_selected_image_view).apply {
                // INVISIBLE rather than GONE keeps the check mark's space, so titles stay aligned
                // whether or not the row is selected.
                visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
            }

            // The listener is set again on every bind, so a recycled row always reports its
            // current item.
            itemView.setOnClickListener {
                onItemClick(item, it)
            }
        }

        private fun onItemClick(item: CellRequestProxyPickerItem, view: View) {
            onClicked(item)
        }
    }

    companion object {
        const val VIEW_TYPE_LOADING = 0
        const val VIEW_TYPE_ERROR_OR_EMPTY = 1
        const val VIEW_TYPE_ITEM = 2
    }
}
