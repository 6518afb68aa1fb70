/*
 * Shows FAQ rows in a list whose entries can be a loading marker, an empty-list placeholder or a
 * PackageItem. getItemViewType maps each entry's runtime type to a view-type constant, and
 * onCreateViewHolder inflates the matching layout and holder for that constant. onBindViewHolder
 * then casts the entry to the type the holder expects, so these three methods must stay in step or
 * a cast or IllegalArgumentException fails. Tapping an FAQ row passes its PackageItem to the
 * onClicked callback given to the constructor.
 */
package edu.alrizo.alrizo.ui.request.faqlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.alrizo.patient.R
import edu.alrizo.alrizo.model.EmptyListItem
import edu.alrizo.alrizo.model.daily.PackageItem
import edu.alrizo.alrizo.ui.BaseListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder

class FrequentlyAskedQuestionsListAdapter(
    var context: Context,
    private val onClicked: (Any) -> Unit
) : BaseListAdapter(context, onClicked) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            VIEW_TYPE_LOADING -> {
                val rowView = LayoutInflater.from(context).inflate(R.layout.cell_loading, parent, false)
                LoadingViewHolder(rowView)
            }
            VIEW_TYPE_EMPTY -> {
                val rowView = LayoutInflater.from(context).inflate(R.layout.cell_empty_list, parent, false)
                EmptyListItemViewHolder(rowView)
            }
            VIEW_TYPE_ITEM -> {
                val rowView = LayoutInflater.from(context).inflate(R.layout.cell_request_appointment_frequently_asked_questions_list_item, parent, false)
                FAQListItemViewHolder(rowView)
            }
            else -> {
                throw IllegalArgumentException("Invalid view type")
            }
        }
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder<*>, position: Int) {
        val item = listItems[position]
        if (viewHolder is LoadingViewHolder) {
            // A Unit entry stands for the loading row, which is why the item is cast to Unit here.
            viewHolder.bind(item as Unit)
        } else if (viewHolder is EmptyListItemViewHolder) {
            viewHolder.bind(item as EmptyListItem)
        } else if (viewHolder is FAQListItemViewHolder) {
            viewHolder.bind(item as PackageItem)
        } else {
            throw IllegalArgumentException()
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = listItems[position]

        // The three entry types do not overlap. Any other type, for example a String in listItems,
        // throws with its position in the message.
        return when (item) {
            is Unit -> VIEW_TYPE_LOADING
            is EmptyListItem -> VIEW_TYPE_EMPTY
            is PackageItem -> VIEW_TYPE_ITEM
            else -> throw IllegalArgumentException("Invalid type of item $position")
        }
    }

    inner class FAQListItemViewHolder(itemView: View) : BaseViewHolder<PackageItem>(itemView, true) {

        override fun bind(item: PackageItem) {
            itemView.findViewById<AppCompatTextView>(R.id.cell_request_appointment_frequently_asked_questions_title).text = item.name

            // The listener is set on every bind because holders are recycled, so a row always
            // reports the item it currently shows.
            itemView.setOnClickListener { onClicked(item) }
        }
    }

    /**
     * These values must stay distinct, because getItemViewType returns them and onCreateViewHolder
     * switches on them.
     */
    companion object {
        const val VIEW_TYPE_LOADING = 0
        const val VIEW_TYPE_EMPTY = 1
        const val VIEW_TYPE_ITEM = 2
    }
}
