/*
 * Holds the accountStatus field carried inside a response's data object.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.model.graphql.AccountStatus

data class AccountStatusData(
    val accountStatus: AccountStatus
)
