/*
 * Follows a continuing care web-view fragment through its lifecycle, keeping the encounter context
 * as a parcelable in the manager's argument bundle. create stores the context, and onCreateView
 * reads it back, caches it and loads the tutorial model from a raw JSON resource. onResume
 * registers that tutorial and onPause unregisters it, so the two calls stay paired. When a page
 * finishes loading, the manager asks the MyChartRef and MyChartNow components, where they are
 * present, to invalidate the patient's alerts and the WB_CONTINUINGCARE feature badge.
 */
package com.brivitra.patientengagement.continuingcare;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;

public class ContinuingCareFragmentManager extends MyChartWebViewFragmentManager {
    /**
     * Bundle key for the encounter context. setEncounterContext writes it, and onCreateView,
     * onPageFinished and onResume read it.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "ContinuingCareWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT";

    /**
     * Cached copy of the context held in the args. It stays null until onCreateView or onResume
     * finds a non-null context under the key.
     */
    private EncounterContext encounterContext;
    /**
     * Loaded only in onCreateView. It stays null when no encounter context is stored, and that
     * null is what onPause and onResume then pass to the tutorial controller.
     */
    private PETutorialUIModel tutorialUIModel;

    public static ContinuingCareFragmentManager create(EncounterContext encounterContext) {
        ContinuingCareFragmentManager continuingCareFragmentManager = new ContinuingCareFragmentManager();
        continuingCareFragmentManager.setEncounterContext(encounterContext);
        return continuingCareFragmentManager;
    }

    @Override
    public boolean allowLaunchOutsideApp() {
        return false;
    }

    public void setEncounterContext(EncounterContext encounterContext) {
        getArgs().putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
    }

    @Override
    public void onCreateView(MyChartWebViewFragment fragment) {
        super.onCreateView(fragment);
        // Both the key and a non-null value are needed. Without them, encounterContext and
        // tutorialUIModel stay null and no tutorial is loaded.
        if (getArgs().containsKey(KEY_ENCOUNTER_CONTEXT) && getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT) != null) {
            encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
            tutorialUIModel = PETutorialController.loadTutorialFromJsonRes(fragment.getContext(), R.raw.continuingcare_tutorial, encounterContext);
        }
    }

    @Override
    public void onPageFinished(MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);

        Context appContext = fragment.getContext();
        // Reads the context from the args, not from the cached field. Alert invalidation needs
        // only a non-null Context, while badge invalidation also needs the encounter. A component
        // API that the provider returns as null is skipped.
        EncounterContext encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
        if (appContext != null) {
            IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (myChartRefComponentAPI != null) {
                myChartRefComponentAPI.invalidateAlertsForPatient(appContext);
            }
            if (encounterContext != null) {
                IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                if (myChartNowComponentAPI != null) {
                    myChartNowComponentAPI.invalidateFeatureBadge(appContext, encounterContext, "WB_CONTINUINGCARE");
                }
            }
        }
    }

    @Override
    public void onPause(MyChartWebViewFragment fragment) {
        super.onPause(fragment);
        // Mirrors the registration in onResume. tutorialUIModel may be null here when no encounter
        // context was stored.
        PETutorialController.unregisterTutorial(tutorialUIModel);
    }

    @Override
    public void onResume(MyChartWebViewFragment fragment) {
        super.onResume(fragment);
        Context appContext = fragment.getContext();
        // Refills the cached field from the args when onCreateView did not set it. Registration
        // needs both an attached Context and an encounter, but it passes tutorialUIModel, which
        // only onCreateView loads.
        if (encounterContext == null) {
            encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        if (appContext != null && encounterContext != null) {
            PETutorialController.registerTutorial(tutorialUIModel, fragment);
        }
    }

}
