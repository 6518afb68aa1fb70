package epic.mychart.android.library.billing

import com.google.gson.annotations.SerializedName

/**
 * A response from the get billing document web service.
 *
 * @property data An array of bytes.
 * @property fileExtension The file extension.
 * @property blobResourceTicket The ticket used to retrieve the blob resource.
 * @property decryptedDocID The decrypted document ID.
 *
 */
class GetBillingDocumentResponse(
    @SerializedName("Data")
    val data: ByteArray?,

    @SerializedName("FileExtension")
    val fileExtension: String?,

    @SerializedName("BlobResourceTicket")
    val blobResourceTicket: String?,

    @SerializedName("DecryptedDocID")
    val decryptedDocID: String?
) {
    /**
     * Equality depends only on the blob resource ticket, so two responses with different data,
     * extensions or document IDs compare equal when their tickets match.
     */
    override fun equals(other: Any?): Boolean {
        return other is GetBillingDocumentResponse
                && blobResourceTicket == other.blobResourceTicket
    }

    /**
     * Hashes the same single field that equals compares, so equal responses always share a hash; a
     * null ticket hashes to 0.
     */
    override fun hashCode(): Int {
        return blobResourceTicket?.hashCode() ?: 0
    }

    override fun toString(): String {
        // Prints the byte contents instead of the array reference, since a ByteArray's own
        // toString shows only its identity.
        return "GetBillingDocumentResponse(data=${data?.contentToString()}, fileExtension=$fileExtension, blobResourceTicket=$blobResourceTicket, decryptedDocID=${decryptedDocID})"
    }
}
