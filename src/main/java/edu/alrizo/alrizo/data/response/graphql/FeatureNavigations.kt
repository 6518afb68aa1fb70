/*
 * Middle layer holding a single FeatureNavigation, not a list, under navigations.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.model.graphql.FeatureNavigation

data class FeatureNavigations(
    val navigations: FeatureNavigation
)
