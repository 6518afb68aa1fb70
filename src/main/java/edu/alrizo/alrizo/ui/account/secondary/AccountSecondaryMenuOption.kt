/*
 * A menu entry with a display title and an optional path that defaults to null.
 */
package edu.alrizo.alrizo.ui.account.secondary

class AccountSecondaryMenuOption(val title: String, val path: String? = null)
