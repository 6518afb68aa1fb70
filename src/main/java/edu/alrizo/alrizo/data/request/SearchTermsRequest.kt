/*
 * Data class with only the base identifiers, so BaseJsonRequest's toJSONObject supplies its whole
 * body.
 */
package edu.alrizo.alrizo.data.request

data class SearchTermsRequest(override val applicationId: String, override val applicationVersion: String, override val deviceId: String?
) : BaseJsonRequest(applicationId, applicationVersion, deviceId)
