/*
 * Lists ticket encryption methods with integer codes for parcels and string codes for Gson.
 */
package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/**
 * Supported methods for encrypting a session ticket.
 */
enum class TicketEncryptionMethod constructor(val value : Int) {
    @SerializedName("1")
    NO_ENCRYPTION(1),

    @SerializedName("2")
    AES128_ENCRYPTION(2),

    @SerializedName("3")
    OAUTH2_WITH_AES128(3),
    ;
    companion object {
        /**
         * Unknown codes, such as 0 or 4, map to NO_ENCRYPTION instead of null.
         */
        fun getEnum(value: Int): TicketEncryptionMethod {
            return entries.find { it.value == value } ?: NO_ENCRYPTION
        }
    }
}
