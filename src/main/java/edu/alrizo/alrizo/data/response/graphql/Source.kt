/*
 * Describes one source: its type, plus connection and last-processed times as strings.
 */
package edu.alrizo.alrizo.data.response.graphql

data class Source (
    val type: String,
    val connected_at: String,
    val last_processed_at: String
)
