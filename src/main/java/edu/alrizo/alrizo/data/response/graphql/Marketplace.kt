/*
 * Pairs a token with a url, both declared as non-null strings.
 */
package edu.alrizo.alrizo.data.response.graphql

data class Marketplace(
    val token: String,
    val url: String
)
