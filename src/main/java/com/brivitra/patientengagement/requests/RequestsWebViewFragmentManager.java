/*
 * Ties the bedside requests web view's lifecycle to its tutorial. create stores the encounter
 * context in the manager's argument bundle as a Parcelable, and later callbacks read it back from
 * there. onCreateView loads the tutorial model from a raw JSON resource, onResume registers that
 * model with the fragment, and onPause unregisters it. The order matters: registration uses the
 * model built in onCreateView, so a resume after no stored context passes a null model.
 */
package com.brivitra.patientengagement.requests;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;

public class RequestsWebViewFragmentManager extends MyChartWebViewFragmentManager {

    private static final String KEY_ENCOUNTER_CONTEXT = "RequestsWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT";
    /**
     * Filled from the arguments in onCreateView, or in onResume if it is still null.
     */
    private EncounterContext encounterContext;
    /**
     * Built only in onCreateView; stays null when no context was stored.
     */
    private PETutorialUIModel tutorialModel;

    public static RequestsWebViewFragmentManager create(@NonNull EncounterContext encounterContext) {
        RequestsWebViewFragmentManager manager = new RequestsWebViewFragmentManager();
        manager.setEncounterContext(encounterContext);
        return manager;
    }

    public void setEncounterContext(@NonNull EncounterContext encounterContext) {
        // Kept in the argument bundle rather than a field, so onCreateView and onResume both read
        // it from there.
        getArgs().putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
    }

    @Override
    public void onCreateView(@NonNull MyChartWebViewFragment fragment) {
        super.onCreateView(fragment);

        // Both the key and a non-null value are required before the tutorial is loaded.
        if (getArgs().containsKey(KEY_ENCOUNTER_CONTEXT) && getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT) != null) {
            encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
            tutorialModel = PETutorialController.loadTutorialFromJsonRes(fragment.getContext(), R.raw.requests_tutorial, encounterContext);
        }
    }

    @Override
    public void onPause(@NonNull MyChartWebViewFragment fragment) {
        super.onPause(fragment);

        PETutorialController.unregisterTutorial(tutorialModel);
    }

    @Override
    public void onResume(@NonNull MyChartWebViewFragment fragment) {
        super.onResume(fragment);
        // Without an attached context the tutorial is not registered.
        if (fragment.getContext() == null) {
            return;
        }

        if (encounterContext == null) {
            // Refills the field only; the tutorial model is not rebuilt here, so a model missing
            // from onCreateView stays missing.
            encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }

        PETutorialController.registerTutorial(tutorialModel, fragment);
    }
}
