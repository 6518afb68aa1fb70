/*
 * Drives the lifecycle of a questionnaire web-view fragment. An encounter context can be stored in
 * the manager's arguments before the fragment is built. Once it is there, creating the view loads
 * a tutorial, resuming fetches a title and registers the tutorial, and finishing a page
 * invalidates the encounter's feature badge. Page finishes also invalidate the patient's alerts
 * when a context is available. A closed flag, set when the page asks to close or finishes its
 * workflow, stops later errors from reaching the base handler.
 */
package com.brivitra.patientengagement.questionnaires;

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
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

public class QuestionnairesWebViewFragmentManager extends MyChartWebViewFragmentManager {
    static final String KEY_ENCOUNTER_CONTEXT = "QuestionnairesWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT";

    private PETutorialUIModel tutorialModel;
    private EncounterContext encounterContext;

    private boolean closed;

    /**
     * Must be called before the fragment is created for onCreateView to load the tutorial. The
     * argument key is also what onResume and onPageFinished read.
     */
    public void storeEncounterContext(EncounterContext encounterContext) {
        getArgs().putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
    }

    @Override
    public boolean allowLaunchOutsideApp() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateView(final MyChartWebViewFragment fragment) {
        super.onCreateView(fragment);

        if(getArgs().containsKey(KEY_ENCOUNTER_CONTEXT) && getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT) != null) {
            encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
            tutorialModel = PETutorialController.loadTutorialFromJsonRes(fragment.getContext(), R.raw.questionnaires_tutorial, encounterContext);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMyChartError(MyChartWebViewFragment fragment) {
        if (!closed) {
            super.onMyChartError(fragment);
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onMyChartRequestsClose(MyChartWebViewFragment fragment) {
        super.onMyChartRequestsClose(fragment);
        this.closed = true;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageFinished(MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);

        Context context = fragment.getContext();
        EncounterContext ec = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);

        if (context != null) {
            IMyChartRefComponentAPI refAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (refAPI != null) {
                refAPI.invalidateAlertsForPatient(context);
            }
            if (ec != null) {
                IMyChartNowComponentAPI nowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                if (nowAPI != null) {
                    nowAPI.invalidateFeatureBadge(context, ec, "WB_QUESTIONNAIRES");
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause(MyChartWebViewFragment fragment) {
        super.onPause(fragment);
        PETutorialController.unregisterTutorial(tutorialModel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume(final MyChartWebViewFragment fragment) {
        super.onResume(fragment);
        Context context = fragment.getContext();
        if (this.encounterContext == null) {
            this.encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }

        if (context != null && encounterContext != null) {
            IMyChartNowComponentAPI nowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (nowAPI != null) {
                nowAPI.getTitleForMyChartNowActivity(context, encounterContext, "WB_QUESTIONNAIRES", new OnWebServiceCompleteListener() {
                    @Override
                    public void onWebServiceComplete(Object response) {
                        String fragmentTitle = (String)response;
                        if (!StringUtils.isNullOrWhiteSpace(fragmentTitle)) {
                            fragment.setActivityTitle(fragmentTitle);
                        }
                    }
                });
            }
            PETutorialController.registerTutorial(tutorialModel, fragment);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWorkflowCompleteAndClose(MyChartWebViewFragment fragment) {
        super.onWorkflowCompleteAndClose(fragment);
        this.closed = true;
    }
}
