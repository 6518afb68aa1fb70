/*
 * Chooses the theme to use: the current organization's theme from ContextProvider when there is
 * one, otherwise the application component's default theme. getTheme simply delegates to
 * resolveTheme. The result can still be null when the organization has no theme and the
 * application API is unavailable.
 */
package epic.mychart.android.library.preferences;

import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

public abstract class ThemeHelper {
    
    public static IPETheme getTheme() {
        return resolveTheme();
    }

    // Falls back to the application's default theme when the current organization has none
    private static IPETheme resolveTheme() {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) {
            IApplicationComponentAPI applicationAPI = ComponentAPIGlobalsKt.getApplicationApi();
            if (applicationAPI != null) {
                theme = applicationAPI.getDefaultTheme();
            }
        }
        return theme;
    }
}
