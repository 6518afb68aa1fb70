package epic.mychart.android.library.accountsettings;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of PreviewFeatures/SetPreviewFeaturesStatus: whether the opt-in change was saved.
 */
public class PreviewFeaturesSetResponse
{
    /**
     * Maps the JSON "Success" field; false when it is absent.
     */
    @SerializedName("Success")
    private boolean _success;

    public boolean isSuccessful()
    {
        return _success;
    }
}
