package epic.mychart.android.library.externalaccounts.shared.interfaces;

import androidx.compose.runtime.internal.StabilityInferred;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

/**
 * A class used to map a response from the link service call, will include the
 * linkID and encrypted deviceID.
 */
@StabilityInferred(parameters = 0)
public final class LinkExternalAccountResponse extends ExternalAccountResponse {

    /**
     * Both values come from the link response and stay null if their keys are missing; they are
     * the inputs createInfoRequest takes.
     */
    @SerializedName("EncryptedDeviceID")
    @Nullable
    private String encryptedDeviceId;

    @SerializedName("LinkID")
    @Nullable
    private String linkId;

    public final String getEncryptedDeviceId() {
        return encryptedDeviceId;
    }

    public final String getLinkId() {
        return linkId;
    }
}
