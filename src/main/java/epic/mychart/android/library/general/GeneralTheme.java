/*
 * Supplies the default theme: it never turns off the to-do theme, has no background image, and
 * resolves branded colors through a BrandedTheme. A shared instance comes from getInstance, but
 * the public constructor also allows separate instances.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.general.theme.BrandedTheme;

public class GeneralTheme implements IPETheme {

    private static GeneralTheme instance = new GeneralTheme();
    private BrandedTheme colorProvider;
    public static GeneralTheme getInstance(){ return instance; }

    public GeneralTheme(){
        colorProvider = new BrandedTheme();
    }

    @Override
    public boolean shouldTurnOffToDoTheme(Context context) {
        return false;
    }

    @Override
    public String getBackgroundImageUrl() {
        return null;
    }

    @Override
    public int getBrandedColor(Context context, BrandedColor brandedColor) {
        return colorProvider.resolveColor(context, brandedColor);
    }
}
