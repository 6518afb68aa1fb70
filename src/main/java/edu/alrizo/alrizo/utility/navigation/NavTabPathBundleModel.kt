/*
 * Bundles a tab destination with a feature path id and optional Bundle properties.
 */
package edu.alrizo.alrizo.utility.navigation

import android.os.Bundle

import edu.alrizo.alrizo.ui.navigation.Destination

data class NavTabPathBundleModel(val tab: Destination, val pathId: FeaturePathId,
                                 val properties: Bundle? = null)
