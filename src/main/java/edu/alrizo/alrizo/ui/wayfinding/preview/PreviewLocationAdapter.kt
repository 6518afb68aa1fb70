/*
 * Flattens a DestinationModel into one list of header and data rows for a RecyclerView, with an
 * optional top section and an optional bottom section marked as valet. The row list is built once
 * in init from the constructor model. Every row uses the same cell layout, and onBindViewHolder
 * switches between its header and data parts. Tapping a data row passes its PreviewLocation to
 * onSelect.
 */
package edu.alrizo.alrizo.ui.wayfinding.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alrizo.patient.R

class PreviewLocationAdapter(private val displayModel: DestinationModel,
                             val onSelect: (PreviewLocation) -> Unit) : RecyclerView.Adapter<PreviewLocationAdapter.ViewHolder>() {
    /**
     * Row order is top header, top locations, bottom header, then bottom locations. The list is
     * built only once, so later changes to the model's lists do not show up in the adapter.
     */
    private lateinit var displaySet: ArrayList<TypedData>

    init {
        buildDisplaySet()
    }

    data class DestinationModel(val topHeader: String?,
                                val topList: List<PreviewLocation>,
                                val bottomHeader: String? = null,
                                val bottomList: List<PreviewLocation>? = null)

    sealed class Type {
        object Header : Type()
        object Data : Type()
    }

    /**
     * Header rows fill only header, and data rows fill only data. isValet marks rows that come
     * from the bottom section.
     */
    data class TypedData(val type: Type,
                         val header: String? = null,
                         val data: PreviewLocation? = null,
                         val isClosest: Boolean = false,
                         val isValet: Boolean = false,
                         val valetCost: String = "")

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val title: TextView = view.findViewById(R.id.title_field)
        val closest: TextView = view.findViewById(R.id.closest_field)
        val charge: TextView = view.findViewById(R.id.charge_field)
        val mainSet: LinearLayout = view.findViewById(R.id.main_set)
        val headerSet: LinearLayout = view.findViewById(R.id.header_set)
        val headerBuffer: View = view.findViewById(R.id.header_buffer)
        val header: TextView = view.findViewById(R.id.header)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewLocationAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_preview_location, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: PreviewLocationAdapter.ViewHolder, position: Int) {
        when (displaySet[position].type) {
            PreviewLocationAdapter.Type.Header -> {
                holder.mainSet.visibility = View.GONE
                holder.headerSet.visibility = View.VISIBLE

                // Only the bottom header is built with isValet set, so the extra spacing appears
                // only above the second section.
                holder.headerBuffer.visibility = if (!displaySet[position].isValet) View.GONE else View.VISIBLE
                holder.header.text = displaySet[position].header
                holder.itemView.setOnClickListener(null)

                return
            }

            PreviewLocationAdapter.Type.Data -> {
                holder.mainSet.visibility = View.VISIBLE
                holder.headerSet.visibility = View.GONE

                holder.closest.visibility = if (!displaySet[position].isClosest) View.GONE else View.VISIBLE
                holder.charge.visibility = if (!displaySet[position].isValet) View.GONE else View.VISIBLE

                holder.title.text = displaySet[position].data!!.name
                // The charge text is set on every data row but is visible only on valet rows. For
                // the first valet row with cost "12" it reads "  | 12", which separates it from
                // the closest label beside it.
                holder.charge.text = if (displaySet[position].isClosest) "  | ${displaySet[position].valetCost}" else displaySet[position].valetCost
            }
        }

        // Header rows clear any listener and return early, so the data!! here only runs for data
        // rows.
        holder.itemView.setOnClickListener {
            onSelect(displaySet[position].data!!)
        }
    }

    override fun getItemCount(): Int = displaySet.size

    private fun buildDisplaySet() {
        displaySet = arrayListOf<TypedData>()

        if (displayModel.topHeader != null) {
            displaySet.add(TypedData(Type.Header, header = displayModel.topHeader))
        }

        // Only the first location of each list is flagged as closest. For example, a top list of
        // three rows gets true, false, false.
        var isClosest = true

        displayModel.topList.forEach { location ->
            displaySet.add(TypedData(Type.Data, data = location, isClosest = isClosest, valetCost = location.valetCost))
            isClosest = false
        }

        if (displayModel.bottomHeader != null) {
            // The isValet flag here is what makes the bottom header show its spacer when bound.
            displaySet.add(TypedData(Type.Header, header = displayModel.bottomHeader, isValet = true))
        }

        // The flag is reset so that the first bottom-list row is also marked closest.
        isClosest = true

        displayModel.bottomList?.forEach { location ->
            displaySet.add(TypedData(Type.Data, data = location, isValet = true, isClosest = isClosest, valetCost = location.valetCost))
            isClosest = false
        }
    }
}
