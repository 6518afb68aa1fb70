/*
 * Outcome of searching a list for an org: an exact match, an affiliate match, or none.
 */
package com.brivitra.patientengagement.core.utilities

sealed class FindOrgResult<T> {
    data class Exact<T>(val index: Int, val result: T) : FindOrgResult<T>()
    data class Affiliate<T>(val index: Int, val result: T) : FindOrgResult<T>()
    class NotFound<T> : FindOrgResult<T>()
}
