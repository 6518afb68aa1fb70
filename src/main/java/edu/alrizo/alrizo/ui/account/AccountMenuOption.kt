/*
 * Describes one menu row; path defaults to null and hasSubNavigation to false.
 */
package edu.alrizo.alrizo.ui.account

class AccountMenuOption(
    val title: String,
    val iconResourceId: Int,
    val path: String? = null,
    val hasSubNavigation: Boolean = false,
)
