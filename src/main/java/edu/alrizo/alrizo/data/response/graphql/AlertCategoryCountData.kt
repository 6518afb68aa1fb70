/*
 * Holds the AlertCategoryCount list found under getCategoryCounts in the data object.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.model.graphql.AlertCategoryCount

data class AlertCategoryCountData(
    val getCategoryCounts: List<AlertCategoryCount>
)
