/*
 * Tells the list differ when two appointments are the same entry and when a bound card would look
 * the same, so only changed cards are rebound. Content equality checks the fields the card shows,
 * plus the computed action zone.
 */
package edu.alrizo.alrizo.ui.patient

import androidx.recyclerview.widget.DiffUtil

import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.ui.patient.appointments.getCellActionZone

class AppointmentDiffItemCallback : DiffUtil.ItemCallback<Appointment>() {
    /**
     * Identity rests on id alone, so an appointment whose fields change keeps its position and is
     * rebound in place rather than removed and reinserted.
     */
    override fun areItemsTheSame(oldItem: Appointment, newItem: Appointment) =
        oldItem.id == newItem.id

    /**
     * Checks whether all fields shown in the appointment cell, including its action zone, are equal to the old item.
     */
    override fun areContentsTheSame(oldItem: Appointment, newItem: Appointment) = oldItem.id == newItem.id &&
            oldItem.dates?.formattedShortDate == newItem.dates?.formattedShortDate &&
            oldItem.dates?.formattedTime == newItem.dates?.formattedTime &&
            oldItem.type == newItem.type &&
            oldItem.description == newItem.description &&
            oldItem.provider?.id == newItem.provider?.id &&
            oldItem.location?.name == newItem.location?.name &&
            oldItem.checkIn?.isUserInitiatedArrivalAllowed == newItem.checkIn?.isUserInitiatedArrivalAllowed &&
            oldItem.checkIn?.arrivalStatus == newItem.checkIn?.arrivalStatus &&
            oldItem.waitlist?.status == newItem.waitlist?.status &&
            oldItem.getCellActionZone() == newItem.getCellActionZone()
}
