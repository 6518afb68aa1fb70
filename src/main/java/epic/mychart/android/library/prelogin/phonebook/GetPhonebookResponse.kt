package epic.mychart.android.library.prelogin.phonebook

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

/**
 * The model for the server's response to the phonebook request
 */
@StabilityInferred(parameters = 0)
data class GetPhonebookResponse(
    @SerializedName("CacheValid")
    val cacheValid: Boolean = false,

    @SerializedName("ClearCache")
    val clearCache: Boolean = false,

    @SerializedName("DateUpdated")
    val dateUpdated: String? = null,

    @SerializedName("ArrayOfWebserver")
    val arrayOfWebserverXml: String? = null,

    @SerializedName("ExtraElements")
    val extraElements: Map<String, String>? = null
)
