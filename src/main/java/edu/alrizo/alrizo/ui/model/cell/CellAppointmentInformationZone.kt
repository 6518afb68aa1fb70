/*
 * Holds the texts for an appointment's information zone. Location may be null, and wayfinding and
 * days out default to false and 0.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.StringRes

class CellAppointmentInformationZone(
    @StringRes val headerTextId: Int,
    val type: String,
    val date: String,
    val time: String,
    val location: String?,
    val isBeingMonitored: Boolean,
    val hasWayfinding: Boolean = false,
    val numberOfDaysOut: Int = 0
)
