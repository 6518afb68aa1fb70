/*
 * Loads and shows the problems recorded for one encounter. The encounter context given to
 * newInstance is stored in the fragment arguments and read back in onCreate. onCreateView uses it
 * to theme the root view and the list, and onViewCreated uses it to start a web request keyed by
 * the encounter's identifier and universal identifier. The views and adapter set up in
 * onCreateView are shared state that the request callbacks later use. This requires the normal
 * order of onCreate, then onCreateView, then onViewCreated. On success the list or an empty
 * message is shown; on failure the host may handle the error, and otherwise a toast is shown.
 */
package com.brivitra.patientengagement.problemlist.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.problemlist.R;
import com.brivitra.patientengagement.problemlist.models.EncounterSpecificProblem;
import com.brivitra.patientengagement.problemlist.models.EncounterSpecificProblemArray;
import com.brivitra.patientengagement.problemlist.ProblemListServiceFactory;
import com.brivitra.patientengagement.problemlist.viewadapters.EncounterProblemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fragment which shows the list of problems for a patient that are specific to a given encounter
 */
public class EncounterSpecificProblemListFragment extends Fragment {

    /**
     * Key for saving encounter context to Fragment arguments.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.problemlist.encounterspecific.EncounterSpecificProblemListFragment.KEY_ENCOUNTER_CONTEXT";

    /**
     * Set in onCreate from the arguments. It is null when the arguments lack the key; in that case
     * no theme is applied and loadProblems sends no request.
     */
    private EncounterContext encounterContext;

    /**
     * Assigned in onCreateView; starts hidden and is made visible only by populateAdapter.
     */
    private RecyclerView recyclerView;
    /**
     * Created with an empty list in setUpRecyclerView and refilled by populateAdapter when the
     * request returns.
     */
    private EncounterProblemAdapter adapter;
    /**
     * Shown by showProblemsOrEmptyState when the result holds no problems.
     */
    private View emptyView;
    /**
     * Made visible in onViewCreated before the request starts, and hidden again by both the
     * success and the error callback.
     */
    private View loadingView;

