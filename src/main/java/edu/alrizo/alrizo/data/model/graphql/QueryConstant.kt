/*
 * Shared default values and placeholder names used when building query variables.
 */
package edu.alrizo.alrizo.data.model.graphql

class QueryConstant {
    companion object {
        // Query API Variables
        const val QUERY_APPLICATION_ID_DEFAULT = "PATIENT"
        const val QUERY_CHANNEL_DEFAULT = "MOBILE"
        const val QUERY_LANGUAGE_DEFAULT = "EN"

        // Templates
        const val PATIENT_ID_TEMPLATE = "\$patientId"
        const val PROXY_ID_TEMPLATE = "\$proxyId"
        const val APPLICATION_ID_TEMPLATE = "\$applicationId"
        const val LANGUAGE_TEMPLATE = "\$language"
        const val CHANNEL_VAR_TEMPLATE = "\$channel"

        /**
         * The keys come from QueryKey values. The map is read-only, so per-request values go into
         * a new map, for example baseQueryMap plus a patient id pair.
         */
        val baseQueryMap: Map<String, String> = mapOf(
            QueryKey.APPLICATION_ID.value to QUERY_APPLICATION_ID_DEFAULT,
            QueryKey.CHANNEL_VAR.value to QUERY_CHANNEL_DEFAULT,
            QueryKey.LANGUAGE_VAR.value to QUERY_LANGUAGE_DEFAULT
        )
    }
}
