/*
 * Closes the panel kinds to exactly four singletons, so a when over PanelType can be exhaustive.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr.models

sealed class PanelType {
  object QR : PanelType()
  object Save : PanelType()
  object Copy : PanelType()
  object Blank : PanelType()
}
