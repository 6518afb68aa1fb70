/*
 * Configures the web view fragment that shows conversations during an inpatient encounter. The
 * encounter context goes into the manager's arguments through create or setEncounterContext, and
 * the lifecycle callbacks read it back from there. onCreateView loads the messages tutorial for
 * that encounter. onResume registers the tutorial and onPause unregisters it. onDetach invalidates
 * the patient's alerts and the messages feature badge through component APIs, which it looks up at
 * detach time.
 */
package com.brivitra.patientengagement.messaging;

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

/**
 * An implementation of MyChartWebViewFragmentManager for conversations accessed during inpatient encounters.
 */
public class InpatientConversationWebViewFragmentManager extends MyChartWebViewFragmentManager {
    /**
     * Argument key shared by setEncounterContext and every callback that reads the encounter
     * context back.
     */
    private static final String ENCOUNTER_CONTEXT_KEY = "InpatientConversationWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT";

    /**
     * Cached copy of the argument value, filled by onCreateView or, as a fallback, by onResume.
     */
    private EncounterContext encounterContext;
    /**
     * Stays null unless onCreateView found a non-null encounter context in the arguments.
     */
    private PETutorialUIModel tutorialModel;

    /**
     * Writes the context into the arguments before the manager is handed to a fragment, so the
     * callbacks can find it under ENCOUNTER_CONTEXT_KEY.
     */
    public static InpatientConversationWebViewFragmentManager create(EncounterContext encounterContext) {
        InpatientConversationWebViewFragmentManager manager = new InpatientConversationWebViewFragmentManager();
        manager.setEncounterContext(encounterContext);
        return manager;
    }

    @Override
    public boolean allowLaunchOutsideApp() { return false; }

    /**
     * Sets the EncounterContext to be passed to the fragment.
     *
     * @param encounterContext The EncounterContext to be passed to the fragment.
     */
    public void setEncounterContext(EncounterContext encounterContext) {
        getArgs().putParcelable(ENCOUNTER_CONTEXT_KEY, encounterContext);
    }

    @Override
    public void onCreateView(MyChartWebViewFragment fragment) {
        super.onCreateView(fragment);
        // A key can be present with a null value, so both checks must pass before the tutorial is
        // loaded from the messages_tutorial raw resource.
        if (getArgs().containsKey(ENCOUNTER_CONTEXT_KEY) && getArgs().getParcelable(
                ENCOUNTER_CONTEXT_KEY) != null) {
            encounterContext = getArgs().getParcelable(ENCOUNTER_CONTEXT_KEY);
            tutorialModel = PETutorialController.loadTutorialFromJsonRes(
                    fragment.getContext(), R.raw.messages_tutorial, encounterContext);
        }
    }

    @Override
    public void onDetach(MyChartWebViewFragment fragment) {
        super.onDetach(fragment);
        Context context = fragment.getContext();
        // Read from the arguments rather than the field, so it works even if neither onCreateView
        // nor onResume cached it.
        EncounterContext ctx = getArgs().getParcelable(ENCOUNTER_CONTEXT_KEY);

        // Without a Context nothing is invalidated. Alerts are refreshed on any detach that has a
        // context, but the badge only when an encounter context exists. A component API missing
        // from the provider is skipped.
        if (context != null) {
            IMyChartRefComponentAPI refApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (refApi != null) {
                refApi.invalidateAlertsForPatient(context);
            }

            if (ctx != null) {
                IMyChartNowComponentAPI nowApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                if (nowApi != null) {
                    nowApi.invalidateFeatureBadge(context, ctx, "WB_MESSAGES");
                }
            }
        }
    }

    @Override
    public void onPause(MyChartWebViewFragment fragment) {
        super.onPause(fragment);
        // Passes tutorialModel as it stands, which is null when onCreateView found no encounter
        // context.
        PETutorialController.unregisterTutorial(tutorialModel);
    }

    @Override
    public void onResume(MyChartWebViewFragment fragment) {
        super.onResume(fragment);
        Context context = fragment.getContext();
        // Falls back to the arguments if onCreateView did not cache the context.
        if (encounterContext == null) {
            encounterContext = getArgs().getParcelable(ENCOUNTER_CONTEXT_KEY);
        }

        if (context != null && encounterContext != null) {
            PETutorialController.registerTutorial(tutorialModel, fragment);
        }
    }
}
