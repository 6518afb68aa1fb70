/*
 * Drives an education web view: it opens follow-up screens, sends status broadcasts and triggers
 * deep links based on the URLs the page loads. The constructors store their inputs in the argument
 * bundle, and onCreateView copies them into fields, so those fields stay unset until that callback
 * has run. shouldOverrideAllowedPageLoad is the main path: it reads query parameters such as
 * result, task and moworkflow, then broadcasts a point status, launches a question or medical
 * advice deep link, shows an alert, or closes the workflow. onPause and onResume pause page media
 * and unregister or register the tutorial.
 */
package com.brivitra.patientengagement.education.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.education.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Manages the launching of web view fragments for Education workflows.
 */
public class EducationWebViewFragmentManager extends MyChartWebViewFragmentManager {

    /**
     * Bundle keys under which the constructors save their values and from which onCreateView
     * restores them.
     */
    private static final String KEY_SHOULD_LAUNCH_MED_ADVICE = "EducationWebViewFragmentManager.KEY_SHOULD_LAUNCH_MED_ADVICE";
    private static final String KEY_EDUCATION_NAME = "EducationWebViewFragmentManager.KEY_EDUCATION_NAME";
    private static final String KEY_PATIENT_CONTEXT = "EducationWebViewFragmentManager.KEY_PATIENT_CONTEXT";

    /**
     * Stays false unless the five-argument constructor stored a value, because onCreateView only
     * overwrites it when its key is present.
     */
    public boolean shouldLaunchMedAdvice;
    private String educationName;
    /**
     * Set as a side effect of getComponentHost, so it only reflects the current host after that
     * method has run for the fragment.
     */
    private boolean parentHosted;

    /**
     * Null until onCreateView finds a non-null patient context in the arguments; the deep link
     * launch methods dereference it directly.
     */
    private PatientContext patientContext;
    /**
     * Loaded only together with patientContext, which is why onResume registers the tutorial only
     * when patientContext is non-null.
     */
    private PETutorialUIModel tutorialModel;

    // Metadata passed through to the broadcast of action ACTION_EDUCATION_POINT_STATUS_UPDATE.
    private String taskId;
    /**
     * Like taskId, copied from the arguments in onCreateView and sent as a broadcast extra, so it
     * is null when no value was supplied.
     */
    private String taskInstant;
    private static final String KEY_TASK_ID = "EducationWebViewFragmentManager.KEY_TASK_ID";
    private static final String KEY_TASK_INSTANT = "EducationWebViewFragmentManager.KEY_TASK_INSTANT";

    /**
     * Stores nothing in the arguments, so onCreateView leaves every field at its default and no
     * tutorial is loaded.
     */
    public EducationWebViewFragmentManager() {}

    /**
     * Prefers a parent fragment that is a component host over the hosting activity and records
     * which one was chosen in parentHosted; returns null when neither qualifies.
     */
    private IComponentHost getComponentHost(MyChartWebViewFragment fragment) {
        if (fragment.getParentFragment() instanceof IComponentHost) {
            parentHosted = true;
            return (IComponentHost) fragment.getParentFragment();
        }
        else if (fragment.getActivity() instanceof IComponentHost) {
            parentHosted = false;
            return (IComponentHost) fragment.getActivity();
        }
        return null;
    }

    /**
     * Constructs an instance with the provided PatientContext. Use if instantiating in an Activity.
     * Default value for shouldLaunchMedAdvice is false
     *
     * @param patientContext - The patientContext under which this manager is constructed
     */
    public EducationWebViewFragmentManager(PatientContext patientContext) {
        // Only the patient context is stored, so shouldLaunchMedAdvice keeps its default of false.
        getArgs().putParcelable(KEY_PATIENT_CONTEXT, patientContext);
    }

