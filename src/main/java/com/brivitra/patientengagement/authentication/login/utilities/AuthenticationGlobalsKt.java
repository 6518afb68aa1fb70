package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import org.jetbrains.annotations.Nullable;

public final class AuthenticationGlobalsKt {

    @Nullable
    public static final IAuthenticationComponentHostingApplication getAuthHostingApi() {
        // Uses the MyChartRef key, the same one getMyChartRefApi uses, and casts to the
        // hosting-application interface. If the registered object does not implement it, this
        // throws ClassCastException.
        return (IAuthenticationComponentHostingApplication)ComponentAPIProvider.Companion.get(ComponentAPIKey.MyChartRef, Object.class);
    }

    @Nullable
    public static final IDeepLinkComponentAPI getDeepLinkManager() {
        return ComponentAPIProvider.Companion.get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
    }

    @Nullable
    public static final IMyChartRefComponentAPI getMyChartRefApi() {
        return ComponentAPIProvider.Companion.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
    }
}
