/*
 * Throws Kotlin's NotImplementedError only when the application component is registered and
 * reports an internal build. When the component is absent, or the build is not internal, the call
 * returns with no effect.
 */
package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

import kotlin.NotImplementedError;

public class ErrorUtil {
    /**
     * Throw a NotImplementedError if this is an internal APK build.
     */
    public static void throwInternalAppNotImplementedError() {
        IApplicationComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (componentAPI != null && componentAPI.isInternalBuild()) {
            throw new NotImplementedError();
        }
    }
}
