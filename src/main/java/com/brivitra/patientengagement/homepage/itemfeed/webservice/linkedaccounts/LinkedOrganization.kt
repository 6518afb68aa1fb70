/*
 * Linked organization that extends PEOrganizationInfo with a payer coverage name and logo bytes.
 * getPayerName returns the coverage name, and payerLogo decodes the byte list into a Bitmap on
 * first access and caches it. hasPayerNameAndLogo needs both to be present.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.google.gson.annotations.SerializedName

/**
 * Model for linked organizations
 */
data class LinkedOrganization(
        @SerializedName("CELocationId")
        val ceLocationId: String,
        @SerializedName("FallbackCELocationId")
        val fallbackCELocationId: String,
        @SerializedName("IsPayerOnly")
        val isPayerOnly: Boolean = false,
        @SerializedName("IsPayvider")
        val isPayvider: Boolean = false,
        @SerializedName("PayerCvgName")
        val payerCvgName: String?,
        @SerializedName("PayerCvgLogoData")
        private val _payerCvgLogoData: List<Byte>?
) : PEOrganizationInfo() {

    override fun getPayerName(): String? {
        return payerCvgName
    }

    /**
     * Transient so Gson skips this cache; it stays null until payerLogo decodes the bytes.
     */
    @Transient
    private var payerCvgLogoBitmap: Bitmap? = null
    val payerLogo: Bitmap?
        get() {
            val payerCvgLogoData = _payerCvgLogoData
            if (payerCvgLogoData != null && !payerCvgLogoData.isEmpty()) {
                // Decodes only once; if decodeByteArray fails and returns null, the cache stays
                // null and the next access tries again.
                if (payerCvgLogoBitmap == null) {
                    val logoByteArray = payerCvgLogoData.toByteArray()
                    payerCvgLogoBitmap = BitmapFactory.decodeByteArray(logoByteArray, 0, logoByteArray.size)
                }

                return payerCvgLogoBitmap
            }

            return null
        }

    /**
     * Reading payerLogo here may start the one-time decode.
     */
    val hasPayerNameAndLogo: Boolean
        get() = payerCvgName != null && !payerCvgName.isBlank() && payerLogo != null
}
