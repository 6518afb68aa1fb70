/*
 * Adds nothing to EmrRequest, so its JSON is the base fields plus PatientId.
 */
package edu.alrizo.alrizo.data.request

class PagRequest(
    applicationId: String,
    applicationVersion: String,
    deviceId: String? = null,
    sessionId: String? = null,
    patientId: String? = null
) : EmrRequest(applicationId, applicationVersion, deviceId, sessionId, patientId)
