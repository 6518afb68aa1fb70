/*
 * Holds a guide zone's header and description, with an optional action title and URL.
 */
package edu.alrizo.alrizo.ui.model.cell

class CellAppointmentGuideZone(
    val header: String,
    val description: String,
    val actionTitle: String? = null,
    val actionUrl: String? = null
)
