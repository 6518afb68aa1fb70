/*
 * Adds helpers that narrow NavigationManager's untyped results to feature navigation types.
 */
package edu.alrizo.alrizo.utility.navigation.manager

import edu.alrizo.alrizo.data.model.graphql.FeatureItem
import edu.alrizo.alrizo.utility.navigation.FeatureNavigationKey
import edu.alrizo.alrizo.utility.navigation.FeaturePathId

suspend fun NavigationManager.getAuthorizedFeatureItems(key: FeatureNavigationKey, id: FeaturePathId): List<FeatureItem>? {
    val featuresList = getFeaturesList(key, id)
    return if (featuresList != null) {
        // Keeps only FeatureItem entries whose isAuthorized is exactly true, so a null flag counts
        // as unauthorized, and orders them ascending by sequenceId; a null list stays null rather
        // than becoming empty.
        featuresList
            .filterIsInstance<FeatureItem>()
            .filter { it.isAuthorized == true }
            .sortedBy { it.sequenceId }
    } else {
        null
    }
}

fun NavigationManager.getFeatureNavigationKeyOrNull(): FeatureNavigationKey? {
    return getNavigationKey() as? FeatureNavigationKey
}
