/*
 * Adds nothing to EmrRequest, so its JSON body is just the shared identifiers that EmrRequest
 * builds.
 */
package edu.alrizo.alrizo.data.request

class PatientHomeRequest(applicationId: String, applicationVersion: String, deviceId: String? = null, sessionId: String? = null, patientId: String? = null) : EmrRequest(applicationId, applicationVersion, deviceId, sessionId, patientId)
