package com.brivitra.patientengagement.todo.changes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ChangeEvent;
import com.brivitra.patientengagement.todo.models.EscalationProvider;
import com.brivitra.patientengagement.todo.models.MessageSentChange;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TasksChangeEvent;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A fragment representing a single To-Do Change detail screen.
 * This fragment will display detailed information for a To-Do change.
 */
public class ToDoChangeDetailFragment extends Fragment {
    private static final String TODO_TO_DOCHANGE = "ToDoChangeDetailFragment.toDoChange";
    private static final String TODO_VIEWEDBYUSER = "ToDoChangeDetailFragment.viewedByUser";

    /**
     * Constructs a ToDoChangeDetailFragment to display the passed ToDoChange.
     *
     * @param toDoChange The ToDoChange to display
     * @return A ToDoChangeDetailFragment with the passed ToDoChange
     */
    public static ToDoChangeDetailFragment newInstance(PatientContext patientContext, ToDoChange toDoChange, boolean viewedByUser) {
        // Values go into the argument Bundle rather than fields, so the fragment reads them the
        // same way after Android recreates it.
        ToDoChangeDetailFragment fragment = new ToDoChangeDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(TODO_TO_DOCHANGE, toDoChange);
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putBoolean(TODO_VIEWEDBYUSER, viewedByUser);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or the key is absent, so every caller checks the
     * result before use.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    /**
     * Gathers the message events in the order getActions gives, then inflates one section per
     * event into the message container.
     */
    private void addMessageSentViews(View rootView, ToDoChange toDoChange) {
        List<MessageSentChange> messageChanges = new ArrayList<>();
        for (ChangeEvent event : toDoChange.getActions()) {
            if (event instanceof MessageSentChange) {
                messageChanges.add((MessageSentChange) event);
            }
        }

        ViewGroup messageContainer = (LinearLayout) rootView.findViewById(R.id.wp_todo_change_detail_message_sent_container);
        for (final MessageSentChange messageSentChange : messageChanges) {
            // Inflated without a parent; the section is attached to the container explicitly at
            // the end of each pass.
            LinearLayout messageChild = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_todo_changes_details_message_action, null);
            TextView messageToRecipientClinic = messageChild.findViewById(R.id.wp_todo_change_detail_message_sent);

            // The single-recipient branch shows the provider card and maybe a message button; the
            // other branch hides the recipient part and shows clinic text.
            if (messageSentChange.isSingleRecipientAvailable()) {// If Message is sent to the Recipient
                String recipientDescription = messageSentChange.getProvider().getRoleDescription(getContext()).toString();
                // A blank role description is swapped for a default message so the sentence always
                // names someone.
                recipientDescription = StringUtils.isNullOrWhiteSpace(recipientDescription) ? getContext().getResources().getString(R.string.wp_todo_change_message_sent_recipient_default_message) : recipientDescription;
                messageToRecipientClinic.setText(getResources().getString(R.string.wp_todo_changes_details_message_sent_recipient, recipientDescription));

                final EscalationProvider escalationProvider = messageSentChange.getProvider();
                // The provider card comes from the MyChartRef component API, built from the
                // escalation provider's fields and placed into the section's frame.
                View providerView = ComponentAPIProvider.getComponentAPIProvider()
                        .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class)
                        .getProviderDetailedView(getContext(), escalationProvider.getId(), escalationProvider.getName(),
                                escalationProvider.getPhotoUrl(), escalationProvider.getDescription(),
                                escalationProvider.getOocEndDate(), escalationProvider.canMessage(),
                                false, escalationProvider.hasPhotoOnBlob(), escalationProvider.isPcp(),
                                escalationProvider.getPcpType(), escalationProvider.hasPrimaryOrgFlagged(),
                                escalationProvider.getRoleDescription(getContext()).toString(), escalationProvider.getSpecialtyName().toString());

                FrameLayout providerViewFrame = messageChild.findViewById(R.id.wp_todo_change_detail_message_sent_recipient_frame);
                providerViewFrame.addView(providerView);
                TextView sendMessage = messageChild.findViewById(R.id.wp_todo_message_button);
                // The button shows only when the provider can be messaged and has no primary
                // organization flag; otherwise it is removed from the layout.
                if (escalationProvider.canMessage() && !escalationProvider.hasPrimaryOrgFlagged()) {
                    sendMessage.setVisibility(View.VISIBLE);
                    InstrumentationCallbacks.setOnClickListenerCalled(sendMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On tap the provider is turned into JSON with Gson and sent as the
                            // "provider" deep link parameter.
                            Gson gson = new Gson();
                            String serializedProvider = gson.toJson(escalationProvider);
                            HashMap<String, String> params = new HashMap<>();

                            try {
                                // URL encoding keeps quotes, braces and other special characters
                                // in the JSON from breaking the link.
                                params.put("provider", URLEncoder.encode(serializedProvider, "UTF-8")); // encode this to allow for special characters
                            } catch (UnsupportedEncodingException e) {

                            }

                            // If the deep link component is not present, the tap does nothing.
                            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
                            if (deepLinkComponentAPI != null) {
                                Map<DeepLinkParam, Serializable> deepLinkParamMap = new HashMap<>();
                                // The patient identifier is passed only when both the patient
                                // context and its patient are known.
                                if (getPatientContext() != null && getPatientContext().getPatient() != null) {
                                    deepLinkParamMap.put(DeepLinkParam.WprId, getPatientContext().getPatient().getIdentifier());
                                }
                                Set<DeepLinkOption> deeplinkOptions = new HashSet<>();
                                // SwitchPersonContext is requested together with the link.
                                deeplinkOptions.add(DeepLinkOption.SwitchPersonContext);
                                // Builds a MEDICAL_ADVICE link from the parameters and runs it
                                // against the host activity.
                                deepLinkComponentAPI.execute(getActivity(), deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.MEDICAL_ADVICE, params).getUrl(), deepLinkParamMap, deeplinkOptions);
                            }
                        }
                    });
                } else {
                    sendMessage.setVisibility(View.GONE);
                }
            } else { // If Message was sent to the Clinic
                // Clinic messages hide the recipient section, so no provider card or button is
                // shown.
                messageChild.findViewById(R.id.wp_todo_change_detail_message_sent_recipient).setVisibility(View.GONE);
                messageToRecipientClinic.setText(getResources().getString(R.string.wp_todo_changes_details_message_sent_clinic));
            }
            messageContainer.addView(messageChild);
        }
    }

    /**
     * Puts the tasks of every task event into one list and skips null lists; events holding [A, B]
     * and null give [A, B].
     */
    private void addTaskViews(View rootView, ToDoChange toDoChange) {
        List<Task> tasks = new ArrayList<>();
        for (ChangeEvent event : toDoChange.getActions()) {
            if (event instanceof TasksChangeEvent) {
                if (((TasksChangeEvent) event).getTasks() != null) {
                    tasks.addAll(((TasksChangeEvent) event).getTasks());
                }
            }
        }

        LinearLayout taskContainer = rootView.findViewById(R.id.wp_todo_change_detail_task_container);

        // With no tasks, both the tasks heading and its container are hidden and nothing is added.
        if (tasks.size() == 0) {
            rootView.findViewById(R.id.wp_todo_change_detail_tasks).setVisibility(View.GONE);
            taskContainer.setVisibility(View.GONE);
            return;
        }

        // Each task gets its own TaskChangeView, bound and appended in list order.
        for (Task task : tasks) {
            TaskChangeView taskView = new TaskChangeView(taskContainer.getContext());
            taskView.bind(task);
            taskContainer.addView(taskView.getView());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.wp_todo_changes_detail_fragment, container, false);

        ToDoChange toDoChange = null;
        if (getArguments() != null) {
            toDoChange = getArguments().getParcelable(TODO_TO_DOCHANGE);
            getArguments().getBoolean(TODO_VIEWEDBYUSER);
        }

        // Without a change in the arguments no view is created for the fragment.
        if (toDoChange == null) {
            return null;
        }

        // The two section headings take the organization tint only when a theme is available.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            ((TextView) rootView.findViewById(R.id.wp_todo_change_why_change)).setTextColor(tintColor);
            ((TextView) rootView.findViewById(R.id.wp_todo_change_next_steps)).setTextColor(tintColor);
        }

        ((TextView) rootView.findViewById(R.id.wp_todo_change_detail_why_the_change_details)).setText(toDoChange.getReasonText());
        // Message sections are built before task rows, and each method fills its own container in
        // rootView.
        addMessageSentViews(rootView, toDoChange);
        addTaskViews(rootView, toDoChange);

        return rootView;
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports to the instrumentation helper first, then runs the
        // framework's own handling.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
