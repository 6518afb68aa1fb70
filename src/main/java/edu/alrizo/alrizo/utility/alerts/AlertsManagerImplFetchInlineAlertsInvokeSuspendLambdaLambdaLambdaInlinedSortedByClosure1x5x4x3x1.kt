/*
 * Compares two elements by their priority, casting each to Alert first, so a non-Alert element
 * throws ClassCastException.
 */
package edu.alrizo.alrizo.utility.alerts

import edu.alrizo.alrizo.data.model.graphql.Alert

/**
 * Orders alerts by ascending priority.
 */
class AlertsManagerImplFetchInlineAlertsInvokeSuspendLambdaLambdaLambdaInlinedSortedByClosure1x5x4x3x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Alert).priority, (b as Alert).priority)
}
