package com.brivitra.patientengagement.core.ui.tutorials;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

public class PETutorialController {

    public static class TutorialData {
        private final PETutorialUIModel _model;
        /**
         * The fragment is weakly held so a registered tutorial does not keep it alive. getSource
         * may return null once it is gone.
         */
        private final WeakReference<Fragment> _source;

        public TutorialData(PETutorialUIModel model, Fragment source) {
            _model = model;
            _source = new WeakReference<>(source);
        }

        public static PETutorialUIModel modelOf(TutorialData data) {
            return data._model;
        }

        public PETutorialUIModel getModel() {
            return _model;
        }

        public Fragment getSource() {
            return _source.get();
        }
    }

    private PETutorialController(IPETutorialHost tutorialHost) {
        _tutorialHost = tutorialHost;
    }

    private IPETutorialHost _tutorialHost;

    /**
     * This is set only by init. Every static entry point does nothing while it is null.
     */
    @Nullable
    private static PETutorialController _instance = null;

    @Nullable
    private static PETutorialController getInstance() {
        return _instance;
    }

    private TutorialData _registeredTutorial;

    /**
     * This is the launched flag and also the fragment tag used to find the dialog later. Null or
     * whitespace means nothing is launched.
     */
    private String _showingTutorialId; // Stash the ID of the last tutorial that was shown

    /**
     * Notifies the tutorials controller that it can now display tutorials. The tutorial object that is given is wrapped 
     * in a {@link TutorialData} object and marks it as the next appropriate tutorial for a fragment.
     * @param tutorial The tutorial object to use.
     * @param fragment The fragment used to host the tutorial.
     */
    public static void registerTutorial(@Nullable final PETutorialUIModel tutorial, final Fragment fragment) {
        final PETutorialController self = getInstance();
        if (self == null) { return; }

        // Any launched tutorial is exited as not completed, so replacing it never marks it done
        // with the host.
        if (self.isTutorialLaunched()) {
            exitTutorial(self._registeredTutorial != null ? self._registeredTutorial.getModel() : null, false);
        }

        final TutorialData tutorialData = new TutorialData(tutorial, fragment);
        self._registeredTutorial = tutorialData;
        // This is not forced, so it opens only if the tutorial is uncompleted and the host allows
        // automatic display.
        self.startTutorial(tutorialData, false);

        refreshTutorialAvailability();
    }

    /**
     *  Unregisters a tutorial object from a fragment.
     */
    public static void unregisterTutorial(@Nullable final PETutorialUIModel tutorial) {
        final PETutorialController self = getInstance();
        if (self == null || tutorial == null || self._registeredTutorial == null ||
            self._registeredTutorial.getModel() == null) { return; }

        // Tutorials are matched by id, not by instance, so a different model with the same id also
        // unregisters.
        if (tutorial.getId().equals(self._registeredTutorial.getModel().getId())) {
            exitTutorial(TutorialData.modelOf(self._registeredTutorial), false);
            self._registeredTutorial = null;
        }

        refreshTutorialAvailability();
    }

    /**
     * Static wrapping for {@link IPETutorialHost#tutorialIsAvailable(boolean)}
     * @see IPETutorialHost#tutorialIsAvailable(boolean)
     */
    public static void refreshTutorialAvailability() {
        final PETutorialController self = getInstance();
        if (self == null) { return; }

        self._tutorialHost.tutorialIsAvailable(self._registeredTutorial != null);
    }

    /**
     * Static wrapping for {@link IPETutorialHost#getGlobalReplacementMap()}
     * @see IPETutorialHost#getGlobalReplacementMap()
     */
    @Nullable
    public static HashMap<String, CharSequence> getGlobalReplacementMap() {
        final PETutorialController self = getInstance();
        HashMap<String, CharSequence> replacements = null;
        if (self != null && self._tutorialHost != null) {
            replacements = self._tutorialHost.getGlobalReplacementMap();
        }
        return replacements;
    }

    /**
     * Displays the current tutorial in the UI.
     */
    public static void showCurrentTutorial() {
        final PETutorialController self = getInstance();
        if (self == null) { return; }

        startTutorial();
    }

    public static void startShowingTutorialId(String id) {
        final PETutorialController self = getInstance();
        if (self != null && id != null) {
            self._showingTutorialId = id;
        }
    }

    /**
     * Entry point for the tutorial controller; passes control to the instance version of startTutorial,
     * or unregisters the tutorial if its source fragment is gone.
     */
    private static void startTutorial() {
        final PETutorialController self = getInstance();
        if (self == null || self._registeredTutorial == null) { return; }
        // If the source fragment has been collected, the registration is dropped instead of shown.
        if (self._registeredTutorial.getSource() == null) {
            unregisterTutorial(self._registeredTutorial.getModel());
        } else {
            self.startTutorial(self._registeredTutorial, true);
        }
    }

