/*
 * Holds the screenings list that Gson fills from the JSON field named Screenings.
 */
package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScreeningsResponse
{
    @SerializedName("Screenings")
    private List<Screening> _screenings;

    public List getScreenings() { return _screenings; }
}
