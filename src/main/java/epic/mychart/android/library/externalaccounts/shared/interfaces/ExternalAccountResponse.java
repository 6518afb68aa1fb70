package epic.mychart.android.library.externalaccounts.shared.interfaces;

import androidx.compose.runtime.internal.StabilityInferred;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * The base class for a response from an external account web service call, will include at
 * a minimum the status of the request but may also contain additional information.
 */
@StabilityInferred(parameters = 0)
public class ExternalAccountResponse {

    /**
     * Defaults to an empty string, so getStatus() returns "" rather than null when "Status" is
     * absent, unless the JSON sets it to null explicitly.
     */
    @SerializedName("Status")
    @NotNull
    private String status = "";

    public final String getStatus() {
        return status;
    }
}
