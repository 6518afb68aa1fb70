package com.brivitra.patientengagement.core.extensibility;

import androidx.compose.runtime.internal.StabilityInferred;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * WebView Fragment Manager Subclass for Extensibility. Unlike
 * {@link MyChartWebViewFragmentManager}, it does not observe the refresh broadcast.
 */
@StabilityInferred(parameters = 1)
public final class ExtensibilityWebViewFragmentManager extends MyChartWebViewFragmentManager {

    /**
     * Returning false makes this manager ignore the refresh broadcast that the base manager
     * observes.
     */
    @Override
    public boolean shouldObserveRefreshBroadcast() {
        return false;
    }
}
