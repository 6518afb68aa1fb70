/*
 * Web view fragment manager for Home: after a web view fragment detaches, it asks the home page
 * component to reload its menu and invalidate its feed. It also opts out of H2G launch contexts.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

public class HomePageWebViewManager extends MyChartWebViewFragmentManager {
    @Override
    public void onDetach(MyChartWebViewFragment fragment) {
        // Base detach handling runs first, before the home page is notified.
        super.onDetach(fragment);
        // Reload the menu and invalidate the feed once the web view is detached.
        IHomePageComponentAPI homePageAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);

        Context fragContext = fragment.getContext();
        // Skipped when the detached fragment has no context or no home page component is
        // registered.
        if (fragContext != null && homePageAPI != null) {
            homePageAPI.notifyReloadMenu(fragContext);
            homePageAPI.notifyFeedInvalidated(fragContext);
        }
    }

    @Override
    public boolean supportsH2GLaunchContext() { return false; }
}
