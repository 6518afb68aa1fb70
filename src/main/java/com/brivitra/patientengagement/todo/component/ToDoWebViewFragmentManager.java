/*
 * Adapts a shared web view fragment for to-do pages. The constructors store the patient context
 * and an optional task position in the fragment args, and onCreateView reads them back and loads
 * the to-do tutorial. Pause and resume unregister and register that tutorial, and resume also
 * reloads the page once after an FDI or education point link was followed.
 * shouldOverrideAllowedPageLoad routes each URL three ways: medical advice URLs become a deep
 * link, non-final URLs open a new web view fragment, and final URLs trigger a done or skip
 * broadcast. For encounter contexts, a finished page also clears a feature badge.
 */
package com.brivitra.patientengagement.todo.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.EscalationProvider;
import com.google.gson.Gson;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ToDoWebViewFragmentManager extends MyChartWebViewFragmentManager  {
    private static final String ARGS_KEY_PATIENT_CONTEXT = "ToDoWebViewFragmentManager.ARGS_KEY_PATIENT_CONTEXT";
    /**
     * Local broadcast actions. Receivers read EXTRA_LINK_TASK_POSITION to learn which task was
     * completed or skipped.
     */
    public static final String ACTION_LINK_TASK_COMPLETED = "com.brivitra.patientengagement.todo.broadcast.ToDoWebViewFragmentManager#ACTION_LINK_TASK_COMPLETED";
    public static final String ACTION_LINK_TASK_SKIPPED = "com.brivitra.patientengagement.todo.broadcast.ToDoWebViewFragmentManager#ACTION_LINK_TASK_SKIPPED";
    public static final String EXTRA_LINK_TASK_POSITION = "ToDoWebViewFragmentManager#EXTRA_LINK_TASK_POSITION";
    private static final String KEY_TASK_POSITION = "ToDoWebViewFragmentManager.KEY_TASK_POSITION";

    private PatientContext patientContext = null;
    private PETutorialUIModel tutorialModel;
    /**
     * Stays 0 when no position was passed, and broadcasts then carry 0.
     */
    private int taskPosition;
    /**
     * Set by onEpicHttpRequest and cleared in onResume after one reload.
     */
    private boolean needsReload = false;

    /**
     * Leaves the args empty, so the patient context stays null, no tutorial is loaded and none is
     * registered on resume.
     */
    public ToDoWebViewFragmentManager() {
    }

    public ToDoWebViewFragmentManager(PatientContext patientContext) {
        getArgs().putParcelable(ARGS_KEY_PATIENT_CONTEXT, patientContext);
    }

    public ToDoWebViewFragmentManager(PatientContext patientContext, int position) {
        getArgs().putParcelable(ARGS_KEY_PATIENT_CONTEXT, patientContext);
        getArgs().putInt(KEY_TASK_POSITION, position);
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        return true;
    }

    @Override
    public void onCreateView(MyChartWebViewFragment fragment) {
        super.onCreateView(fragment);

        if (getArgs().containsKey(KEY_TASK_POSITION)) {
            taskPosition = getArgs().getInt(KEY_TASK_POSITION);
        }
        if(getArgs().containsKey(ARGS_KEY_PATIENT_CONTEXT)) {
            patientContext = getArgs().getParcelable(ARGS_KEY_PATIENT_CONTEXT);
            // The tutorial is loaded only when a patient context is present, and onResume
            // registers it under the same condition.
            tutorialModel = PETutorialController.loadTutorialFromJsonRes(fragment.getContext(),R.raw.todo_tutorial,patientContext);
        }
    }

    @Override
    public void onEpicHttpRequest(MyChartWebViewFragment fragment, IDeepLink request, PEOrganizationInfo organizationToUse) {
        // The URL is lowercased before it is matched against the feature strings.
        final String url = request.getUrl().toLowerCase();

        // FDI and education point links need the web view reloaded when it resumes.
        if (url.contains(DeepLinkFeatureIdentifier.FDI.getFeatureString()) ||
            url.contains(DeepLinkFeatureIdentifier.EDUCATION_POINT.getFeatureString())) {
            needsReload = true;
        }

        super.onEpicHttpRequest(fragment, request, organizationToUse);
    }

    @Override
    public void onPageFinished(MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);
        Context context = fragment.getContext();
        // Reads the patient context from the args instead of the field, so it works even if
        // onCreateView has not set the field.
        PatientContext patientContext = getArgs().getParcelable(ARGS_KEY_PATIENT_CONTEXT);
        if(context != null && patientContext instanceof EncounterContext) {
            EncounterContext context1=(EncounterContext)patientContext;
            IMyChartNowComponentAPI api=ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (api != null) {
                // Only an EncounterContext with the component API available clears this badge.
                api.invalidateFeatureBadge(context, context1, "WB_CARE_COMPANION");
            }
        }
    }

    @Override
    public void onPause(MyChartWebViewFragment fragment) {
        super.onPause(fragment);
        PETutorialController.unregisterTutorial(tutorialModel);
    }

    @Override
    public void onResume(MyChartWebViewFragment fragment) {
        super.onResume(fragment);
        if(patientContext!=null)
            PETutorialController.registerTutorial(tutorialModel,fragment);

        if (needsReload) {
            fragment.reload();
            needsReload = false;
        }
    }

    @Override
    public boolean shouldOverrideAllowedPageLoad(@NonNull final MyChartWebViewFragment fragment, @NonNull final Uri uri, boolean isUriFinal) {
        // A decision by the base class to override takes priority over the routing below.
        if (super.shouldOverrideAllowedPageLoad(fragment, uri, isUriFinal)) return true;

        // If the URL is a medical advice URL, we construct the proper deep link through DeepLinkManager
        if (uri.toString().contains("communication-center/medical-advice")) {
            // May be absent. sendMedicalAdviceLink then sends the link without a provider
            // parameter.
            final String provRecip = uri.getQueryParameter("provRecip");
            // Returns false, letting the page load continue, only when the deep link API is
            // unavailable.
            return sendMedicalAdviceLink(fragment.getContext(), provRecip, fragment.getOrganization());

            // Otherwise, check if the URL is a final URL. If it isn't, we try to open the next loaded
            // web page. However, if it is a final url, we need to retrieve the "result" query parameter
            // and perform the appropriate action for the task (skip it, or mark it as done).
        } else if (!isUriFinal) {
            // Fragment's args could also be null, so handle the null case as well

            // Pass the fragment's allowed hosts, if any, on to the newly opened fragment
            // The allowed hosts stay null when the fragment has none; the URL is always passed.
            DirectUrlArgs args = new DirectUrlArgs(uri.toString(),
                    fragment.getAllowedHosts() == null ? null : new ArrayList<>(fragment.getAllowedHosts()),
                    null, fragment.getArgs() == null ? null : fragment.getArgs().getUserContext());

            String title = (fragment.getArguments() == null) ? null :
                    fragment.getArguments().getString("MyChartWebViewFragment.KEY_TITLE");

            IComponentHost componentHost = findComponentHost(fragment);
            if (componentHost != null) {
                MyChartWebViewFragment newFragment = MyChartWebViewFragment.newInstance(args, null, title, MyChartWebViewFragment.ButtonStyle.CLOSE);
                componentHost.launchComponentFragment(newFragment, NavigationType.NEW_WORKFLOW);
            }

            // Returns true whether or not a component host was found. Without a host, the URL is
            // neither loaded here nor opened elsewhere.
            return true;
        } else {
            // The result parameter is compared case-insensitively with done and skip. Any other
            // non-blank value only reloads the web views.
            final String taskAction = uri.getQueryParameter("result");
            if (!StringUtils.isNullOrWhiteSpace(taskAction)) {
                // Skipped when the fragment is no longer attached to a context.
                Optional.ofNullable(fragment.getContext()).ifPresent(context -> handleTaskAction(taskAction, context));
            }
            // For a final URL, returning false lets this web view go on loading the page.
            return false;
        }
    }

    private void handleTaskAction(@NonNull final String action, @NonNull final Context applicationContext) {
        if (action.equalsIgnoreCase("done")) {
            final Intent intent = new Intent(ACTION_LINK_TASK_COMPLETED);
            intent.putExtra(EXTRA_LINK_TASK_POSITION, taskPosition);
            BroadcastManager.sendLocalBroadcast(applicationContext, intent);
        } else if (action.equalsIgnoreCase("skip")) {
            final Intent intent = new Intent(ACTION_LINK_TASK_SKIPPED);
            intent.putExtra(EXTRA_LINK_TASK_POSITION, taskPosition);
            BroadcastManager.sendLocalBroadcast(applicationContext, intent);
        }
        // Every non-blank result reloads all web views, including results that match neither
        // action.
        WebViewUtil.reloadWebViews(applicationContext);
    }

    @CheckResult
    private boolean sendMedicalAdviceLink(@NonNull final Context applicationContext, @Nullable final String recipient,
                                          @NonNull final PEOrganizationInfo url) {
        // Retrieve DeepLinkManager's API
        final IDeepLinkComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (api == null) return false;

        // Construct deep link parameters if a recipient was provided
        final HashMap<String, String> params = new HashMap<>();
        if (!StringUtils.isNullOrWhiteSpace(recipient)) {
            // The provider is serialized to JSON and then URL-encoded. If encoding fails, the
            // params are cleared so the link is sent without a provider.
            final String clinicianString = new Gson().toJson(new EscalationProvider(recipient, url, true));
            try {
                params.put("provider", URLEncoder.encode(clinicianString, "UTF-8"));
            } catch (Exception exception) {
                // If an exception occurs, there was an error with encoding, so don't send params at all
                params.clear();
            }
        }

        Map<DeepLinkParam, Serializable> componentParams = new HashMap<>();
        // External organizations pass their organization ID as RemoteOrgId, so the deep link
        // targets that organization.
        if(url.isExternal()) {
            componentParams.put(DeepLinkParam.RemoteOrgId,url.getOrganizationID());
        }

        // Execute deep link
        api.execute(applicationContext, api.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.MEDICAL_ADVICE, params).getUrl(), componentParams);
        return true;
    }

    @Nullable
    private IComponentHost findComponentHost(MyChartWebViewFragment fragment) {
        // The parent fragment is preferred over the activity. Null is returned when neither one
        // implements IComponentHost.
        if (fragment.getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) fragment.getParentFragment();
        } else if (fragment.getActivity() instanceof IComponentHost) {
            return (IComponentHost) fragment.getActivity();
        } else {
            return null;
        }
    }

}
