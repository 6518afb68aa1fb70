/*
 * Pairs a navigation tree with a lookup from feature path to that feature's sub-items.
 */
package edu.alrizo.alrizo.utility.navigation

import edu.alrizo.alrizo.data.model.graphql.FeatureItem
import edu.alrizo.alrizo.data.model.graphql.FeatureNavigation

data class FeatureNavigationData(
    val featureNavigation: FeatureNavigation,
    val featureMap: Map<String, List<FeatureItem>>
)
