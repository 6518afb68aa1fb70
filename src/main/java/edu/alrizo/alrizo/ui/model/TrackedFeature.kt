/*
 * Pairs a Feature with an optional section title, which defaults to null.
 */
package edu.alrizo.alrizo.ui.model

import edu.alrizo.alrizo.data.model.Feature

class TrackedFeature(
    val feature: Feature,
    val sectionTitle: String? = null
)
