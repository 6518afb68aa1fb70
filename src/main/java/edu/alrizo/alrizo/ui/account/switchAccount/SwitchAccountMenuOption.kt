/*
 * Holds one entry of the switch-account menu: the patient's id, name and initials as
 * resource-backed text, an icon, selection state and an ordering number.
 */
package edu.alrizo.alrizo.ui.account.switchAccount

import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Only `iconResourceId` has no default and must always be passed. `copy` is read-only, while the
 * other fields are mutable.
 */
data class SwitchAccountMenuOption(
    var isSelected: Boolean = true,
    var patientId: String = "",
    var patientName: VarArgResourceString = VarArgResourceString(R.string.empty),
    var iconResourceId: Int,
    var accountInitials: VarArgResourceString = VarArgResourceString(R.string.empty),
    var renderID: VarArgResourceString? = null,
    val copy: VarArgResourceString? = null,
    var sequenceId: Int = 0,
)
