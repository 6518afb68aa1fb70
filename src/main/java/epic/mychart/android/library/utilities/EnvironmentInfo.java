package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

/**
 * What kind of build the library runs in.
 */
public final class EnvironmentInfo {

    private EnvironmentInfo() {
    }

    /**
     * Whether this is an internal (test) build, in which details meant for testers are shown.
     */
    public static boolean isTestEnvironment() {
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return applicationAPI != null && applicationAPI.isInternalBuild();
    }
}