    /**
     * Constructs an instance. Use if instantiating in an Activity.
     *
     * @param shouldLaunchMedAdvice true if the medical advice deep link should be launched when
     *                              the user finishes the question workflow.
     * @param educationName The name of the educations item (e.g. "Appendicitis") which is passed to the
     *                      medical advice deep link subject if shouldLaunchMedAdvice is true.
     * @param patientContext - The patientContext under which this manager is constructed
     */
    public EducationWebViewFragmentManager(boolean shouldLaunchMedAdvice,
                                           String educationName,
                                           PatientContext patientContext,
                                           String ledId,
                                           String instantDefnId) {
        getArgs().putBoolean(KEY_SHOULD_LAUNCH_MED_ADVICE, shouldLaunchMedAdvice);
        getArgs().putString(KEY_EDUCATION_NAME, educationName);
        getArgs().putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        getArgs().putString(KEY_TASK_ID, ledId);
        getArgs().putString(KEY_TASK_INSTANT, instantDefnId);
    }

    /**
     * Builds an EDUCATION_QUESTION deep link that carries the given ltkID, marks it with
     * fromActivity "4", and tags it with the patient's identifier. Returns true only when the link
     * was actually handed to the base class; otherwise the caller shows an alert.
     */
    private boolean launchQuestionDeepLink(MyChartWebViewFragment fragment, String ltkID) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        IPEPerson person = patientContext.getPatient();
        if (deepLinkComponentAPI != null && person != null) {
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("fromActivity", "4");
            urlParams.put("ltkID", ltkID);
            Map<DeepLinkParam, Serializable> deepLinkParams = new HashMap<>();
            deepLinkParams.put(DeepLinkParam.WprId, person.getIdentifier());
            IDeepLink deepLink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.EDUCATION_QUESTION, urlParams);
            deepLink.setParams(deepLinkParams);
            // The deep link is only launched if access to its URL is allowed for the patient.
            if (deepLinkComponentAPI.accessResultFor(deepLink.getUrl(), person) == ComponentAccessResult.ACCESS_ALLOWED) {
                super.onEpicHttpRequest(fragment, deepLink, fragment.getOrganization());
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a local broadcast describing the education point's new status. Callers pass 1 for
     * "read", 2 for "understand" and 4 for "questions".
     */
    private void sendStatusBroadcast(MyChartWebViewFragment fragment, int pointStatus) {
        Context context = fragment.getContext();
        // Without a context the broadcast cannot be sent, so nothing happens.
        if (context == null) {
            return;
        }
        // Stays null when the fragment has no args, no parameter list, or no parameter named
        // iedID.
        String customIdEntityValue = null;
        MyChartWebArgs args = fragment.getArgs();
        if (args != null) {
            // For example, parameters [a=1, iedID=77] give "77". A null list becomes an empty
            // Optional instead of throwing.
            customIdEntityValue = Optional.ofNullable(args.getParameters())
                    .map(Collection::stream)
                    .flatMap(EducationWebViewFragmentManager::findIedIdParameter)
                    .map(Parameter::getValue)
                    .orElse(null);
        }

        Intent statusBroadcastIntent = new Intent("com.brivitra.patientengagement.education.broadcast.IEducationComponentAPI#ACTION_EDUCATION_POINT_STATUS_UPDATE");
        statusBroadcastIntent.putExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_STATUS", pointStatus);
        statusBroadcastIntent.putExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_TASK_ID", taskId);
        statusBroadcastIntent.putExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_TASK_INSTANT", taskInstant);
        statusBroadcastIntent.putExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_IED_ID", customIdEntityValue);

        BroadcastManager.sendLocalBroadcast(context, statusBroadcastIntent);
    }

    private static boolean isIedIdParameter(Parameter parameter) {
        // The comparison is exact and case-sensitive, so a parameter named "IEDID" is not matched.
        return "iedID".equals(parameter.getName());
    }

    /**
     * Returns the first matching parameter in stream order and ignores any later duplicates.
     */
    private static Optional<Parameter> findIedIdParameter(Stream<Parameter> parameterStream) {
        return parameterStream
                .filter(EducationWebViewFragmentManager::isIedIdParameter)
                .findFirst();
    }

    /**
     * Same pattern as launchQuestionDeepLink, except that the link targets MEDICAL_ADVICE and
     * passes a localized subject built from educationName instead of an ltkID.
     */
    private boolean launchMedicalAdviceDeepLink(MyChartWebViewFragment fragment) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        IPEPerson person = patientContext.getPatient();
        if (deepLinkComponentAPI != null && person != null) {
            // educationName is null if no name was supplied, and it is passed into the format
            // string as it stands.
            String medicalAdviceSubject = fragment.getString(R.string.wp_todo_education_question_subject, educationName);
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("subject", medicalAdviceSubject);
            urlParams.put("fromActivity", "4");
            Map<DeepLinkParam, Serializable> deepLinkParams = new HashMap<>();
            deepLinkParams.put(DeepLinkParam.WprId, person.getIdentifier());
            IDeepLink deepLink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.MEDICAL_ADVICE, urlParams);
            deepLink.setParams(deepLinkParams);
            // The deep link is only launched if access to its URL is allowed for the patient.
            if (deepLinkComponentAPI.accessResultFor(deepLink.getUrl(), person) == ComponentAccessResult.ACCESS_ALLOWED) {
                super.onEpicHttpRequest(fragment, deepLink, fragment.getOrganization());
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreateView(MyChartWebViewFragment fragment) {
        // The base class runs first, and then each stored value is restored into its field. A key
        // holding null leaves the field unchanged.
        super.onCreateView(fragment);
        if (getArgs().containsKey(KEY_SHOULD_LAUNCH_MED_ADVICE)) {
            shouldLaunchMedAdvice = getArgs().getBoolean(KEY_SHOULD_LAUNCH_MED_ADVICE);
        }
        if (getArgs().containsKey(KEY_EDUCATION_NAME)) {
            if (getArgs().getString(KEY_EDUCATION_NAME) != null) {
                educationName = getArgs().getString(KEY_EDUCATION_NAME);
            }
        }
        if (getArgs().containsKey(KEY_PATIENT_CONTEXT)) {
            if (getArgs().getParcelable(KEY_PATIENT_CONTEXT) != null) {
                patientContext = getArgs().getParcelable(KEY_PATIENT_CONTEXT);
                // The tutorial is loaded only when a patient context exists, since the tutorial
                // loader takes that context.
                tutorialModel = PETutorialController.loadTutorialFromJsonRes(fragment.getContext(), R.raw.education_tutorial, patientContext);
            }
        }

        if (getArgs().containsKey(KEY_TASK_ID)) {
            if (getArgs().getString(KEY_TASK_ID) != null) {
                taskId = getArgs().getString(KEY_TASK_ID);
            }
        }
        if (getArgs().containsKey(KEY_TASK_INSTANT)) {
            if (getArgs().getString(KEY_TASK_INSTANT) != null) {
                taskInstant = getArgs().getString(KEY_TASK_INSTANT);
            }
        }
    }

    /**
     * After each page load, alerts for the patient are invalidated, and for encounter contexts the
     * WB_EDUCATION feature badge is invalidated too.
     */
    @Override
    public void onPageFinished(MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);

        Context context = fragment.getContext();
        // Read again from the arguments, so this local value shadows the field and does not depend
        // on onCreateView having set it.
        PatientContext patientContext = getArgs().getParcelable(KEY_PATIENT_CONTEXT);
        if (context != null) {
            IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (myChartRefComponentAPI != null) {
                myChartRefComponentAPI.invalidateAlertsForPatient(context);
            }

            if (patientContext instanceof EncounterContext) {
                EncounterContext encounterContext = (EncounterContext) patientContext;
                IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                if (myChartNowComponentAPI != null) {
                    myChartNowComponentAPI.invalidateFeatureBadge(context, encounterContext, "WB_EDUCATION");
                }
            }
        }
    }

    @Override
    public void onPause(MyChartWebViewFragment fragment) {
        super.onPause(fragment);
        // Asks the page to pause any playing media so it stops while the fragment is not visible.
        fragment.runJavascript("$$WP.Education.Utilities.PauseMedia()", null);
        PETutorialController.unregisterTutorial(tutorialModel);
    }

    @Override
    public void onResume(MyChartWebViewFragment fragment) {
        super.onResume(fragment);
        // Pairs with loadTutorialFromJsonRes in onCreateView, which only creates tutorialModel
        // when patientContext is set.
        if(patientContext != null)
            PETutorialController.registerTutorial(tutorialModel, fragment);
    }

    @Override
    public boolean shouldOverrideAllowedPageLoad(MyChartWebViewFragment fragment, Uri url, boolean isGet) {
        // Called first so that parentHosted is up to date before the non-GET branch reads it.
        IComponentHost hostingComponent = getComponentHost(fragment);
        // A non-GET load is not handled in place. It opens a new web view fragment for the same
        // URL as a new workflow and always returns true, even when no host exists to show that
        // fragment.
        if (!isGet) {
            MyChartWebViewFragment newFragment;
            DirectUrlArgs args = null;
            // When the fragment has no allowed hosts, args stays null and the new fragment is
            // created without direct URL args.
            if(fragment.getAllowedHosts() != null) {
                ArrayList<String> allowedHosts = new ArrayList<>(fragment.getAllowedHosts());
                UserContext userContext = fragment.getArgs() == null ? null : fragment.getArgs().getUserContext();
                args = new DirectUrlArgs(url.toString(), allowedHosts, null, userContext);
            }
            String title = fragment.getArguments() != null ?
                    fragment.getArguments().getString("MyChartWebViewFragment.KEY_TITLE") : null;
            // Inside a parent component the new screen gets no button; when hosted by an activity
            // it gets a close button.
            if (parentHosted) {
                newFragment = MyChartWebViewFragment.newInstance(args, null, title,
                        MyChartWebViewFragment.ButtonStyle.NONE);
            }
            else {
                newFragment = MyChartWebViewFragment.newInstance(args, null, title,
                        MyChartWebViewFragment.ButtonStyle.CLOSE);
            }
            if (hostingComponent != null) {
                hostingComponent.launchComponentFragment(newFragment, NavigationType.NEW_WORKFLOW);
            }
            return true;
        }

        // For a GET load, the result value is matched case-insensitively. For example,
        // "?result=Read" sends status 1 and then falls through to the moworkflow check.
        String resultString = url.getQueryParameter("result");
        if (!StringUtils.isNullOrWhiteSpace(resultString)) {
            if (resultString.equalsIgnoreCase("questions")) {
                sendStatusBroadcast(fragment, 4);
                boolean success = false;
                // A non-empty task parameter asks a question about that specific task; otherwise a
                // general medical advice request for the education name is opened.
                if (shouldLaunchMedAdvice) {
                    String ltkToLaunchQuestionsForValue = url.getQueryParameter("task");
                    if (!StringUtils.isNullOrEmpty(ltkToLaunchQuestionsForValue)) {
                        success = launchQuestionDeepLink(fragment, ltkToLaunchQuestionsForValue);
                    } else {
                        success = launchMedicalAdviceDeepLink(fragment);
                    }
                }
                // The alert appears only when a launch was attempted and failed. When
                // shouldLaunchMedAdvice is false, the status broadcast is the only effect.
                if (shouldLaunchMedAdvice && !success && fragment.getContext() != null) {
                    // Unable to launch the medical advice deep link so show an alert dialog notifying the user.
                    if (hostingComponent != null) {
                        AlertUtil.AlertDialogFragment alertDialog = AlertUtil.makeAlertFragment(fragment.getContext(),
                                patientContext,
                                fragment.getString(R.string.wp_education_web_questions_title),
                                fragment.getString(R.string.wp_education_web_questions_message),
                                true);
                        alertDialog.addOKButton(fragment.getContext(), null);
                        hostingComponent.launchComponentFragment(alertDialog, NavigationType.ALERT);
                    }
                }
            } else if (resultString.equalsIgnoreCase("understand")) {
                sendStatusBroadcast(fragment, 2);
            } else if (resultString.equalsIgnoreCase("read")) {
                sendStatusBroadcast(fragment, 1);
            }
        }
        // A single URL can carry both result and moworkflow. In that case the status is broadcast
        // first and then the workflow closes.
        String workflowString = url.getQueryParameter("moworkflow");
        if(!StringUtils.isNullOrWhiteSpace(workflowString) && (workflowString.equalsIgnoreCase("complete") || workflowString.equalsIgnoreCase("completeandclose"))){
            // Web views are reloaded before the workflow closes; this step is skipped when there
            // is no context, but the close still happens.
            Optional.ofNullable(fragment.getContext()).ifPresent(WebViewUtil::reloadWebViews);
            onWorkflowCompleteAndClose(fragment);
            return true;
        }
        // Returning false lets the base class go on with the normal load.
        return false;
    }
}
