package com.brivitra.patientengagement.authentication.enums

import com.google.gson.annotations.SerializedName

/**
 * Enumeration used to designate from the webserver when a user's terms need to be agreed upon
 */
enum class TermsStatus(val value: Int) {
    /** Do not show terms */
    @SerializedName("0")
    DoNotShow(0),

    /** Show terms for a user that has never agreed to the terms */
    @SerializedName("1")
    NewTerms(1),

    /** Show terms for a user that agreed to the terms in the past, but does not have the most up to date version */
    @SerializedName("2")
    UpdatedTerms(2),

    /** Show only the proxy disclaimer */
    @SerializedName("3")
    ProxyDisclaimerOnly(3);

    /**
     * The empty companion object lets extension functions be declared on TermsStatus itself. The
     * serialized names match the numeric values, so Gson reads the numbers as strings.
     */
    companion object
}
