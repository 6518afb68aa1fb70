package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * A place to call for an appointment: its name, a line about it, its phone number (none for a
 * contact whose action opens a site instead) and what a tap does.
 */
data class CellRequestAppointmentContact(
    val title: VarArgResourceString,
    val subtitle: VarArgResourceString?,
    val phoneNumber: VarArgResourceString?,
    val action: ContactAction,
) {
    enum class ContactAction {
        NO_ACTION,
        CALL_CONTACT,
        CALL_CONTACT_HEADER,
        LAUNCH_MCHS
    }
}
