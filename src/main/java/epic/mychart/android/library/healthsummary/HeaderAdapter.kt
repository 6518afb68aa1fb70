/*
 * Supplies a RecyclerView with at most one header row, inflated from wp_hsu_header and labelled
 * with the string resource fixed at construction. The hidden flag turns the section into zero rows
 * without removing the adapter.
 */
package epic.mychart.android.library.healthsummary

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import epic.mychart.android.library.R

/**
 * @suppress
 */
internal class HeaderAdapter(private val context: Context, private val headerTextResourceId: Int, private val hidden: Boolean): RecyclerView.Adapter<HeaderViewHolder>() {
    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        holder.setTextResource(headerTextResourceId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.wp_hsu_header, parent, false)
        return HeaderViewHolder(view)
    }

    override fun getItemCount(): Int {
         // With zero items RecyclerView never creates or binds a holder, so a hidden header costs
         // no inflation; position is ignored because only one row can exist.
         return if (hidden) { 0 } else { 1 }
    }
}
