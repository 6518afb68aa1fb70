/*
 * Generic base for get-value responses: it holds the parsed value of type T, the name it came
 * under and an error id, and leaves parsing and serialisation to subclasses.
 */
package edu.alrizo.alrizo.data.response

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
abstract class GetValueResponse<T>(var value : T? = null, var key : String? = null, var errorId : String? = null) : BaseJsonResponse<GetValueResponse<T>>() {

    enum class Key(val id: String) {
        REQUEST_PROXY_ACCESS_INTRODUCTION("PROXYAGREEMENT"),
        PROXY_REQUEST_LEGAL_SEXES("PROXYGENDERS"),
        PROXY_REQUEST_RELATIONSHIPS("PROXYRELATIONSHIPS"),
        CHECK_SYMPTOMS("PATIENTCHECKSYMPTOMSMESSAGE"),
        EXPRESS_CARE_ONLINE_INTRODUCTION("ECOLANDINGNEW")
    }
}
