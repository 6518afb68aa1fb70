/*
 * Lists the tasks of one questionnaire type as tappable titles and hands the chosen task back to a
 * host fragment. onAttach finds the host by its fragment tag. onCreate then reads the patient
 * context and type from the arguments, asks the host's task provider for matching tasks, and
 * builds the adapter from their titles. onCreateView attaches that adapter, shows an empty message
 * when no task matched, and applies the organization's theme colors. A tap passes the task at the
 * tapped index to the host and pops the back stack. The host must be set before onCreate runs, and
 * the adapter before onCreateView.
 */
package com.brivitra.patientengagement.todo.questionnaires;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstanceList;
import com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the list of questionnaires for persistent events
 */
public class QuestionnaireListFragment extends Fragment implements QuestionnaireAdapter.ItemClickListener {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PATIENT_CONTEXT = "ARG_PATIENT_CONTEXT";
    private static final String ARG_PERSISTENT_QUESTIONNAIRE_TYPE = "ARG_PERSISTENT_QUESTIONNAIRE_TYPE";

    private PatientContext patientContext;
    /**
     * Kept in the same order as the title list given to the adapter, so an adapter position is
     * also an index into this list.
     */
    private List tasks;
    private QuestionnaireSeries.QuestionnaireType questionnaireType;

    /**
     * Set in onAttach and used in onCreate and onItemClicked.
     */
    private QuestionnaireHost host;

    private QuestionnaireAdapter adapter;

    /**
     * Returns a new instance of QuestionnaireListFragment.
     * @param context The patient context.
     * @param questionnaireType The type of persistent questionnaire to list.
     * @return A new instance.
     */
    public static QuestionnaireListFragment newInstance(PatientContext context, QuestionnaireSeries.QuestionnaireType questionnaireType) {
        // Values go into the arguments bundle rather than fields, because the framework keeps
        // arguments when it recreates the fragment.
        QuestionnaireListFragment fragment = new QuestionnaireListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PATIENT_CONTEXT, context);
        args.putSerializable(ARG_PERSISTENT_QUESTIONNAIRE_TYPE, questionnaireType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_todo_questionnaires_list_fragment, container, false);
        Context context = getContext();

        RecyclerView recyclerView = rootView.findViewById(R.id.wp_todo_questionnaires_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter already exists here because onCreate runs before onCreateView.
        recyclerView.setAdapter(adapter);
        if (null != context) {
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }

        TextView emptyText = rootView.findViewById(R.id.wp_todo_questionnaires_list_empty_text);
        // The empty message is only ever switched to visible here; with one or more tasks it keeps
        // the layout's own visibility.
        if (tasks.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }

        // Theme colors are applied only when the patient context has an organization; otherwise
        // the layout's colors stay.
        if(patientContext.getOrganization() != null) {
            IPETheme theme = patientContext.getOrganization().getTheme();
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            emptyText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity act = getActivity();
        Context context = getContext();
        if (null != act && null != context) {
            act.setTitle(context.getString(R.string.wp_todo_questionnaires_list_activity_title));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentManager fragmentManager = getFragmentManager();
        if (null != fragmentManager) {
            // instanceof is also false when no fragment has this tag, so a missing host throws
            // just as a host of the wrong type does.
            Fragment connectedFragment = fragmentManager.findFragmentByTag("ToDo.tasks.ToDoHostFragment");
            if (connectedFragment instanceof QuestionnaireHost) {
                this.host = (QuestionnaireHost) connectedFragment;
            } else {
                String exceptionString = ToDoComponentHostFragment.class.getName() + " must implement " + QuestionnaireHost.class.getName();
                IllegalArgumentException exception = new IllegalArgumentException(exceptionString);
                throw exception;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            this.patientContext = getArguments().getParcelable(ARG_PATIENT_CONTEXT);
            this.questionnaireType = (QuestionnaireSeries.QuestionnaireType)getArguments().getSerializable(ARG_PERSISTENT_QUESTIONNAIRE_TYPE);
        }

        // Depends on onAttach having set host.
        tasks = host.getTaskProvider().getTasksByType(questionnaireType);

        List<String> taskTitles = new ArrayList<>();
        // The cast assumes the provider returned Task objects. Titles are added in list order,
        // which keeps each index aligned with tasks.
        for (Task task : (List<Task>)tasks) {
            taskTitles.add(task.getTitle());
        }

        // Passes this fragment as the click listener, so taps reach onItemClicked with the row's
        // position.
        adapter = new QuestionnaireAdapter(taskTitles, this);
    }

    @Override
    public void onItemClicked(int position) {
        // Position 2, for example, is the third title and therefore the third task in tasks.
        host.onTaskSelected((Task)tasks.get(position));
        FragmentManager fm = getFragmentManager();
        if (null != fm) {
            // Removes the list from the back stack after the host has the task.
            fm.popBackStack();
        }
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports to the AppDynamics instrumentation callbacks before
        // calling super.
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

    /**
     * Interface which {@link ToDoComponentHostFragment}
     * implements to support hosting the questionnaire list fragment.
     */
    public interface QuestionnaireHost {

        /**
         * Callback for when a task is selected by the user.
         * @param task The selected task.
         */
        void onTaskSelected(Task task);

        /**
         * Provider of task list instances.
         * @return The task list provider.
         */
        TaskInstanceList getTaskProvider();
    }
}
