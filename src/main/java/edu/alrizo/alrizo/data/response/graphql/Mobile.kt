/*
 * Wraps one token string, declared non-null, read from the key token.
 */
package edu.alrizo.alrizo.data.response.graphql

data class Mobile(
    val token: String
)
