/*
 * Shows the details of one inpatient user event. onViewCreated reads the encounter context and
 * event from the arguments and binds the event to a header view straight away, so the header is
 * visible while loading. It then fetches the details through InpatientEventServices. A successful
 * reply is kept in the details field and shows its comments in the body text, or hides the body
 * when the comments are blank. Failures go to the host first, and otherwise a generic server-error
 * label is shown. The hosting context must be an IComponentHost, which also sets the screen title
 * on attach and on every resume.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.InpatientEventServices;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientUserEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientUserEventDetails;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsHeaderView;

public class UserEventDetailsFragment extends Fragment {
    
    /**
     * Keys written by newInstance and read back in onViewCreated; the two must stay identical.
     */
    private static final String ENCOUNTER_CONTEXT_KEY = ".happeningSoon.UserEventDetailsFragment#EncounterContext";
    private static final String EVENT_KEY = ".happeningSoon.UserEventDetailsFragment#Event";
    
    private IComponentHost componentHost;
    private EncounterContext encounterContext;
    private InpatientEvent event;
    private EventDetailsHeaderView headerView;
    
    private View loadingIndicator;
    private MyChartTextView errorLabel;
    /**
     * Set only from a successful reply and read by updateBody; null until the first load succeeds.
     */
    private InpatientUserEventDetails details;
    private MyChartTextView bodyText;
    
    public UserEventDetailsFragment() {
    }
    
    public static Fragment newInstance(EncounterContext encounterContext, InpatientEvent event) {
        Fragment f = new UserEventDetailsFragment();
        
        Bundle args = new Bundle();
        args.putParcelable(ENCOUNTER_CONTEXT_KEY, encounterContext);
        args.putParcelable(EVENT_KEY, event);
        f.setArguments(args);
        return f;
    }
    
    /**
     * Comments that are null, empty or only whitespace, for example "  ", hide the body. Any other
     * text is shown on a white background. This relies on details being set, which showContent
     * ensures by running only after a reply has been stored.
     */
    private void updateBody() {
        if (StringUtils.isNullOrWhiteSpace(details.getComments())) {
            bodyText.setVisibility(View.GONE);
        } else {
            bodyText.setText(details.getComments());
            bodyText.setBackgroundColor(getResources().getColor(R.color.wp_White));
            bodyText.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideErrorLabel() {
        errorLabel.setVisibility(View.GONE);
    }
    
    private void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }
    
    /**
     * The loading indicator is shown first; the request is sent only when the encounter context
     * has an encounter and an event is present.
     */
    private void loadDetails() {
        showLoadingIndicator();
        if (encounterContext.getEncounter() != null && event != null) {
            String csn = encounterContext.getEncounter()
                                         .getIdentifier();
            String hspAcctID = encounterContext.getEncounter()
                                               .getUniversalIdentifier();
            InpatientEventServices.getInstance()
                                  .getUserEventDetails(encounterContext, csn, hspAcctID, event.getID())
                                  .setCompleteListener(new OnWebServiceCompleteListener<GetInpatientUserEventDetailsResponse>() {
                                      @Override
                                      public void onWebServiceComplete(GetInpatientUserEventDetailsResponse response) {
                                          // A null reply, or one without event details, counts as
                                          // a failure and goes to the overload that passes no
                                          // exception.
                                          if (response == null || response.getEventDetails() == null) {
                                              if (getContext() != null) {
                                                  handleLoadFailure();
                                              }
                                              return;
                                          }
                                          
                                          // The reply is stored even after the fragment has lost
                                          // its context, but the views are updated only while a
                                          // context remains.
                                          details = response.getEventDetails();
                                          if (getContext() != null) {
                                              showContent();
                                          }
                                      }
                                  })
                                  .setErrorListener(new OnWebServiceErrorListener() {
                                      @Override
                                      public void onWebServiceError(WebServiceFailedException e) {
                                          if (getContext() != null) {
                                              handleLoadFailure(e);
                                          }
                                      }
                                  })
                                  .run();
        }
    }
    
    /**
     * Used for empty replies, where there is no service exception to hand to the host.
     */
    private void handleLoadFailure() {
        handleLoadFailure(null);
    }
    
    /**
     * The host may take over the failure; only when handleWebServiceTaskFailed returns false does
     * the fragment show its own error label.
     */
    private void handleLoadFailure(WebServiceFailedException e) {
        hideLoadingIndicator();
        if (!componentHost.handleWebServiceTaskFailed(e)) {
            showErrorLabel();
        }
    }
    
    private void showContent() {
        hideLoadingIndicator();
        hideErrorLabel();
        updateBody();
    }
    
    /**
     * The label becomes visible even without a context; its text is set only when a context can
     * resolve the string.
     */
    private void showErrorLabel() {
        errorLabel.setVisibility(View.VISIBLE);
        if (getContext() != null) {
            errorLabel.setText(getContext().getString(com.brivitra.patientengagement.core.R.string.wp_generic_servererror));
        }
    }
    
    private void showLoadingIndicator() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }
    
    /**
     * The title is set here, while attaching, and set again in onResume. A host of the wrong type
     * stops the fragment immediately.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
            componentHost.setComponentTitle(context.getString(R.string.wp_happening_soon_details_view_title));
        } else {
            throw new IllegalStateException("UserEventDetailsFragment requires a component host");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_user_event_details_fragment, container, false);
    }
    
    /**
     * Each lifecycle override reports to the instrumentation callbacks before calling the
     * superclass.
     */
    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }
    
    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        if (componentHost != null && getContext() != null) {
            componentHost.setComponentTitle(getContext().getString(R.string.wp_happening_soon_details_view_title));
        }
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
    
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        Bundle args = getArguments();
        // When an organization is present, the root takes its branded background color.
        if (args != null) {
            encounterContext = args.getParcelable(ENCOUNTER_CONTEXT_KEY);
            event = args.getParcelable(EVENT_KEY);
            
            if (encounterContext.getOrganization() != null) {
                root.setBackgroundColor(encounterContext.getOrganization()
                                                        .getTheme()
                                                        .getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
        
        // The header is built in code. The container is emptied before it is added, so creating
        // the view again replaces the previous header instead of stacking a second one.
        headerView = new EventDetailsHeaderView(getContext());
        LinearLayout detailsParentLayout = root.findViewById(R.id.event_details_user_event_details_header);
        detailsParentLayout.removeAllViews();
        detailsParentLayout.addView(headerView);
        headerView.bind(event);
        
        bodyText = root.findViewById(R.id.event_details_user_event_body_text);
        loadingIndicator = root.findViewById(R.id.timeline_event_details_loading_indicator);
        errorLabel = root.findViewById(R.id.timeline_event_details_error_label);
        
        // Loading starts only after the body, indicator and error label views have been found,
        // because the success and failure paths change them.
        loadDetails();
    }
}
