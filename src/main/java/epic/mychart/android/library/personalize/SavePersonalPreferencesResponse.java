package epic.mychart.android.library.personalize;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the SavePersonalPreferences endpoint response value.
 */
public class SavePersonalPreferencesResponse
{
    /**
     * Maps the JSON "Success" field. When the field is absent, the value defaults to false.
     */
    @SerializedName("Success")
    private boolean _success;

    /**
     * @return whether the save succeeded.
     */
    public boolean isSuccess()
    {
        return _success;
    }
}
