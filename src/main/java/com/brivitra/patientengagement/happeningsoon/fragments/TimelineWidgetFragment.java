package com.brivitra.patientengagement.happeningsoon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.HappeningSoonComponent;
import com.brivitra.patientengagement.happeningsoon.models.HappeningSoonDetails;

import java.util.ArrayList;

/**
 * Displays the Happening Soon timeline widget.
 */
public class TimelineWidgetFragment extends Fragment {

    /**
     * Bundle keys for the fragment arguments; both values must be Parcelable so they can be stored
     * in the arguments.
     */
    private final static String ENCOUNTER_CONTEXT_KEY = ".happeningSoon.TimelineWidgetFragment#EncounterContext";
    private final static String DELEGATE_KEY = ".happeningSoon.TimelineWidgetFragment#Delegate";

    private View loadingView;
    private RecyclerView recyclerView;
    private MyChartTextView errorLabel;
    private ViewGroup container;

    private TimelineAdapter adapter;
    private HappeningSoonComponent delegate;

    /**
     * TimelineWidgetFragment constructor.
     * @param EncounterContext The current encounter the widget is being viewed in.
     * @param delegate An instance of a delegate implementing HappeningSoonComponent. If this timeline is for inpatients, attach an InpatientSchedule object.
     * @return TimelineWidgetFragment The timeline widget fragment.
     */
    public static TimelineWidgetFragment newInstance(EncounterContext EncounterContext, HappeningSoonComponent delegate) {
        TimelineWidgetFragment fragment = new TimelineWidgetFragment();
        Bundle args = new Bundle();
        args.putParcelable(ENCOUNTER_CONTEXT_KEY, EncounterContext);
        args.putParcelable(DELEGATE_KEY, delegate);
        fragment.setArguments(args);
        return fragment;
    }

    public EncounterContext getEncounterContext() {
        if (getArguments() != null && getArguments().containsKey(ENCOUNTER_CONTEXT_KEY)) {
            return getArguments().getParcelable(ENCOUNTER_CONTEXT_KEY);
        } else {
            return null;
        }
    }

    /**
     * The parent fragment is preferred as host, then the hosting context; if neither is a host,
     * null is returned.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }

    // Hides the loading spinner
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    // Hides the recycler view
    private void hideRecyclerView() {
        recyclerView.setVisibility(View.GONE);
    }

    // Unhides the loading spinner
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    // Hides the error label
    private void hideError() {
        errorLabel.setVisibility(View.GONE);
    }

    // Shows the recycler view
    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    // Displays given error to the user.
    private void showError(String error) {
        errorLabel.setVisibility(View.VISIBLE);
        errorLabel.setText(error);
    }

    // Handles successful schedule load. Hides the spinner, shows the main view and loads the data.
    // If there are no events, displays the empty schedule message.
    private void handleLoadSuccess() {
        hideLoading();
        showRecyclerView();
        // An empty or missing group list shows the empty-schedule message inside the visible
        // recycler area instead of any rows.
        if (delegate.getEvents() != null && delegate.getEvents().size() > 0) {
            hideError();
            // Heights must be measured before the data-changed notice so rebinding uses the new
            // maximum.
            adapter.measureMaxHeight(container);
            notifyAdapterChanged();
            scrollToCurrentPosition();
        } else if (getContext() != null) {
            // getString needs an attached fragment, so the message is skipped after detach.
            showError(getString(R.string.wp_happening_soon_empty_schedule));
        }
    }

    private void notifyAdapterChanged() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    // Scrolls the RecyclerView to the first event after the leading groups that are
    // flagged as eligible.
    private void scrollToCurrentPosition() {
        if (delegate != null && delegate.getEvents() != null) {
            ArrayList<HappeningSoonDetails> events = delegate.getEvents();
            if (events.size() > 0) {
                int position = 0;
                // Adds up the sizes of the leading eligible groups and stops at the first
                // ineligible or null group; with eligible groups of 2 and 3 events, scrolling goes
                // to position 5.
                for (int i = 0; i < events.size(); i++) {
                    if (events.get(i) != null && events.get(i).getEligible()) {
                        position = position + events.get(i).getEvents().size();
                    } else {
                        break;
                    }
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (getContext() != null && getContext().getResources() != null) {
                    // The target row is placed 60 dp in from the start of the horizontal list.
                    int offset = (int) UiUtil.convertDPtoPX(getContext(), 60.0F);
                    layoutManager.scrollToPositionWithOffset(position, offset);
                }
            }
        }
    }

    // Handles failure for schedule load. If there is a component host, the error is sent to it.
    // If the host does not handle it, displays the default error.
    private void handleLoadFailure() {
        hideLoading();
        // The default error is shown when there is no host or the host declines to handle the
        // failure.
        if(getComponentHost() == null || !getComponentHost().handleWebServiceTaskFailed(null)) {
            if (getContext() != null) {
                showError(getContext().getString(R.string.wp_generic_servererror));
            }
        }
    }

    /**
     * Asks the delegate to load the schedule, with callbacks for success and failure.
     */
    private void requestSchedule() {
        // Both callbacks call the view helpers, so they assume the views set up in onViewCreated
        // still exist.
        delegate.runWithCallbacks(new Runnable() {
            @Override
            public void run() {
                handleLoadSuccess();
            }
        }, new Runnable() {
            @Override
            public void run() {
                handleLoadFailure();
            }
        }, getContext());
    }

    /**
     * Returns the view that this fragment displays
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return The complete view for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.timeline_widget_fragment, container, false);

        // Kept as the parent for the throwaway rows that the adapter inflates during measuring.
        this.container = container;

        Bundle args = getArguments();
        if (args == null) {
            // Arguments are required, but a bundle without the delegate key still gets through
            // here with a null delegate.
            throw new IllegalStateException("No delegate for the Timeline Widget");
        } else {
            this.delegate = args.getParcelable(DELEGATE_KEY);
        }

        // The adapter holds this delegate instance, so any groups loaded into it later are seen by
        // the adapter.
        this.adapter = new TimelineAdapter(delegate, getComponentHost(), getContext(), getEncounterContext());

        return rootView;
    }

    /**
     * Sets up the views and starts loading the schedule.
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.timeline_loading);
        errorLabel = view.findViewById(R.id.timeline_error_label);
        recyclerView = view.findViewById(R.id.timeline_recycler_view);
        recyclerView.setAdapter(adapter);
        // Horizontal layout; scrollToCurrentPosition casts the layout manager to
        // LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        showLoading();
        hideRecyclerView();
        // Loading starts on every view creation, and the recycler stays hidden until the load
        // succeeds.
        requestSchedule();
    }
}
