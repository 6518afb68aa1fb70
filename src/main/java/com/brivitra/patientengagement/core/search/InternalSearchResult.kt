package com.brivitra.patientengagement.core.search

/**
 * Data class holding an intermediate search match.
 *
 * @param resultConfidence [Float] of the confidence of match.
 * @param matchPrefix [Boolean] if the query prefix was matched or not.
 * @param prefixAmount [Int] length matched
 */
internal data class InternalSearchResult(val resultConfidence: Float, val matchPrefix: Boolean, val prefixAmount: Int)
