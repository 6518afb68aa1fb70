package edu.alrizo.alrizo.ui.profile.viewedit

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import edu.alrizo.alrizo.ui.model.cell.CellViewEditConnectedAccount
import edu.alrizo.alrizo.ui.model.cell.CellViewEditItem

/**
 * A connected account is the same item by its formatted id, a menu item by its action; both
 * compare their contents by value.
 */
class ViewEditCellDiffItemCallback : DiffUtil.ItemCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
        when (oldItem) {
            is CellViewEditConnectedAccount -> newItem is CellViewEditConnectedAccount && oldItem.formattedId == newItem.formattedId
            is CellViewEditItem -> newItem is CellViewEditItem && oldItem.action == newItem.action
            else -> false
        }

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
}
