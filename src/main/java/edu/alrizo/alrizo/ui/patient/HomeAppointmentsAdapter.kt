/*
 * Binds a list of appointments to card cells on the patient home screen. Lists given to submitList
 * go through an AsyncListDiffer, which compares them using AppointmentDiffItemCallback off the
 * main thread and then notifies this adapter; getItem and getItemCount read only the differ's
 * current list. Each bind sizes the card, fills its date, time, description, department and
 * location text, passes the provider image view to loadProviderImage, and builds the optional
 * action zone. Taps on the card or on its action button reach onClicked as AppointmentAction
 * values.
 */
package edu.alrizo.alrizo.ui.patient

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.alrizo.patient.R

import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.extension.numOfDaysDifference
import edu.alrizo.alrizo.ui.BaseListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.AppointmentAction
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentActionZone
import edu.alrizo.alrizo.ui.patient.appointments.appointmentLocation
import edu.alrizo.alrizo.ui.patient.appointments.appointmentTypeWithDescription
import edu.alrizo.alrizo.ui.patient.appointments.getCellActionZone
import edu.alrizo.alrizo.utility.Screen

class HomeAppointmentsAdapter(
    var context: Context,
    private val loadProviderImage: (Appointment, ImageView) -> Unit,
    var onClicked: (Any) -> Unit
) : BaseListAdapter(context, onClicked) {
    /**
     * Content equality includes the action zone, so a changed action rebinds the card.
     */
    private val diffCallback = AppointmentDiffItemCallback()
    /**
     * Holds the list the adapter shows; it changes only when a new list is passed to submitList.
     */
    private val listDiffer = AsyncListDiffer(this, diffCallback)

    companion object {
        // The only view type the adapter produces; any other item type makes getItemViewType
        // throw.
        private const val VIEW_TYPE_APPOINTMENT = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): BaseViewHolder<*> {
        // The value received here is the view type from getItemViewType, so only
        // VIEW_TYPE_APPOINTMENT inflates a card and anything else throws.
        val layoutID = when (position) {
            VIEW_TYPE_APPOINTMENT -> R.layout.cell_patient_appointment_card
            else -> throw IllegalArgumentException("Invalid view type")
        }
        // Inflating against the parent without attaching gives the view the parent's layout params
        // and lets RecyclerView add it itself.
        val view = LayoutInflater.from(context).inflate(layoutID, parent, false)
        return AppointmentViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val newItem = getItem(position)
        if (holder is AppointmentViewHolder) {
            holder.bind(newItem as Appointment)
            // Margins are set on every bind because holders are reused. With three items, position
            // 0 gets the first-cell start margin, position 2 gets the last-cell end margin and
            // position 1 gets the defaults. With a single item the first branch wins, so that item
            // gets only first-cell margins.
            when (position) {
                0 -> {
                    holder.setMarginForFirstCell()
                }
                listDiffer.currentList.size - 1 -> {
                    holder.setMarginForLastCell()
                }
                else -> {
                    holder.setDefaultMargin()
                }
            }
        } else {
            throw java.lang.IllegalArgumentException()
        }
    }

    /**
     * Returns the list item object to be displayed at a given position.
     * @param position The position of the item in the recycler list.
     */
    private fun getItem(position: Int): Any {
        // Indexes the differ's current list, so position must be below getItemCount.
        return listDiffer.currentList[position]
    }

    /**
     * Returns the ItemView type for a given item at the
     * specified position.
     * @param position The position of the item whose type is being retrieved.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is Appointment -> VIEW_TYPE_APPOINTMENT
        else -> throw IllegalArgumentException("Invalid type of item $position")
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     */
    override fun getItemCount(): Int {
        return listDiffer.currentList.size
    }

    /**
     * The differ adopts the list once its diff completes; passing the same list instance again is
     * ignored, so updates need a new list.
     */
    fun submitList(list: List<Appointment>) {
        listDiffer.submitList(list)
    }

    /**
     * View holder for each appointment items in the list.
     */
    inner class AppointmentViewHolder(itemView: View) :
        BaseViewHolder<Appointment>(itemView) {
        override fun bind(item: Appointment) {
            val context = itemView.context

            // Tablets use a fixed dimension for the card width; elsewhere the width is
            // Screen.getWidth minus Screen.pxFromDp(context, 34f), truncated to Int.
            val desiredWidth = if (context.resources.getBoolean(R.bool.isTablet)) {
                context.resources.getDimensionPixelSize(R.dimen.cell_patient_appointment_card_default_width)
            } else {
                Screen.getWidth(context) - Screen.pxFromDp(context, 34f).toInt()
            }

            val cardView = itemView.findViewById<CardView>(R.id.cell_patient_appointment_card_view)
            // Writing the params back through setLayoutParams makes the card re-measure at its new
            // width on each bind.
            val layoutParams = cardView.layoutParams
            layoutParams.width = desiredWidth
            cardView.layoutParams = layoutParams

            val dateTextView =
                itemView.findViewById<TextView>(R.id.cell_patient_appointment_card_date_text_view)
            // The date is hidden only for upcoming appointments whose start gives a negative day
            // difference; past appointments and ones with no start time always show it.
            val isAppointmentLaterStartDate = if (!item.isPastAppointment) {
                val epoch = item.dates?.utcStartDateTime
                val diffInDays = epoch?.numOfDaysDifference()
                diffInDays != null && diffInDays < 0
            } else {
                false
            }
            if (isAppointmentLaterStartDate) {
                // INVISIBLE rather than GONE keeps the space of the date and its label, so the
                // rest of the card does not shift.
                dateTextView.visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.cell_patient_appointment_card_date_label_text_view).visibility =
                    View.INVISIBLE
            } else {
                dateTextView.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.cell_patient_appointment_card_date_label_text_view).visibility =
                    View.VISIBLE
                dateTextView.text = item.dates?.formattedShortDate ?: ""
                // The spoken label is the label string directly followed by the date, with no
                // separator added here.
                dateTextView.contentDescription =
                    dateTextView.context.getString(R.string.cell_patient_appointments_appointment_date_label) +
                            (item.dates?.formattedShortDate ?: "")
            }

            val timeTextView =
                itemView.findViewById<TextView>(R.id.cell_patient_appointment_card_time_text_view)
            // A null displayTime gives an empty time and a content description made of the label
            // alone.
            timeTextView.text = item.displayTime ?: ""
            timeTextView.contentDescription =
                timeTextView.context.getString(R.string.cell_patient_appointments_appointment_arrival_time_label) +
                        (item.displayTime ?: "")

            val descriptionTextView =
                itemView.findViewById<TextView>(R.id.cell_patient_appointment_card_description_text_view)
            descriptionTextView.text =
                item.appointmentTypeWithDescription(descriptionTextView.context)

            val departmentTextView =
                itemView.findViewById<TextView>(R.id.cell_patient_appointment_card_department_text_view)
            departmentTextView.text = item.appointmentLocation(departmentTextView.context)

            val locationView =
                itemView.findViewById<TextView>(R.id.cell_patient_appointment_card_location_text_view)
            // Video and telephone appointments show no location text; all others show the
            // description field.
            val text = if (!(item.isVideoAppointment || item.isTelephoneAppointment)) {
                item.description
            } else {
                ""
            }
            locationView.text = text
            // An empty location is dropped from accessibility; otherwise the default is restored
            // for items bound to this holder.
            if (locationView.text.isEmpty()) {
                locationView.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO
            } else {
                locationView.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            }

            val geolocationIcon =
                itemView.findViewById<ImageView>(R.id.cell_patient_appointment_card_geolocation_icon_image_view)
            // The icon uses GONE, so cards without monitoring give its space back.
            val showGeolocationIcon = item.isMonitoredAppointment()
            geolocationIcon.visibility =
                if (showGeolocationIcon) View.VISIBLE else View.GONE

            val providerImageView =
                itemView.findViewById<ImageView>(R.id.cell_patient_appointment_card_provider_image_view)
            // The image is filled by the constructor callback, which gets the appointment and the
            // view on every bind.
            loadProviderImage(item, providerImageView)

            val actionZoneLayout =
                itemView.findViewById<ConstraintLayout>(R.id.cell_patient_appointment_card_action_layout)

            // A missing action zone makes the whole action area INVISIBLE while keeping its space.
            // Otherwise each part below is set or hidden explicitly, so nothing carries over from
            // a previously bound item.
            val appointmentCellActionZone = item.getCellActionZone()
            appointmentCellActionZone?.let { actionZone ->
                actionZoneLayout.visibility = View.VISIBLE
                val titleTextView =
                    itemView.findViewById<TextView>(R.id.cell_patient_appointment_card_action_title_text_view)
                // The title resource is formatted with the zone's strings as format arguments, and
                // its line count is fixed by titleLines.
                titleTextView.text = titleTextView.context.getString(
                    actionZone.title.stringId,
                    *actionZone.title.strings
                )
                titleTextView.setLines(actionZone.titleLines)

                val descriptionTextView =
                    itemView.findViewById<TextView>(R.id.cell_patient_appointment_card_action_description_text_view)
                val description = actionZone.description
                // A description pointing at R.string.empty is treated like a missing one and hides
                // the view.
                if (description == null || description.stringId == R.string.empty) {
                    descriptionTextView.visibility = View.GONE
                } else {
                    descriptionTextView.visibility = View.VISIBLE
                    descriptionTextView.text = descriptionTextView.context.getString(
                        description.stringId,
                        *description.strings
                    )
                }

                val button =
                    itemView.findViewById<MaterialButton>(R.id.cell_patient_appointment_card_action_button)
                val action = actionZone.action
                // With no action the listener is replaced by an empty one, so a reused holder
                // cannot fire the action of the item it showed before.
                if (action == null || action == CellAppointmentActionZone.Action.NONE) {
                    button.visibility = View.GONE
                    button.setOnClickListener { }
                } else {
                    button.visibility = View.VISIBLE
                    button.text = button.context.getString(action.textId)
                    button.setIconResource(actionZone.buttonIcon)
                    // The button sends the item together with its action zone, while a tap
                    // elsewhere on the card sends the item alone.
                    button.setOnClickListener {
                        onClicked(AppointmentAction(item, actionZone))
                    }
                }
                if (button == null) actionZoneLayout.visibility = View.INVISIBLE
            } ?: run {
                actionZoneLayout.visibility = View.INVISIBLE
            }

            itemView.setOnClickListener { onClicked(AppointmentAction(item)) }
        }

        /**
         * If the item's layout params are not RecyclerView.LayoutParams the margins are left
         * unchanged; otherwise start and end margins are set and written back.
         */
        fun setDefaultMargin() {
            val marginLayoutParams = itemView.layoutParams as? RecyclerView.LayoutParams
            marginLayoutParams?.let {
                marginLayoutParams.marginStart =
                    context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_appointment_cards_default_start_margin)
                marginLayoutParams.marginEnd =
                    context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_appointment_cards_default_end_margin)
                itemView.layoutParams = marginLayoutParams
            }
        }

        /**
         * Same as the defaults, but with the first-cell start margin.
         */
        fun setMarginForFirstCell() {
            val marginLayoutParams = itemView.layoutParams as? RecyclerView.LayoutParams
            marginLayoutParams?.let {
                marginLayoutParams.marginStart =
                    context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_appointment_cards_first_cell_start_margin)
                marginLayoutParams.marginEnd =
                    context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_appointment_cards_default_end_margin)
                itemView.layoutParams = marginLayoutParams
            }
        }

        /**
         * Same as the defaults, but with the last-cell end margin.
         */
        fun setMarginForLastCell() {
            val marginLayoutParams = itemView.layoutParams as? RecyclerView.LayoutParams
            marginLayoutParams?.let {
                marginLayoutParams.marginStart =
                    context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_appointment_cards_default_start_margin)
                marginLayoutParams.marginEnd =
                    context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_appointment_cards_last_cell_end_margin)
                itemView.layoutParams = marginLayoutParams
            }
        }
    }
}