    /**
     * If there is a current tutorial, creates a tutorial fragment and display it.
     * @param registeredTutorial The tutorial to show. By default it is shown if it hasn't been completed yet.
     *      Tutorial can be shown if:
     *          it is not the tutorial already showing
     *          it has valid and visible steps
     *          it hasn't been viewed (it has been viewed if didCompleteTutorial is called)
     */
    private void startTutorial(final TutorialData registeredTutorial, boolean forceShowTutorial) {
        if (registeredTutorial == null) {return;}

        final PETutorialUIModel currentTutorial = registeredTutorial.getModel();
        // This skips a tutorial whose id is already showing, which avoids stacking duplicate
        // dialogs.
        if (currentTutorial == null || StringUtils.isEqual(_showingTutorialId, currentTutorial.getId())) { return; }

        if (!forceShowTutorial && !doesTutorialOpenByDefault(currentTutorial)) {
            return;
        }

        // The dialog is shown on the main thread in a later message. The model and source are
        // checked again at that point, since they may have changed.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                resumeStartingTutorial(PETutorialController.this, registeredTutorial, forceShowTutorial);
            }
        });
    }

    public static void resumeStartingTutorial(PETutorialController controller, TutorialData registeredTutorial, boolean forceShowTutorial) {
        controller.continueStartingTutorial(registeredTutorial, forceShowTutorial);
    }

    private void continueStartingTutorial(TutorialData registeredTutorial, boolean forceShowTutorial) {
        final PETutorialUIModel model = registeredTutorial.getModel();
        final Fragment sourceFragment = registeredTutorial.getSource();

        if (model == null || sourceFragment == null || registeredTutorial != _registeredTutorial ||
            StringUtils.isEqual(_showingTutorialId, model.getId())) { return; }

        final FragmentManager fragmentManager = sourceFragment.getFragmentManager();

        // Check if we have fragment manager, and if we have a tutorial to show.
        if (fragmentManager == null || !hasTutorialToDisplay(model, sourceFragment.getView())) { return; }

        // This is set before show, and the id is also the fragment tag. stopShowingCurrentTutorial
        // relies on that tag to find the dialog.
        _showingTutorialId = model.getId();
        // Display the tutorial
        final DialogFragment tutorialFragment = PETutorialFragment.newInstance(model, forceShowTutorial);
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        // With the back stack entry, Back pops the tutorial dialog.
        ft.addToBackStack(null);
        tutorialFragment.show(ft, model.getId());
    }

    private boolean doesTutorialOpenByDefault(PETutorialUIModel currentTutorial) {
        return !_tutorialHost.isTutorialCompleted(currentTutorial.getId()) && showTutorialsAutomatically();
    }

    /**
     * Determines whether a tutorial has at least one step that can be shown.
     * @param uiTutorial The tutorial to check.
     * @param sourceView The view to use when retrieving step views.
     * @return True if there is a tutorial that can show, otherwise false.
     */
    private boolean hasTutorialToDisplay(final PETutorialUIModel uiTutorial, @Nullable final View sourceView) {
        if (uiTutorial != null) {
            final List<PETutorialStepUIModel> tutorialSteps = uiTutorial.getTutorialSteps();
            // Step views are looked up through the activity, so the view must be a ViewGroup and
            // its context must be an AppCompatActivity. Otherwise there is nothing to display.
            if (sourceView instanceof ViewGroup && sourceView.getContext() instanceof AppCompatActivity) {
                for (int i = 0; i < tutorialSteps.size(); i++) {
                    if (isValidStep(tutorialSteps.get(i), (AppCompatActivity)sourceView.getContext(), uiTutorial.getPatientContext())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Creates a PETutorialUIModel from Json file in Raw resources
     * @param context app Context (needed to get Android resources)
     * @param jsonResource resource for Json file containing tutorial
     * @param patientContext patientContext to display tutorial for (may be null)
     * @param replacementString replacement map applied to every step (may be null)
     * @return A new PETutorialUIModel
     */
    public static @Nullable
    PETutorialUIModel loadTutorialFromJsonRes(@Nullable final Context context, @RawRes final int jsonResource,
                                                      @Nullable final PatientContext patientContext, @Nullable final HashMap<String, CharSequence> replacementString) {
        if (context == null) { return null; }

        Resources resources = context.getResources();
        InputStream inputStream = resources.openRawResource(jsonResource);
        return loadTutorialFromJsonStream(context, inputStream, patientContext, replacementString);
    }

    /**
     * Creates a PETutorialUIModel from Json file in Raw resources
     * @param context app Context (needed to get Android resources)
     * @param jsonResource resource for Json file containing tutorial
     * @param patientContext patientContext to display tutorial for (may be null)
     * @return A new PETutorialUIModel
     */
    public static @Nullable
    PETutorialUIModel loadTutorialFromJsonRes(@Nullable final Context context, @RawRes final int jsonResource,
                                                      @Nullable final PatientContext patientContext) {
        return loadTutorialFromJsonRes(context, jsonResource, patientContext, null);
    }

    private static PETutorialUIModel loadTutorialFromJsonStream(Context context, InputStream inputStream, @Nullable final PatientContext patientContext, final HashMap<String, CharSequence> replacementString){
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        Gson gson = GsonUtil.getGson();
        // Gson returns null for empty input, and then null is returned.
        PETutorialUIModel tutorial;
        try {
            tutorial = gson.fromJson(reader, PETutorialUIModel.class);
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
        if (tutorial != null) {
            tutorial.setPatientContext(patientContext);
            if (replacementString != null) {
                // Set all sub models with the same replacement values... each step gets these replacement values
                for (final PETutorialStepUIModel step : tutorial.getTutorialSteps()) {
                    // Every step receives the same map instance.
                    step.setReplacementMap(replacementString);
                }
            }
        }
        return tutorial;
    }

    /**
     * Shortcut method to determine whether tutorials should be shown automatically.
     * @return True if tutorials should be shown automatically, otherwise false.
     */
    private boolean showTutorialsAutomatically() {
        return _tutorialHost.getShowTutorialsAutomatically();
    }

    public static void stopShowingCurrentTutorial() {
        PETutorialController self = getInstance();
        if (self == null || self._registeredTutorial == null || !self.isTutorialLaunched()) { return; }

        Fragment sourceFragment = self._registeredTutorial.getSource();
        if (sourceFragment == null) { return; }

        FragmentManager fragmentManager = sourceFragment.getFragmentManager();
        if (fragmentManager == null) { return; }

        // The dialog is found by the tag set when it was shown. The id is cleared only if a
        // PETutorialFragment is found.
        Fragment tutorialFragment = fragmentManager.findFragmentByTag(self._showingTutorialId);
        if (tutorialFragment instanceof PETutorialFragment) {
            ((PETutorialFragment)tutorialFragment).dismiss();
            self._showingTutorialId = null;
        }
    }

    private boolean isTutorialLaunched() {
        return !(StringUtils.isNullOrWhiteSpace(_showingTutorialId));
    }

    public static void stopShowingTutorialId(final String idStr) {
        final PETutorialController self = getInstance();
        if (self == null || idStr == null || self._showingTutorialId == null) { return; }
        // The id is cleared only if it matches the one showing, so a stale call cannot clear a
        // newer tutorial.
        if (self._showingTutorialId.equals(idStr)) {
            self._showingTutorialId = null;
        }
    }

    public static boolean isValidStep(final PETutorialStepUIModel aStep, final AppCompatActivity activity, final PatientContext patientContext) {
        if (aStep == null) { return false; }

        // The drawing rect stays empty when the view is missing or not VISIBLE, so a 0 width or
        // height makes it invalid.
        final View aTargetView = activity.findViewById(aStep.getViewId(activity));
        Rect r = new Rect();
        if (aTargetView != null && aTargetView.getVisibility() == View.VISIBLE) {
            aTargetView.getDrawingRect(r);
        }
        boolean viewIsValid = r.width() > 0 && r.height() > 0;
        // A step that highlights a view needs that view to be visible
        boolean canShowStep = viewIsValid || !aStep.shouldHighlightView(activity);

        // A step needs non-blank text. It also needs a visible target view, but only if the step
        // highlights one.
        return !StringUtils.isNullOrWhiteSpace(aStep.getTutorialText(activity, patientContext)) && canShowStep;
    }

    /**
     * Notifies the tutorial controller that a tutorial was exited.
     * @param tutorial The tutorial that was exited.
     * @param exitedComplete True if the tutorial was completed (presented to the last step, and dismissed). If true, didCompleteTutorial will be called.
     */
    public static void exitTutorial(@Nullable final PETutorialUIModel tutorial, boolean exitedComplete) {
        final PETutorialController self = getInstance();
        if (self == null || tutorial == null) { return; }
        // Exits are ignored when nothing is launched. This method does not clear the showing id.
        if (!self.isTutorialLaunched()) { return; }
        if (exitedComplete) {
            self._tutorialHost.didCompleteTutorial(tutorial.getId());
        }
    }

    /**
     * Sets the singleton instance of PETutorialController, or clears it if the host is null.
     */
    public static void init(@Nullable IPETutorialHost tutorialHost) {
        // A null host clears the controller. Otherwise a new instance replaces it, dropping any
        // registered tutorial and showing id.
        if (tutorialHost == null) {
            _instance = null;
            return;
        }

        _instance = new PETutorialController(tutorialHost);
    }
}
