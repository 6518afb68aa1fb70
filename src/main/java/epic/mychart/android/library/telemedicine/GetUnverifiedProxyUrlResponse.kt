/*
 * Gson wrapper whose single field maps the RemoteUnverifiedProxyValidation JSON object.
 */
package epic.mychart.android.library.telemedicine

import com.google.gson.annotations.SerializedName

data class GetUnverifiedProxyUrlResponse (
        @SerializedName("RemoteUnverifiedProxyValidation") val remoteUnverifiedProxyValidation: RemoteUnverifiedProxyValidation
) {
}
