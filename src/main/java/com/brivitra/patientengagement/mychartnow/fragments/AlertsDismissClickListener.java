/*
 * Dialog button handler that first asks the MyChartRef component API, if one is registered, to
 * invalidate alerts for the patient using the fragment's context. It then asks the fragment's
 * component host, if there is one, to close that fragment by its id.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.DialogInterface;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

/**
 * Invalidates the MyChartRef alerts for the patient before closing the fragment.
 */
class AlertsDismissClickListener implements DialogInterface.OnClickListener {
    private final MyChartNowFullscreenFragment fragment;

    public AlertsDismissClickListener(MyChartNowFullscreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IMyChartRefComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (api != null) {
            api.invalidateAlertsForPatient(fragment.getContext());
        }

        // With no host the fragment stays open, but the alerts have already been invalidated at
        // this point.
        if (fragment.getComponentHost() != null) {
            fragment.getComponentHost().closeComponentFragment(fragment.getId());
        }
    }
}
