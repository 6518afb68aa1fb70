/*
 * Shows the cancel-appointment screen as a list of typed cells: a loading placeholder, an error or
 * empty cell, a header, appointment info, a list of cancel reasons and a button. getItemViewType
 * maps each item's class to a view-type constant, onCreateViewHolder inflates the layout for that
 * constant, and onBindViewHolder casts the item to the type its holder expects, so these three
 * mappings must change together. User actions go back through onClicked as the tapped cell or the
 * chosen reason; each bind redraws its views from the item's data.
 */
package edu.alrizo.alrizo.ui.patient.appointments.cancel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.alrizo.patient.R
import edu.alrizo.alrizo.extension.addRipple
import edu.alrizo.alrizo.ui.BaseListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentCancelButton
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentCancelHeader
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentCancelInfo
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentCancelReasons
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.utility.HtmlUtils
import edu.alrizo.alrizo.utility.Screen
import kotlin.math.roundToInt

/**
 * onClicked takes Any because it receives different objects: the button cell, the header cell or a
 * single cancel reason.
 */
class CancelAppointmentAdapter(val context: Context, private val onClicked: (Any) -> Unit) : BaseListAdapter(context, onClicked) {

    /**
     * Any view type other than the six constants throws, which can only happen if getItemViewType
     * and this method fall out of step.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            // The loading placeholder is represented in listItems by Unit rather than a cell
            // class.
            VIEW_TYPE_LOADING -> {
                LoadingViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.cell_loading, parent, false)
                )
            }
            VIEW_TYPE_ERROR_OR_EMPTY -> {

                ErrorOrEmpty(
                        LayoutInflater.from(context).inflate(R.layout.cell_error_or_empty, parent, false),
                        onClicked
                )
            }
            VIEW_TYPE_HEADER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_patient_appointment_cancel_header, parent, false)
                CancelHeaderViewHolder(view)
            }
            VIEW_TYPE_INFO -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_patient_appointment_cancel_info, parent, false)
                CancelInfoViewHolder(view)
            }
            VIEW_TYPE_REASONS -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_patient_appointment_cancel_reason, parent, false)
                CancelReasonsViewHolder(view)
            }
            VIEW_TYPE_BUTTON -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_patient_appointment_cancel_button, parent, false)
                CancelButtonViewHolder(view)
            }
            else -> {
                throw IllegalArgumentException("Invalid view type")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // For example, a CellAppointmentCancelReasons item returns 3, so onCreateViewHolder builds
        // a CancelReasonsViewHolder for it; an item of any unlisted class throws with its
        // position.
        return when (listItems[position]) {
            is Unit -> VIEW_TYPE_LOADING
            is CellErrorOrEmpty -> VIEW_TYPE_ERROR_OR_EMPTY
            is CellAppointmentCancelHeader -> VIEW_TYPE_HEADER
            is CellAppointmentCancelInfo -> VIEW_TYPE_INFO
            is CellAppointmentCancelReasons -> VIEW_TYPE_REASONS
            is CellAppointmentCancelButton -> VIEW_TYPE_BUTTON
            else -> {
                throw IllegalArgumentException("Invalid type of item $position")
            }
        }
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = listItems[position]

        // Each cast succeeds only because the holder was chosen from the same item's class in
        // getItemViewType; a mismatch would throw ClassCastException.
        return when (holder) {
            is LoadingViewHolder -> holder.bind(item as Unit)
            is ErrorOrEmpty -> holder.bind(item as CellErrorOrEmpty)
            is CancelHeaderViewHolder -> holder.bind(item as CellAppointmentCancelHeader)
            is CancelInfoViewHolder -> holder.bind(item as CellAppointmentCancelInfo)
            is CancelReasonsViewHolder -> holder.bind(item as CellAppointmentCancelReasons)
            is CancelButtonViewHolder -> holder.bind(item as CellAppointmentCancelButton)
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    inner class CancelButtonViewHolder(itemView: View) : BaseViewHolder<CellAppointmentCancelButton>(itemView, false) {
        override fun bind(item: CellAppointmentCancelButton) {
            val cellButton = itemView.findViewById<Button>(R.id.cell_cancel_appointment_button)
            // buttonTextId is a string resource id, resolved with the button's own context.
            cellButton.text = cellButton.context.getString(item.buttonTextId)
            cellButton.isEnabled = item.isEnabled
            // The button cell itself is sent, so the receiver can tell this click from a header
            // click or a reason choice.
            cellButton.setOnClickListener {
                onClicked(item)
            }
        }
    }

    inner class CancelReasonsViewHolder(itemView: View) : BaseViewHolder<CellAppointmentCancelReasons>(itemView, true) {
        override fun bind(item: CellAppointmentCancelReasons) {
            val radioGroup = itemView.findViewById<RadioGroup>(R.id.cell_cancel_appointment_reasons_radio_group)
            // Holders are recycled and rebound, so old buttons are removed first; otherwise each
            // bind would append another full set of reasons.
            radioGroup.removeAllViews()

            // One button per reason in list order, so a button's child index equals its reason's
            // index in cancelReasons, which the listener below relies on.
            item.cancelReasons.forEach {
                val materialRadioButton = MaterialRadioButton(radioGroup.context)
                materialRadioButton.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )

                val start = radioGroup.context.resources
                        .getDimensionPixelSize(R.dimen.cell_patient_appointment_cancel_start_padding)

                val end = radioGroup.context.resources
                        .getDimensionPixelSize(R.dimen.cell_patient_appointment_cancel_end_padding)

                // Vertical padding is 12dp converted to pixels and rounded; horizontal padding
                // comes from dimension resources.
                val padding = Screen.pxFromDp(itemView.context, 12f).roundToInt()
                materialRadioButton.setPadding(start, padding, end, padding)
                materialRadioButton.setUseMaterialThemeColors(false)
                materialRadioButton.minHeight = radioGroup.context.resources.getDimensionPixelSize(R.dimen.standard_button_height)
                addRipple(materialRadioButton)

                // A reason whose id matches the selected reason's id is shown bold and checked;
                // all others use the regular style.
                if (it.id == item.selectedReason?.id) {
                    materialRadioButton.setTextAppearance(R.style.TextAppearance_Cell_CancelAppointmentReasons_Reason_Bold)
                } else {
                    materialRadioButton.setTextAppearance(R.style.TextAppearance_Cell_CancelAppointmentReasons_Reason)
                }

                materialRadioButton.text = it.name
                materialRadioButton.isChecked = it.id == item.selectedReason?.id
                radioGroup.addView(materialRadioButton)
            }

            // Replaced on every bind, so checks made afterwards compare against this bind's item
            // and its selectedReason.
            radioGroup.setOnCheckedChangeListener { checkedGroup, _ ->
                if (checkedGroup.checkedRadioButtonId >= 0) {
                    val selectedRadioButton = radioGroup.findViewById<View>(checkedGroup.checkedRadioButtonId)
                    // The child index maps back to the reason, e.g. checking the third button
                    // picks cancelReasons[2].
                    val indexOfChild = checkedGroup.indexOfChild(selectedRadioButton)
                    val selectedReason = item.cancelReasons[indexOfChild]

                    // Only report a reason that differs from the current selection
                    if (selectedReason.id != item.selectedReason?.id) {
                        // The reason object itself goes to onClicked, not the reasons cell.
                        onClicked(selectedReason)
                    }
                }
            }
        }
    }

    inner class CancelHeaderViewHolder(itemView: View) : BaseViewHolder<CellAppointmentCancelHeader>(itemView, true) {
        override fun bind(item: CellAppointmentCancelHeader) {
            itemView.findViewById<TextView>(R.id.cell_cancel_appointment_header_text_view).let {
                // headerText is parsed as HTML so any markup in it renders as styled text.
                it.text = HtmlUtils.fromHtml(item.headerText)
            }
            // Notifies the controlling parent that this header was clicked
            itemView.setOnClickListener {
                onClicked(item)
            }
        }
    }

    inner class CancelInfoViewHolder(itemView: View) : BaseViewHolder<CellAppointmentCancelInfo>(itemView, true) {
        override fun bind(item: CellAppointmentCancelInfo) {

            itemView.findViewById<TextView>(R.id.cell_cancel_appointment_info_date_view).let {
                // Both the date and the appointment type are parsed as HTML before display.
                it.text = HtmlUtils.fromHtml(item.appointmentDate)
            }

            itemView.findViewById<TextView>(R.id.cell_cancel_appointment_info_description_view).let {
                it.text = HtmlUtils.fromHtml(item.appointmentType)
            }
        }
    }

    /**
     * These values are the keys shared by getItemViewType and onCreateViewHolder; they need only
     * be distinct and do not follow the order of cells on screen.
     */
    companion object {
        const val VIEW_TYPE_LOADING = 0
        const val VIEW_TYPE_ERROR_OR_EMPTY = 1
        const val VIEW_TYPE_HEADER = 2
        const val VIEW_TYPE_REASONS = 3
        const val VIEW_TYPE_BUTTON = 4
        const val VIEW_TYPE_INFO = 5
    }
}
