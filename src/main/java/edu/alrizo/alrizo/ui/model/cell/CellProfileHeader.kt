/*
 * Describes a profile header with an optional title, an optional message and an optional list of
 * buttons, each with its own title, action and color.
 */
package edu.alrizo.alrizo.ui.model.cell

import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class CellProfileHeader(
  val title: VarArgResourceString? = null,
  val message: VarArgResourceString? = null,
  val buttons: List<HeaderButton>? = null
) {
  /**
   * backgroundColor holds a color resource id and defaults to the primary color.
   */
  data class HeaderButton(
    val title: VarArgResourceString? = null,
    val action: HeaderButtonAction? = null,
    val backgroundColor: Int = R.color.colorPrimary
  ) {
    /**
     * A button can ask to sign up or to sign in.
     */
    enum class HeaderButtonAction {
      SIGN_UP, SIGN_IN
    }
  }
}