    /**
     * Instantiates a new instance of EncounterSpecificProblemListFragment for the given encounter context
     *
     * @param encounterContext the encounter context for the EncounterSpecificProblemListFragment
     * @return a new instance of EncounterSpecificProblemListFragment
     */
    public static EncounterSpecificProblemListFragment newInstance(EncounterContext encounterContext) {
        EncounterSpecificProblemListFragment fragment = new EncounterSpecificProblemListFragment();
        Bundle args = new Bundle();
        // Arguments are kept with the fragment when the framework recreates it, so the context
        // survives that recreation without further saving.
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    private EncounterContext getEncounterContextFromArguments() {
        // Both conditions are checked, so a fragment created without arguments, or without this
        // key, yields null instead of failing.
        if ((getArguments() != null) && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }

        return null;
    }

    /**
     * Updates problems on the EncounterProblemAdapter.
     *
     * @param problems List of EncounterSpecificProblem to add to the adapter.
     */
    private void populateAdapter(List<EncounterSpecificProblem> problems) {
        // The list is made visible below whether or not an adapter exists.
        if (adapter != null) {
            adapter.updateProblems(getContext(), problems);
            adapter.notifyDataSetChanged();
        }
        // This is the only place the list becomes visible, so it appears only when at least one
        // problem was returned.
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * This is a helper method that builds the problem list recycler view with a new adapter
     * styled with the provided theme.
     *
     * @param theme                    IPETheme for styling the recycler view cells.
     */
    private void setUpRecyclerView(@Nullable IPETheme theme) {
        // This tells the RecyclerView that changes to the adapter's contents do not change the
        // RecyclerView's own size, so it can skip some layout passes.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list, because the problems arrive only after the
        // request started in onViewCreated completes.
        adapter = new EncounterProblemAdapter(getContext(), encounterContext, new ArrayList<EncounterSpecificProblem>(), theme,
                getComponentHost(), this);
        recyclerView.setAdapter(adapter);
        // Without a theme the list keeps its layout background.
        if (theme != null) {
            recyclerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Does nothing when either the context or its encounter is null, so neither listener is
     * called. Otherwise the request carries the encounter identifier and universal identifier, and
     * the result is delivered to the given listeners.
     */
    public void loadProblems(EncounterContext encounterContext, OnWebServiceCompleteListener onWebServiceCompleteListener, OnWebServiceErrorListener onWebServiceErrorListener) {
        if (encounterContext != null && encounterContext.getEncounter() != null){
            ProblemListServiceFactory.getServiceInstance().createWebService(encounterContext)
                    .addParameter("NowEncounterCSN", encounterContext.getEncounter().getIdentifier())
                    .addParameter("NowEncounterUCI", encounterContext.getEncounter().getUniversalIdentifier())
                    .setCompleteListener(onWebServiceCompleteListener)
                    .setErrorListener(onWebServiceErrorListener)
                    .run();
        }
    }

    private void showProblemsOrEmptyState(List<EncounterSpecificProblem> problems) {
        // The callback can arrive after the fragment has detached. getString needs an attached
        // fragment, so this check returns early before any view or string is touched.
        if (getContext() == null) {
            return;
        }

        // Null and an empty list are treated the same: the empty message is shown and the list
        // stays hidden.
        if (problems == null || problems.isEmpty()) {
            TextView emptyListTextView = emptyView.findViewById(R.id.wp_problemlist_emptylist_textview);
            emptyListTextView.setText(getString(R.string.wp_problem_list_no_problems_show_message));
            emptyView.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.GONE);
            populateAdapter(problems);
        }
    }

    //** ----------------------------------------------------------------------------------
    // region *** Lifecycle Methods ***
    //** ----------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here, and both onCreateView and onViewCreated depend on the value.
        encounterContext = getEncounterContextFromArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_problemlist_encounterspecificproblem_fragment, container, false);

        IPETheme theme = null;
        // A theme is taken only when an organization is present; otherwise it stays null and
        // setUpRecyclerView skips the list background.
        if (encounterContext != null && encounterContext.getOrganization() != null) {
            theme = encounterContext.getOrganization().getTheme();
            root.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        recyclerView = root.findViewById(R.id.wp_problemlist_recyclerview);
        // Hidden until problems arrive, so no empty list shows while loading.
        recyclerView.setVisibility(View.GONE);
        setUpRecyclerView(theme);

        emptyView = root.findViewById(R.id.wp_problemlist_emptylist_textview);
        loadingView = root.findViewById(R.id.wp_problemlist_encounterspecific_loading);

        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each of the two callbacks below hides this indicator again as its first step.
        loadingView.setVisibility(View.VISIBLE);
        loadProblems(encounterContext, new OnWebServiceCompleteListener<EncounterSpecificProblemArray>() {
            @Override
            public void onWebServiceComplete(EncounterSpecificProblemArray problemList) {
                loadingView.setVisibility(View.GONE);
                // An absent ProblemList field is passed on as null so that the empty state is
                // shown.
                EncounterSpecificProblem[] problems = problemList.getProblems();
                // For example, an array of three problems becomes a three-item list and is shown
                // by populateAdapter, while a zero-length array becomes an empty list and shows
                // the empty message.
                showProblemsOrEmptyState(problems != null ? Arrays.asList(problems) : null);
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(@NonNull WebServiceFailedException error) {
                loadingView.setVisibility(View.GONE);
                IComponentHost componentHost = null;
                // Only the context is checked for a host here, while getComponentHost prefers the
                // parent fragment.
                if (getContext() instanceof IComponentHost) {
                    componentHost = (IComponentHost) getContext();
                }
                // If the host reports that it handled the failure, the generic toast is skipped.
                if (componentHost != null && componentHost.handleWebServiceTaskFailed(error)) {
                    return;
                }

                showServerErrorToast();
            }
        });
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports to the instrumentation callbacks before it calls the
        // superclass.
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

    // endregion

    //** ----------------------------------------------------------------------------------
    // region *** Helper Methods ***
    //** ----------------------------------------------------------------------------------

    /**
     * Attempts to retrieve an active componentHost from parent and activity context.
     */
    @Nullable
    private IComponentHost getComponentHost() {
        IComponentHost componentHost = null;
        // A parent fragment that acts as host takes precedence over the context. The result is
        // null when neither implements the interface, and this value is handed to the adapter.
        if (getParentFragment() instanceof IComponentHost) {
            componentHost = (IComponentHost) getParentFragment();

        } else if (getContext() instanceof IComponentHost) {
            componentHost = (IComponentHost) getContext();
        }
        return componentHost;
    }

    private void showServerErrorToast() {
        // A toast is skipped when the fragment is no longer attached, so late error callbacks do
        // nothing visible.
        if (getContext() != null) {
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    // endregion
}
