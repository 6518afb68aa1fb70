package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

/**
 * A response that holds the personal notes info
 */
public class GetPersonalNotesResponse {
    /**
     * Gson fills _personalNotes from the PersonalNotesInfo key of the JSON.
     */
    public GetPersonalNotesResponse(PersonalNotesInfo personalNotes) {
        _personalNotes = personalNotes;
    }

    @SerializedName("PersonalNotesInfo")
    private PersonalNotesInfo _personalNotes;

    /**
     * Gets the personal notes info from the response
     *
     * @return The info object
     */
    public PersonalNotesInfo getPersonalNotes() {
        return _personalNotes;
    }
}
