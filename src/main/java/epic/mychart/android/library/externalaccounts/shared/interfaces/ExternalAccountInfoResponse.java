package epic.mychart.android.library.externalaccounts.shared.interfaces;

import androidx.compose.runtime.internal.StabilityInferred;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo;

import org.jetbrains.annotations.Nullable;

/**
 * A class used to map a response from the info service call, including the status and the
 * external account information.
 */
@StabilityInferred(parameters = 0)
public final class ExternalAccountInfoResponse extends ExternalAccountResponse {

    /**
     * Gson maps the "ExternalInfo" JSON key; the value stays null when the response omits it.
     */
    @SerializedName("ExternalInfo")
    @Nullable
    private ExternalAccountInfo info;

    public final ExternalAccountInfo getInfo() {
        return info;
    }
}
