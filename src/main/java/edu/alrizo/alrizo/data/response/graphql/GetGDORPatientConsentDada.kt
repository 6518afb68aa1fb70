/*
 * Holds one non-null GDPRConsentData in gdprPatientConsent, the payload GDPRPatientConsentResponse
 * carries.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.model.graphql.GDPRConsentData

data class GetGDORPatientConsentDada(val gdprPatientConsent: GDPRConsentData)
