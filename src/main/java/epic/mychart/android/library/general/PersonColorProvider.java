package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 * The colors of the signed-in user's people, by color index or by person, as the server's branding
 * gives them.
 */
public class PersonColorProvider {

    private final MyChartBrandingConfiguration branding;

    public PersonColorProvider(MyChartBrandingConfiguration branding) {
        this.branding = branding;
    }

    /**
     * @return The color of the 1-based index, or 0 when the index has none.
     */
    public int getColorForIndex(Context context, int colorIndex) {
        return branding.getPersonColor(context, colorIndex);
    }

    public int getColorForUser(Context context, IPEPerson person) {
        return branding.getPersonColor(context, person);
    }

    public int getTextColorForIndex(Context context, int colorIndex) {
        return branding.getPersonTextColor(context, colorIndex);
    }

    public int getTextColorForUser(Context context, IPEPerson person) {
        return branding.getPersonTextColor(context, person);
    }
}
