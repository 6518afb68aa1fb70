/*
 * Holds the provider cell's header, name, department and image URL, which may be null.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.StringRes

class CellAppointmentProviderZone(
    @StringRes val headerTextId: Int,
    val name: String,
    val department: String,
    val imageUrl: String?
)
