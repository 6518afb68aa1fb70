/*
 * Holds what a map cell shows: header and address-label strings, the address text, and
 * coordinates.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.StringRes

class CellAppointmentMapZone(
    @StringRes val headerTextId: Int,
    @StringRes val addressHeaderTextId: Int,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val isEVisit: Boolean
)
