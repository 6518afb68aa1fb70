/*
 * Carries only the base application, version and device fields, with no session id passed.
 */
package edu.alrizo.alrizo.data.request

data class WayfindingCustomIconsListRequest(override val applicationId: String, override val applicationVersion: String,
                                            override val deviceId: String?)
    : BaseJsonRequest(applicationId, applicationVersion, deviceId)
