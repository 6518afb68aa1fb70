/*
 * Holds navigationByChannel, which nests the feature navigation one level deeper through
 * FeatureNavigations.
 */
package edu.alrizo.alrizo.data.response.graphql

data class FeatureNavigationData(
    val navigationByChannel: FeatureNavigations
)
