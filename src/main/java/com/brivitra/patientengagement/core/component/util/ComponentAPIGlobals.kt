package com.brivitra.patientengagement.core.component.util;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.IPersistentStorageComponentAPI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility functions for fetching component APIs from the global {@link ComponentAPIProvider}.
 * <p>
 * Note that certain components will return null if they have not yet been instantiated.
 */
public final class ComponentAPIGlobalsKt {
    /**
     * The API to interact with the application component.
     */
    @Nullable
    public static IApplicationComponentAPI getApplicationApi() {
        // Returns null until the application component has been registered with the provider, so
        // callers must check the result.
        return ComponentAPIProvider.Companion.get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
    }

    /**
     * The API to interact with the authentication component.
     */
    @Nullable
    public static IAuthenticationComponentAPI getAuthenticationApi() {
        return ComponentAPIProvider.Companion.get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
    }

    /**
     * The API to interact with the home page component.
     */
    @Nullable
    public static IHomePageComponentAPI getHomePageApi() {
        return ComponentAPIProvider.Companion.get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
    }

    /**
     * The API to access infection control features.
     */
    @Nullable
    public static IInfectionControlComponentAPI getInfectionControlApi() {
        return ComponentAPIProvider.Companion.get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
    }

    /**
     * The API to access the Onboarding component.
     */
    @Nullable
    public static IOnboardingComponentAPI getOnboardingApi() {
        return ComponentAPIProvider.Companion.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
    }

    /**
     * The API to access the persistent storage component.
     */
    @NotNull
    public static IPersistentStorageComponentAPI getPersistentStorage() {
        // Persistent storage is the only getter here that may not return null, because callers
        // depend on it always being present.
        IPersistentStorageComponentAPI api = ComponentAPIProvider.Companion.get(ComponentAPIKey.PersistentStorage, IPersistentStorageComponentAPI.class);
        if (api == null) {
            // Failing loudly here means a startup-order mistake shows up at the first call instead
            // of as a null dereference later.
            throw new IllegalStateException("Persistent Storage Component API is not initialized");
        }
        return api;
    }

    /**
     * The API to access the MyChart Ref features.
     */
    @Nullable
    public static IMyChartRefComponentAPI getRefApi() {
        // Returns null until the MyChart Ref component has been registered.
        return ComponentAPIProvider.Companion.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
    }
}
