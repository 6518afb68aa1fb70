/*
 * Turns a mixed list of CellErrorOrEmpty and CellPrivacySwitch items into RecyclerView rows.
 * getItemViewType maps each item's class to a view type. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder casts the item and hands it to that holder. An AsyncListDiffer
 * built with PrivacyDiffCallback diffs list changes. Switch toggles and taps on the link text
 * leave through the onCheckedChanged and urlClicked callbacks, while onClicked goes to the base
 * class.
 */
package edu.alrizo.alrizo.ui.profile.privacy

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.AsyncListDiffer

import com.alrizo.patient.R

import edu.alrizo.alrizo.ui.BaseAsyncListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellPrivacySwitch
import edu.alrizo.alrizo.ui.model.VarArgResourceString

class PrivacyAdapter(private var context: Context,
                     onClicked: (item: Any) -> Unit,
                     val onCheckedChanged: (item: Any, isChecked: Boolean) -> Unit,
                     val urlClicked: (url: String) -> Unit) : BaseAsyncListAdapter<Any>(context, onClicked) {

    /**
     * Returns a factory rather than a differ, so each call builds a new AsyncListDiffer bound to
     * this adapter.
     */
    override fun getAsyncListDifferProvider(): () -> AsyncListDiffer<Any> {
        return { AsyncListDiffer(this, PrivacyDiffCallback()) }
    }

    /**
     * Any item other than the two cell classes throws, so every submitted list must hold only
     * those types.
     */
    override fun getItemViewType(position: Int): Int {
        return when(getItem(position)) {
            is CellErrorOrEmpty -> TYPE_ERROR_OR_EMPTY
            is CellPrivacySwitch -> TYPE_PRIVACY_SWITCH
            else -> throw IllegalArgumentException("Invalid type of item $position")
        }
    }

    /**
     * The viewType values come from getItemViewType, so these branches must stay in step with it.
     * Views are inflated with attachToRoot false because the RecyclerView attaches them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when(viewType) {
            TYPE_ERROR_OR_EMPTY -> {
                val errorOrEmptyView = LayoutInflater.from(context)
                        .inflate(R.layout.cell_error_or_empty, parent, false)
                ErrorOrEmptyViewHolder(errorOrEmptyView)
            }
            TYPE_PRIVACY_SWITCH -> {
                val privacyView = LayoutInflater.from(context)
                        .inflate(R.layout.cell_profile_privacy, parent, false)
                PrivacyCellViewHolder(privacyView)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Dispatches on the holder's class, not the view type. The cast of item relies on
     * getItemViewType having picked this holder for that item's class, so a mismatch throws
     * ClassCastException.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = getItem(position)
        when (holder) {
            is BaseAsyncListAdapter<*>.ErrorOrEmptyViewHolder -> holder.bind(item as CellErrorOrEmpty)
            is PrivacyCellViewHolder -> holder.bind(item as CellPrivacySwitch)
            else -> throw IllegalArgumentException()
        }
    }

    inner class PrivacyCellViewHolder(itemView: View) : BaseViewHolder<CellPrivacySwitch>(itemView, true) {

        override fun bind(item: CellPrivacySwitch) {
            // Resolves a VarArgResourceString by filling its strings as format arguments into the
            // resource stringId.
            val text = { s: VarArgResourceString -> itemView.context.getString(s.stringId, *s.strings) }
            // Title and description share one TextView on separate lines, and a tap anywhere on it
            // reports the cell's privacyUrl.
            itemView.findViewById<TextView>(R.id.web_link_text).apply { this.text = text(item.title) + "\n" + text(item.description) }
                .setOnClickListener { openPrivacyUrl(item, it) }
            // A recycled view keeps its old listener, so it is cleared before isChecked is set and
            // the new listener is attached afterwards.
            itemView.findViewById<SwitchCompat>(R.id.cell_privacy_consent_switch)?.let { switch ->
                switch.contentDescription = switch.context.getString(R.string.activity_privacy_settings)
                switch.text = text(item.label)
                switch.setOnCheckedChangeListener(null)
                switch.isChecked = item.initial
                // The listener captures the item bound here, so the callback receives the cell
                // this switch belongs to. item.initial is only the bound state and is not updated
                // when the user toggles.
                switch.setOnCheckedChangeListener { button, isChecked -> notifyCheckedChanged(item, button, isChecked) }
            }
        }

        private fun openPrivacyUrl(cellPrivacySwitch: CellPrivacySwitch, view: View) {
            urlClicked(cellPrivacySwitch.privacyUrl)
        }

        private fun notifyCheckedChanged(item: CellPrivacySwitch, buttonView: CompoundButton, isChecked: Boolean) {
            onCheckedChanged(item, isChecked)
        }
    }

    /**
     * View type constants returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        const val TYPE_ERROR_OR_EMPTY = 0
        const val TYPE_PRIVACY_SWITCH = 2
    }
}
