package epic.mychart.android.library.general;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.utilities.ViewUtil;

/**
 * The colors of the signed-in user's people, by color index or by person, as the server's branding
 * gives them. Without branding an index has no color (0) and a person keeps the color stored for
 * its key.
 */
public class PersonColorProvider {

    @Nullable
    private final MyChartBrandingConfiguration branding;

    public PersonColorProvider(@Nullable MyChartBrandingConfiguration branding) {
        this.branding = branding;
    }

    public int getColorForIndex(Context context, int colorIndex) {
        return branding == null ? 0 : branding.getPersonColor(context, colorIndex);
    }

    public int getColorForUser(Context context, IPEPerson person) {
        return branding == null ? ViewUtil.getColorForKey(context, person.getIdentifier()) : branding.getPersonColor(context, person);
    }

    public int getTextColorForIndex(Context context, int colorIndex) {
        return branding == null ? 0 : branding.getPersonTextColor(context, colorIndex);
    }

    public int getTextColorForUser(Context context, IPEPerson person) {
        return branding == null ? ViewUtil.getColorForKey(context, person.getIdentifier()) : branding.getPersonTextColor(context, person);
    }
}
