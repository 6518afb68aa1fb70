/*
 * Plain holder for a GraphQL query and its variables, which are empty by default.
 */
package edu.alrizo.alrizo.data.request

data class GraphQLRequest(
    val query: String,
    val variables: Map<String, Any> = emptyMap()
)
