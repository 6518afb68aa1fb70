/*
 * Mutable profile cell model that holds an action, build texts, optional build info and a badge
 * color resource.
 */
package edu.alrizo.alrizo.ui.model.cell

import com.alrizo.patient.R

data class CellProfileMVP(
  var action: ProfileAction,
  var buildVersion: String = "",
  var buildName: String = "",
  var buildInfo: String? = null,
  var badgeColor: Int = R.color.colorGreenAccent
) {
  enum class ProfileAction {
    LOGIN, NEW_ACCOUNT
  }
}
