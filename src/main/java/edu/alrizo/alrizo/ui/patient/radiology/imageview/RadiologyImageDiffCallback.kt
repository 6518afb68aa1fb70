package edu.alrizo.alrizo.ui.patient.radiology.imageview

import androidx.recyclerview.widget.DiffUtil
import edu.alrizo.alrizo.ui.model.cell.CellRadiologyImage

/**
 * An image is the same item at the same index; its contents change once its bytes have loaded.
 */
class RadiologyImageDiffCallback : DiffUtil.ItemCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
        oldItem is CellRadiologyImage && newItem is CellRadiologyImage && oldItem.index == newItem.index

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean =
        oldItem is CellRadiologyImage && newItem is CellRadiologyImage &&
            oldItem.contentBytes.contentEquals(newItem.contentBytes)
}
