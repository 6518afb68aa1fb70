package epic.mychart.android.library.personalize;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A response which holds a list of personal preferences.
 *
 */

public class GetPersonalPreferencesResponse
{
    @SerializedName("PersonalPreferencesList")
    private List<UpdatedPreferences> _personalPreferences;

    /**
     * Return the personal preferences list
     *
     * @return the patient's personalization details list
     */

    public List getPersonalPreferences()
    {
        // The returned list is raw-typed and may be null when the response carried no
        // "PersonalPreferencesList" entry.
        return _personalPreferences;
    }
}
