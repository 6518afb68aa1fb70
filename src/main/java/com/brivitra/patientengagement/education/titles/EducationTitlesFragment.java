/*
 * Shows the education titles shared for a patient or an encounter as a list, and opens a book for
 * a tapped title. The factory methods store one context and a screen title in the arguments,
 * onCreate reads them back, and onCreateView builds the views and calls loadTitles. loadTitles
 * gets an activity-scoped TitlesViewModel and asks it for encounter titles when an encounter
 * context exists, otherwise for patient titles. It then observes the result, and each non-null
 * update goes through showTitles, which replaces the loading view with the list or the empty
 * message. A load failure goes to the host activity first and, if the host declines it, to a
 * toast.
 */
package com.brivitra.patientengagement.education.titles;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.book.BookFragment;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.models.EducationTitlesList;

public class EducationTitlesFragment extends Fragment implements TitlesAdapter.TitleClickListener, Observer<EducationTitlesList>, TitlesViewModel.TitlesErrorListener {

    /**
     * Each factory sets only one of the two context keys, so in onCreate the other context reads
     * back as null.
     */
    private static final String KEY_PATIENT_CONTEXT = "EducationTitlesFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = "EducationTitlesFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "EducationTitlesFragment.KEY_ACTIVITY_TITLE";

    private PatientContext patientContext;
    private EncounterContext encounterContext;
    private String activityTitle;

    /**
     * Set in onAttach and cleared in onDetach, it is the only route by which a tapped title opens
     * its book.
     */
    private IComponentHost componentHost;

    private RecyclerView recyclerView;
    private TitlesAdapter adapter;
    private TextView emptyListView;
    private View loadingView;

    /**
     * With this factory the encounter key stays unset, so loading and navigation both use the
     * patient context.
     */
    public static EducationTitlesFragment newInstance(PatientContext patientContext, String activityTitle) {
        EducationTitlesFragment fragment = new EducationTitlesFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * loadTitles and onTitleClicked check the encounter context first, so it decides the data
     * source whenever it is present.
     */
    public static EducationTitlesFragment newInstance(EncounterContext encounterContext, String activityTitle) {
        EducationTitlesFragment fragment = new EducationTitlesFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Attaching to an activity that is not an IComponentHost fails at once with a
        // RuntimeException instead of later, on the first click.
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the IComponentHost so that we can forward clicks to another Component
            componentHost = (IComponentHost) context;
        } catch (ClassCastException e) {
            // The hosting activity does not implement the IComponentHost interface.
            throw new RuntimeException(context.toString()
                    + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields stay null, so loadTitles loads nothing and a tap
        // opens no book.
        if (getArguments() != null) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
    }

    /**
     * Returns null when the shared context provider holds no organization, and the layout then
     * keeps its default background.
     */
    private IPETheme getTheme2(){
        OrganizationContext context = ContextProvider.get().getContext();
        if (context != null && context.getOrganization() != null) {
            return context.getOrganization().getTheme();
        }
        else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_education_titles_fragment, container, false);
        IPETheme theme = getTheme2();
        if(theme != null){
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        recyclerView = view.findViewById(R.id.wp_education_titles_recyclerview);
        // create an Object for Adapter
        adapter = new TitlesAdapter(this, theme);
        // set the adapter object to the Recyclerview
        recyclerView.setAdapter(adapter);
        // The list starts hidden behind the loading view, and showTitles swaps the two once data
        // arrives.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);

        emptyListView = view.findViewById(R.id.wp_education_titles_emptylist_textview);
        loadingView = view.findViewById(R.id.wp_education_titles_loading);
        loadingView.setVisibility(View.VISIBLE);

        // Loading runs after the views are found, because showTitles may run right away if the
        // model already holds titles.
        loadTitles();

        return view;
    }

    @Override
    public void onTitleClicked(@NonNull EducationTitle title) {
        // The encounter context wins when it is present; with neither context, fragment stays null
        // and nothing is launched.
        BookFragment fragment = null;
        if(encounterContext != null) {
            fragment = BookFragment.newInstance(title, encounterContext, activityTitle);
        }
        else if(patientContext != null){
            fragment = BookFragment.newInstance(title, patientContext, activityTitle);
        }

        if(fragment != null) {
            componentHost.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
        }
    }

    @Override
    public void onChanged(@Nullable EducationTitlesList educationTitles) {
        // Null updates are ignored, so the loading view stays up until a real list arrives.
        if(educationTitles != null){
            showTitles(educationTitles);
        }
    }

    private void showTitles(@NonNull EducationTitlesList educationTitles){
        if (adapter != null) {
            boolean isEncounterContext = encounterContext != null;
            // The adapter gets the title list together with a flag saying whether it came from an
            // encounter.
            adapter.setTitles(educationTitles.getTitles(), isEncounterContext);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if(emptyListView != null && recyclerView != null) {
            // A null title list is shown the same way as an empty one: the empty message is shown
            // and the list is hidden.
            if (educationTitles.getTitles() == null || educationTitles.getTitles().size() == 0) {
                emptyListView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            else {
                emptyListView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onTitlesFailed(WebServiceFailedException e) {
        // The host gets the first chance to handle the failure. The generic server-error toast
        // appears only when the host is gone or declines and an activity is still attached.
        if(componentHost != null && componentHost.handleWebServiceTaskFailed(e)){
            return;
        }

        if(getActivity() != null){
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadTitles(){
        if(getActivity() != null) {
            // The model is scoped to the activity, so it outlives this fragment's view. The error
            // listener is pointed at this instance on every load.
            TitlesViewModel model = new ViewModelProvider(getActivity()).get(TitlesViewModel.class);
            model.setErrorListener(this);
            LiveData<EducationTitlesList> titlesLiveData = null;

            if(encounterContext != null) {
                titlesLiveData = model.getEncounterTitles(encounterContext);
            }

            else if (patientContext != null){
                titlesLiveData = model.getPatientTitles(patientContext);
            }

            if (titlesLiveData != null) {
                // A LiveData observer gets values only after the view lifecycle starts, so a value
                // the model already holds is shown immediately here.
                titlesLiveData.observe(getViewLifecycleOwner(), this);
                if (titlesLiveData.getValue() != null) {
                    showTitles(titlesLiveData.getValue());
                }
            }
        }
    }

    private void updateTitle(){
        // The host's component title is preferred. The activity's own title is used only when no
        // host is attached.
        if(componentHost != null){
            componentHost.setComponentTitle(activityTitle);
        }
        else if (getActivity() != null){
            Activity activity = getActivity();
            if (activity != null) {
                activity.setTitle(activityTitle);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference here is why onTitlesFailed and updateTitle check it for
        // null.
        componentHost = null;
    }

    @Override
    public void onPause() {
        // Each lifecycle callback reports to the AppDynamics agent before calling the superclass.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        // The screen title is set again every time this list comes back to the foreground.
        updateTitle();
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
