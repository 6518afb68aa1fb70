/*
 * Holds the optional texts and a mutable switch state, off by default, for an appointment check-in
 * cell.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class CellProfileAppointmentCheckIn(
  val title: VarArgResourceString? = null,
  val description: VarArgResourceString? = null,
  val label: VarArgResourceString? = null,
  var switchState : Boolean = false
)
