/*
 * Gson-mapped validation result holding success, access and token-expiry flags plus an optional
 * jump URL, under the JSON names given.
 */
package epic.mychart.android.library.telemedicine

import com.google.gson.annotations.SerializedName

data class RemoteUnverifiedProxyValidation (
        @SerializedName("Success") val success: Boolean,
        @SerializedName("HasAccess") val hasAccess: Boolean,
        @SerializedName("JumpUrl") val jumpUrl: String?,
        @SerializedName("TokenExpired") val tokenExpired: Boolean
) {
}
