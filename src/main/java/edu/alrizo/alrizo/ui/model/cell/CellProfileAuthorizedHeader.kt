/*
 * Carries the display data for a signed-in profile header, all optional, plus an action the header
 * can trigger.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class CellProfileAuthorizedHeader(
  val title: VarArgResourceString? = null,
  val name: String? = null,
  val initials: String? = null,
  val imageUrl: String? = null,
  val photoVersion: Int = 0,
  val action: ProfileHeaderAction? = null
) {
  /**
   * Has a single value, VIEW_EDIT.
   */
  enum class ProfileHeaderAction {
    VIEW_EDIT
  }
}
