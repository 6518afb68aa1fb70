/*
 * Asks the application component, looked up by key from the component provider, whether the test
 * library has expired, and allows login otherwise.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

/**
 * Whether signing in may go ahead: an expired test library allows no login.
 */
public final class AccessChecker {

    private AccessChecker() {
    }

    public static boolean isAllowed(Activity activity) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // A missing component counts as allowed, just as one whose test library has not expired
        // does.
        return applicationComponentAPI == null || !applicationComponentAPI.isTestLibraryExpired();
    }
}
