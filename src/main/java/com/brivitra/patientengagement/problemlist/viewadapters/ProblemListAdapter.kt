/*
 * Feeds a RecyclerView one header row followed by the problem items it is given. updateItems
 * rebuilds the backing list and puts a header string first when a context is available.
 * getItemViewType marks row 0 as the header type. onCreateViewHolder turns that type into a themed
 * section-header holder or a plain cell holder, and onBindViewHolder passes each row's text to its
 * holder.
 */
package com.brivitra.patientengagement.problemlist.viewadapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.problemlist.R
import com.brivitra.patientengagement.problemlist.views.ProblemCellViewHolder
import com.brivitra.patientengagement.problemlist.views.ProblemViewHolder
import com.brivitra.patientengagement.problemlist.views.SectionHeaderViewHolder

class ProblemListAdapter(
    context: Context?,
    private val encounterContext: EncounterContext?,
    list: List<Any>?,
    private val theme: IPETheme?
) : RecyclerView.Adapter<ProblemViewHolder>() {

    /**
     * Replaced as a whole by updateItems; for example, three problems with a context give four
     * rows, with the header at index 0.
     */
    private var items: MutableList<Any> = mutableListOf()

    init {
        updateItems(context, list)
    }

    /**
     * These int values are what getItemViewType returns and what fromValue accepts; any other
     * number throws IllegalArgumentException.
     */
    enum class CellType(internal val value: Int) {
        SECTION_HEADER(1),
        PROBLEM_CARD_CELL(2);

        companion object {
            fun fromValue(value: Int): CellType = when (value) {
                1 -> SECTION_HEADER
                2 -> PROBLEM_CARD_CELL
                else -> throw IllegalArgumentException()
            }
        }
    }

    fun updateItems(context: Context?, list: List<Any>?) {
        // A null list leaves the current items untouched, so an adapter constructed with null has
        // zero rows.
        list ?: return

        items = mutableListOf()
        context?.let {
            items.add(buildHeaderTitle(context))
        }

        items.addAll(list)
    }

    override fun onBindViewHolder(holder: ProblemViewHolder, position: Int) {
        if (items.isEmpty()) return

        // Only String rows show their own text; every other item is bound with an empty string.
        val data = items[position]
        if (data is String) {
            holder.bindText(data)
        } else {
            holder.bindText("")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProblemViewHolder {
        return if (CellType.fromValue(viewType) == CellType.SECTION_HEADER) {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(R.layout.wp_problemlist_encounterspecificproblem_sectionheader, parent, false)
            SectionHeaderViewHolder(view, theme, parent.context)
        } else {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(R.layout.wp_problemlist_encounterspecificproblem_cell, parent, false)
            ProblemCellViewHolder(view)
        }
    }

    private fun buildHeaderTitle(context: Context): String {
        // When the user is a proxy and the patient is known, the title is formatted with that
        // patient's nickname; everyone else gets the plain title.
        return if (encounterContext?.isPatientProxy == true && encounterContext.patient != null) {
            StringUtils.getBidiStringFromResources(
                context,
                R.string.wp_problem_list_header_title_principal_problem_proxy,
                encounterContext.patient?.nickname
            )!!
        } else {
            context.getString(R.string.wp_problem_list_header_title_principal_problem)
        }
    }

    override fun getItemCount(): Int = items.size

    // The first row is always the section header
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            CellType.SECTION_HEADER.value
        } else {
            CellType.PROBLEM_CARD_CELL.value
        }
    }
}
