package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

/**
 * The response to saving personal notes.
 */
public class SavePersonalNotesResponse {
    /**
     * Set only by Gson from the "Success" field.
     */
    @SerializedName("Success")
    private boolean _success;
}
