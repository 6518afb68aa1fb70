/*
 * Holds an address, an optional AppointmentNumber and a latitude/longitude pair for a map cell.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.data.model.AppointmentNumber

class CellArrivalPassMap(
        val address: String,
        val phoneNumber: AppointmentNumber?,
        val latitude: Double,
        val longitude: Double
)
