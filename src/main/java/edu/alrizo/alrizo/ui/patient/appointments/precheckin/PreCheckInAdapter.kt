/*
 * Displays the pre-check-in screen as a list of three kinds of cells: header, detail and
 * description. Lists go in through submitList to an AsyncListDiffer, which diffs them against the
 * current list with PreCheckInDiffItemCallback and notifies this adapter. getItemViewType maps
 * each item's class to a view-type constant. onCreateViewHolder inflates the matching layout for
 * that constant, and onBindViewHolder casts the item to the class its holder expects. Any item
 * that is not one of the three classes throws.
 */
package edu.alrizo.alrizo.ui.patient.appointments.precheckin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.BaseListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.cell.CellPreCheckInDescription
import edu.alrizo.alrizo.ui.model.cell.CellPreCheckInDetail
import edu.alrizo.alrizo.ui.model.cell.CellPreCheckInHeader

class PreCheckInAdapter(private val context: Context) : BaseListAdapter(context, null) {

    private val diffItemCallback = PreCheckInDiffItemCallback()
    /**
     * The differ owns the list. Every read goes through differ.currentList, so the count and items
     * always reflect the last applied diff.
     */
    private val differ = AsyncListDiffer(this, diffItemCallback)

    /**
     * The holder type comes from onCreateViewHolder, which receives the view type derived from
     * this same item. That is why each cast matches its holder.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = getItem(position)
        when (holder) {
            is HeaderViewHolder -> {
                holder.bind(item as CellPreCheckInHeader)
            }
            is DetailViewHolder -> {
                holder.bind(item as CellPreCheckInDetail)
            }
            is DescriptionViewHolder -> {
                holder.bind(item as CellPreCheckInDescription)
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_patient_appointment_precheckin_header, parent, false)
                HeaderViewHolder(view)
            }
            VIEW_TYPE_DETAIL -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_patient_appointment_precheckin_detail, parent, false)
                DetailViewHolder(view)
            }
            VIEW_TYPE_DESCRIPTION -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_patient_appointment_precheckin_description, parent, false)
                DescriptionViewHolder(view)
            }
            else -> {
                throw IllegalArgumentException("Invalid view type")
            }
        }
    }

    /**
     * Position must be within currentList, or the list access throws.
     */
    private fun getItem(position: Int) = differ.currentList[position]

    override fun getItemCount() = differ.currentList.size

    /**
     * For example, a CellPreCheckInDetail maps to 1, so onCreateViewHolder inflates the detail
     * layout and returns a DetailViewHolder.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is CellPreCheckInHeader -> VIEW_TYPE_HEADER
        is CellPreCheckInDetail -> VIEW_TYPE_DETAIL
        is CellPreCheckInDescription -> VIEW_TYPE_DESCRIPTION
        else -> throw IllegalArgumentException("Invalid type of item $position")
    }

    /**
     * Items must be one of the three cell classes. Passing the same list instance again is ignored
     * by AsyncListDiffer, so a new list is needed to show changes.
     */
    fun submitList(list: List<Any>){
        differ.submitList(list)
    }

    inner class HeaderViewHolder(v: View) : BaseViewHolder<CellPreCheckInHeader>(v, false) {
        override fun bind(item: CellPreCheckInHeader) {
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_precheckin_header_date_text_view).text = item.date
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_precheckin_header_location_text_view).text = item.location
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_precheckin_header_title_text_view).apply {
                // The title is a string resource id whose format arguments are spread into
                // getString.
                text = context.getString(item.title.stringId, *item.title.strings)
            }
        }
    }

    inner class DetailViewHolder(v: View) : BaseViewHolder<CellPreCheckInDetail>(v, true) {
        override fun bind(item: CellPreCheckInDetail) {
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_precheckin_detail_label).apply {
                text = context.getString(item.label.stringId, *item.label.strings)
            }
            // The label is resolved from a resource, but the value is already a plain string.
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_precheckin_detail_value).text = item.value
        }
    }

    inner class DescriptionViewHolder(v: View) : BaseViewHolder<CellPreCheckInDescription>(v, true) {
        override fun bind(item: CellPreCheckInDescription){
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_precheckin_description_title).apply {
                text = context.getString(item.title.stringId, *item.title.strings)
            }
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_precheckin_description_value).apply {
                // Both title and value are resource strings with format arguments.
                text = context.getString(item.value.stringId, *item.value.strings)
            }
        }
    }

    companion object {
        /**
         * These constants must stay distinct, because getItemViewType and onCreateViewHolder both
         * rely on them.
         */
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_DETAIL = 1
        private const val VIEW_TYPE_DESCRIPTION = 2
    }
}
