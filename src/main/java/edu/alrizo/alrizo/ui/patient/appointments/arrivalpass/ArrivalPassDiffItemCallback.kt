/*
 * Tells RecyclerView's DiffUtil how to match and compare the untyped arrival pass cells when a new
 * list is submitted. areItemsTheSame decides which old and new cells are the same row by class
 * alone, and areContentsTheSame is then asked only about matched pairs, comparing the fields that
 * each cell type shows.
 */
package edu.alrizo.alrizo.ui.patient.appointments.arrivalpass

import androidx.recyclerview.widget.DiffUtil
import edu.alrizo.alrizo.ui.model.cell.CellArrivalPassBarcode
import edu.alrizo.alrizo.ui.model.cell.CellArrivalPassInformation
import edu.alrizo.alrizo.ui.model.cell.CellArrivalPassMap
import edu.alrizo.alrizo.ui.model.cell.CellArrivalPassMapAction

class ArrivalPassDiffItemCallback : DiffUtil.ItemCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        // Row identity is by class only: any two cells of the same listed type count as the same
        // row, so a change in their fields is reported as a content change rather than as a
        // removal plus an insertion. A cell of any other type never matches.
        val sameClass = oldItem.javaClass == newItem.javaClass
        return sameClass && when (oldItem) {
            is CellArrivalPassBarcode -> true
            is CellArrivalPassInformation -> true
            is CellArrivalPassMap -> true
            is CellArrivalPassMapAction -> true
            else -> false
        }
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when (oldItem) {
            is CellArrivalPassBarcode -> newItem is CellArrivalPassBarcode
                    && oldItem.description == newItem.description
                    && oldItem.title == newItem.title
                    && oldItem.barcodeUrl == newItem.barcodeUrl
            is CellArrivalPassInformation -> newItem is CellArrivalPassInformation
                    && oldItem.date == newItem.date
                    && oldItem.header == newItem.header
                    && oldItem.location == newItem.location
                    && oldItem.time == newItem.time
                    && oldItem.type == newItem.type
            is CellArrivalPassMap -> newItem is CellArrivalPassMap
                    && oldItem.address == newItem.address
                    && oldItem.latitude == newItem.latitude
                    && oldItem.longitude == newItem.longitude
                    && oldItem.phoneNumber == newItem.phoneNumber
            is CellArrivalPassMapAction -> newItem is CellArrivalPassMapAction
                    && oldItem.action == newItem.action
            else -> false
        }
    }
}
