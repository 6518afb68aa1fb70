package edu.alrizo.alrizo.ui.patient.appointments.precheckin

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import edu.alrizo.alrizo.ui.model.cell.CellPreCheckInDescription
import edu.alrizo.alrizo.ui.model.cell.CellPreCheckInDetail
import edu.alrizo.alrizo.ui.model.cell.CellPreCheckInHeader

/**
 * The header is one item; a detail is the same item by its label, a description by its title.
 * Contents compare by value.
 */
class PreCheckInDiffItemCallback : DiffUtil.ItemCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
        when (oldItem) {
            is CellPreCheckInHeader -> newItem is CellPreCheckInHeader
            is CellPreCheckInDetail -> newItem is CellPreCheckInDetail && oldItem.label.stringId == newItem.label.stringId
            is CellPreCheckInDescription -> newItem is CellPreCheckInDescription && oldItem.title.stringId == newItem.title.stringId
            else -> false
        }

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
}
