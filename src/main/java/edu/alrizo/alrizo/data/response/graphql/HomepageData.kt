/*
 * Wraps the Homepage object found under the homepage key of a reply's data.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.model.graphql.Homepage

data class HomepageData(
    val homepage: Homepage
)
