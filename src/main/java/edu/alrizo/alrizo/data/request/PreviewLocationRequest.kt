/*
 * Data class holding only the base identifiers, so BaseJsonRequest builds its whole JSON body.
 */
package edu.alrizo.alrizo.data.request

data class PreviewLocationRequest(override val applicationId: String, override val applicationVersion: String, override val deviceId: String?
) : BaseJsonRequest(applicationId, applicationVersion, deviceId)
