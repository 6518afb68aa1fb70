package edu.alrizo.alrizo.utility

import android.os.Bundle

import edu.alrizo.alrizo.utility.navigation.FeaturePathId

/**
 * A feature to open and the extras to open it with. Receivers open nothing when the bundle is
 * null.
 */
data class NavProperties(
    val featurePathId: FeaturePathId,
    val bundle: Bundle?
)
