package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.picker

import androidx.recyclerview.widget.DiffUtil
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellRequestProxyPickerItem

/**
 * Tells the AsyncListDiffer which old and new rows match and whether a matched row must be
 * rebound.
 */
class RequestProxyPickerDiffCallback : DiffUtil.ItemCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        // Identity depends only on class, so any two option rows match; a changed title or
        // selection counts as a content change.
        return oldItem.javaClass === newItem.javaClass && (oldItem is CellRequestProxyPickerItem || oldItem is CellErrorOrEmpty || oldItem is Unit)
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when (oldItem) {
            is CellRequestProxyPickerItem -> {
                // Only title and isSelected count, so a change in any other field of the item does
                // not rebind the row.
                newItem is CellRequestProxyPickerItem &&
                        oldItem.title == newItem.title &&
                        oldItem.isSelected == newItem.isSelected
            }
            is CellErrorOrEmpty -> {
                newItem is CellErrorOrEmpty &&
                        oldItem.actionText == newItem.actionText &&
                        oldItem.message == newItem.message &&
                        oldItem.icon == newItem.icon &&
                        oldItem.detail == newItem.detail &&
                        oldItem.actionType == newItem.actionType
            }
            is Unit -> {
                // Loading rows carry no data, so two of them always have equal contents.
                true
            }
            else -> {
                false
            }
        }
    }
}
