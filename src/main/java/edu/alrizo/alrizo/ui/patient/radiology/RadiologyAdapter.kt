/*
 * Shows paged radiology results in a list where each item is either a CellErrorOrEmpty or a
 * CellRadiologyResult. getItemViewType maps the item's class to a view-type constant,
 * onCreateViewHolder inflates the layout for that constant, and onBindViewHolder casts the item by
 * the holder's class, so all three must change together when a new item type is added. Taps on
 * result rows go to onClicked with the tapped item, and the error-or-empty holder also receives
 * onClicked.
 */
package edu.alrizo.alrizo.ui.patient.radiology

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.BasePagedListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellRadiologyResult

class RadiologyAdapter(private val context: Context, private val onClicked: (item: Any) -> Unit) : BasePagedListAdapter<Any, BaseViewHolder<*>>(context, RadiologyDiffCallback(), onClicked) {

    companion object {
        const val VIEW_TYPE_ERROR_OR_EMPTY = 0
        const val VIEW_TYPE_RADIOLOGY_RESULT = 1
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = getItem(position)
        // The casts hold because a holder made for one view type is only bound to items of the
        // class that getItemViewType mapped to that type.
        when (holder) {
            is BasePagedListAdapter<*, *>.ErrorOrEmpty -> holder.bind(item as CellErrorOrEmpty)
            is RadiologyResultViewHolder -> holder.bind(item as CellRadiologyResult)
            else -> throw IllegalArgumentException()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            VIEW_TYPE_ERROR_OR_EMPTY -> ErrorOrEmpty(LayoutInflater.from(context).inflate(R.layout.cell_error_or_empty, parent, false), onClicked)
            VIEW_TYPE_RADIOLOGY_RESULT -> RadiologyResultViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_patient_radiology_results, parent, false))
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is CellErrorOrEmpty -> VIEW_TYPE_ERROR_OR_EMPTY
            is CellRadiologyResult -> VIEW_TYPE_RADIOLOGY_RESULT
            else -> throw IllegalArgumentException("Invalid type of item $position")
        }
    }

    fun isListEmptyOrError(): Boolean {
        // True only for a list made of exactly one error-or-empty cell; a list with a single real
        // result, or with several items, gives false.
        return itemCount == 1 && getItemViewType(0) == VIEW_TYPE_ERROR_OR_EMPTY
    }

    inner class RadiologyResultViewHolder(itemView: View) : BaseViewHolder<CellRadiologyResult>(itemView, true) {
        override fun bind(item: CellRadiologyResult) {
            itemView.findViewById<AppCompatTextView>(R.id.cell_patient_radiology_results_document_name_text_view).text = item.documentName
            itemView.findViewById<AppCompatTextView>(R.id.cell_patient_radiology_results_provider_text_view).text = item.providerName
            itemView.findViewById<AppCompatTextView>(R.id.cell_patient_radiology_results_date_or_time_text_view).text = item.documentDisplayDate
            // Set again on every bind so that a recycled row reports the item it now shows, not
            // the one it showed before.
            itemView.setOnClickListener { v -> onItemClicked(item, v) }
        }

        private fun onItemClicked(item: CellRadiologyResult, v: View) {
            onClicked.invoke(item)
        }
    }
}
