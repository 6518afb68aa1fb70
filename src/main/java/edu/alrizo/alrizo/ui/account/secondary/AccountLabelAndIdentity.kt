/*
 * Pairs an optional screen label with an optional identity string.
 */
package edu.alrizo.alrizo.ui.account.secondary

data class AccountLabelAndIdentity(
    val screenLabel: String? = null,
    val identity: String? = null
)
