/*
 * Builds a patient header card from the patient context stored in the fragment arguments.
 * onCreateView styles the card from the patient's NowContextID, and updateHeader fills in the
 * dates and problem labels from a NowInfo and a feature list. updateHeader caches both values in
 * fields, so a call made before the view exists is replayed at the end of onCreateView, and a
 * later call updates the views directly. The problem section appears only when the feature list
 * holds the Problems feature and the encounter context passes its security check; its button opens
 * the problems screen through an IComponentHost. Two listeners on the activity window's
 * shared-element transitions fade the card in and out, and onDestroy removes them.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;
import java.util.Objects;

public class HeaderFragment extends Fragment {

    /**
     * View references stay null until onCreateView runs, and each later step null-checks them; the
     * static accessors at the bottom hand them to the transition listeners.
     */
    private CardView headerCard;
    private PersonImageView profileImage;

    private View startDateContainer;
    private MyChartTextView startHeaderLabel;
    private MyChartTextView startDateLabel;

    private View endDateContainer;
    private MyChartTextView endHeaderLabel;
    private MyChartTextView endDateLabel;
    private MyChartTextView primaryProblemLabel;
    private MyChartTextView secondaryProblemLabel;
    private MyChartTextView problemButton;
    private GifView headerAnimation;

    /**
     * Each listener is created at most once per fragment instance, so building the view a second
     * time does not add a second listener to the window transition.
     */
    private SharedElementEnterListener enterListener;
    private SharedElementReturnListener returnListener;

    /**
     * Cached by updateHeader so that onCreateView can replay it once the views exist, and so that
     * updateProblems and launchProblems can read the encounter and features later.
     */
    private NowInfo info;
    private ArrayList<Feature> features;

    //region Key Constants
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowHeaderFragment.KEY_PATIENT_CONTEXT";
    //endregion

    /**
     * Creates a new header fragment for the given patient.
     *
     * @return the new header fragment
     */
    public static Fragment newInstance(PatientContext patientContext) {
        // The patient context goes into the arguments Bundle rather than a field because Android
        // keeps a fragment's arguments when it recreates the fragment.
        Fragment myChartNowHeaderFragment = new HeaderFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        myChartNowHeaderFragment.setArguments(args);

        return myChartNowHeaderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View headerView = inflater.inflate(R.layout.wp_mychart_now_header_fragment, container, false);


        headerCard = headerView.findViewById(R.id.headerCard);
        profileImage = headerView.findViewById(R.id.nowHeaderProfileImage);

        startDateContainer = headerView.findViewById(R.id.startDateContainer);
        startHeaderLabel = headerView.findViewById(R.id.startHeaderLabel);
        startDateLabel = headerView.findViewById(R.id.startDateLabel);

        endDateContainer = headerView.findViewById(R.id.endDateContainer);
        endHeaderLabel = headerView.findViewById(R.id.endHeaderLabel);
        endDateLabel = headerView.findViewById(R.id.endDateLabel);
        primaryProblemLabel = headerView.findViewById(R.id.primaryProblemLabel);
        secondaryProblemLabel = headerView.findViewById(R.id.secondaryProblemLabel);
        problemButton = headerView.findViewById(R.id.problemButton);

        headerAnimation = headerView.findViewById(R.id.headerBackgroundAnimation);

        // The rest of the styling depends on the patient's now context id parsing to a
        // NowContextID; an unknown or missing id leaves the layout's defaults and skips the
        // updateHeader replay.
        PatientContext patientContext = getPatientContext();
        if (getContext() != null && patientContext != null && patientContext.getPatient() != null) {
            NowContextID id = NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());

            if (id != null) {
                MyChartTextView encounterTitle = headerView.findViewById(R.id.encounterTitle);
                encounterTitle.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
                encounterTitle.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
                encounterTitle.setText(id.getShortDescription(getContext(), getPatientContext()));
                // The labels stand on the context's header colour: they take its header text colour, as the stay's toolbar title
                // does (MyChartTextView gives them its font ramp's colour when made, over the layout's).
                int headerTextColor = id.getItemFeedHeaderTextColor(getContext());
                for (MyChartTextView label : new MyChartTextView[] {encounterTitle, startHeaderLabel, startDateLabel, endHeaderLabel, endDateLabel, primaryProblemLabel, secondaryProblemLabel}) {
                    label.setTextColor(headerTextColor);
                }

                if (profileImage != null) {
                    // The photo size is given in pixels: 80dp becomes 160px on a display with
                    // density 2.0.
                    profileImage.setPerson(patientContext.getPatient(), (int) UiUtil.convertDPtoPX(getContext(), 80f));
                }

                ((ImageView) headerView.findViewById(R.id.startDateImage)).setImageResource(id.getStartDateIcon());
                ((ImageView) headerView.findViewById(R.id.endDateImage)).setImageResource(id.getEndDateIcon());

                // The single animation resource is preloaded before it is played; the GifView is
                // optional in the layout, hence the null check.
                if (headerAnimation != null) {
                    int id1 = id.getHeaderBackgroundAnimation();
                    headerAnimation.preloadGifResources(new int[] { id1 });
                    headerAnimation.playGifResource(id1,-1);
                }
                // The spacer and the image placeholder get the same header colour, so the space
                // above the background image is the same colour as the area behind it.
                headerView.findViewById(R.id.headerActionBarSpacer).setBackgroundColor(id.getHeaderBackgroundColor(getContext()));

                ImageView imagePlaceHolder = headerView.findViewById(R.id.headerBackgroundImagePlaceholder);
                imagePlaceHolder.setBackgroundColor(id.getHeaderBackgroundColor(getContext()));
                imagePlaceHolder.setImageDrawable(id.getItemFeedHeaderBackgroundImage(getContext()));

                ((ImageView) headerView.findViewById(R.id.headerStartImagePlaceholder)).setImageResource(id.getItemFeedStartBackgroundImage());
                ((ImageView) headerView.findViewById(R.id.headerEndImagePlaceholder)).setImageResource(id.getItemFeedEndBackgroundImage());

                // Registration needs an attached activity with a window; if the fragment has none
                // yet, the fades are skipped for this view.
                if (getActivity() != null && getActivity().getWindow() != null) {
                    if (enterListener == null) {
                        enterListener = new SharedElementEnterListener();
                        getActivity().getWindow().getSharedElementEnterTransition().addListener(enterListener);
                    }
                    if (returnListener == null) {
                        returnListener = new SharedElementReturnListener();
                        getActivity().getWindow().getSharedElementReturnTransition().addListener(returnListener);
                    }
                }

                // Replays a call to updateHeader that arrived before the views existed, using the
                // cached info and features.
                if (info!=null) {
                    updateHeader(info, features);
                }
            }
        }

        return headerView;
    }

    /**
     * Stores the arguments first, so the call is remembered even when the views are not ready. It
     * draws only when the info, its encounter, the patient context, a Context and all six date
     * views are present; otherwise nothing changes until onCreateView replays it.
     */
    public void updateHeader(NowInfo info, ArrayList<Feature> features) {
        this.info = info;
        this.features = features;
        NowEncounter encounter = getEncounter();
        PatientContext patientContext = getPatientContext();
        Context context = getContext();
        if (info != null && encounter != null && patientContext != null && context != null
                && startDateContainer != null && startHeaderLabel != null && startDateLabel != null
                && endDateContainer != null && endHeaderLabel != null && endDateLabel != null) {
            CharSequence startString = encounter.getStartDateText(getContext());

            // A date row is shown only when the encounter's text is non-blank. The label gets the
            // result of getStartDateLabel called with false as its text, and the result called
            // with true as its content description.
            if (!StringUtils.isNullOrWhiteSpace(startString)) {
                startHeaderLabel.setText(info.getContextId().getStartDateLabel(context, false));
                startHeaderLabel.setContentDescription(info.getContextId().getStartDateLabel(context, true));
                startDateLabel.setText(startString);
                startDateContainer.setVisibility(View.VISIBLE);
            } else {
                startDateContainer.setVisibility(View.GONE);
            }

            CharSequence endString = encounter.getEndDateText(getContext());

            if (!StringUtils.isNullOrWhiteSpace(endString)) {
                endHeaderLabel.setText(info.getContextId().getEndDateLabel(context, false));
                endHeaderLabel.setContentDescription(info.getContextId().getEndDateLabel(context, true));
                endDateLabel.setText(endString);
                endDateContainer.setVisibility(View.VISIBLE);
            } else {
                endDateContainer.setVisibility(View.GONE);
            }
            // Passes the new feature list explicitly; updateProblems does not read the field.
            updateProblems(patientContext, encounter, features);
        }

    }

    /**
     * Decides the visibility and text of the two problem labels and the button. It needs all three
     * views to exist, and it hides the whole section unless access is granted and the encounter
     * has at least one reason.
     */
    private void updateProblems(PatientContext patientContext, NowEncounter encounter, ArrayList<Feature> features) {
        if (primaryProblemLabel != null && secondaryProblemLabel != null && problemButton != null) {
            boolean userCanAccessProblems = false;
            EncounterContext encounterContext = getEncounterContext();
            // Only the first Problems entry in the list is checked; duplicates are ignored. If the
            // entry is missing, or there is no encounter context, access stays false.
            if (features != null && encounterContext != null) {
                for (Feature feature : features) {
                    if (feature.getActivity().equals(MyChartNowFeatureType.Problems)) {
                        userCanAccessProblems = MyChartNowFeatureType.Problems.hasSecurityForEncounter(encounterContext);
                        break;
                    }
                }
            }

            ArrayList infoProblems = encounter.getEncounterReasons();
            // A section with no access, or with no reasons to show, hides all three views and
            // stops before any text is set.
            if (!userCanAccessProblems || infoProblems == null || infoProblems.isEmpty()) {
                primaryProblemLabel.setVisibility(View.GONE);
                secondaryProblemLabel.setVisibility(View.GONE);
                problemButton.setVisibility(View.GONE);
                return;
            }

            // With no context id the button is always shown; otherwise the context decides from
            // the reason count, so with 3 reasons it asks
            // shouldShowProblemsLearnMoreButtonInHeader(3).
            if (encounter.getNowContextId() == null || encounter.getNowContextId().shouldShowProblemsLearnMoreButtonInHeader(infoProblems.size())) {
                problemButton.setVisibility(View.VISIBLE);
                // The click listener is installed through the instrumentation wrapper; each call
                // replaces the one set before.
                InstrumentationCallbacks.setOnClickListenerCalled(problemButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchProblems();

                    }
                });
            } else {
                problemButton.setVisibility(View.GONE);
            }

            // Without a context id there is no label text to build, so only the button is left,
            // with the default title.
            if (encounter.getNowContextId() == null) {
                primaryProblemLabel.setVisibility(View.GONE);
                secondaryProblemLabel.setVisibility(View.GONE);
                problemButton.setText(R.string.wp_now_problem_button_label);
                return;
            }

            String primaryProblemLabelText = encounter.getNowContextId().getPrimaryProblemText(infoProblems, getContext(), patientContext);
            String secondaryProblemLabelText = encounter.getNowContextId().getSecondaryProblemText(infoProblems, getContext(), getResources());
            int problemButtonTitle = encounter.getNowContextId().getProblemButtonTitle();


            // Each label is hidden when its text is null or blank, and its text is set either way.
            primaryProblemLabel.setVisibility(StringUtils.isNullOrWhiteSpace(primaryProblemLabelText) ? View.GONE : View.VISIBLE);
            secondaryProblemLabel.setVisibility(StringUtils.isNullOrWhiteSpace(secondaryProblemLabelText) ? View.GONE : View.VISIBLE);
            primaryProblemLabel.setText(primaryProblemLabelText);
            secondaryProblemLabel.setText(secondaryProblemLabelText);
            problemButton.setBackgroundColor(getResources().getColor(R.color.wp_VeryLightGrey));
            // A title of 0 means the context has no string resource of its own, since Android
            // never assigns 0 as a resource id, so the default label is used.
            problemButton.setText(problemButtonTitle == 0 ? R.string.wp_now_problem_button_label : problemButtonTitle);
            problemButton.setHint(encounter.getNowContextId().getProblemButtonAccessibilityHint(getContext(), patientContext));
        }
    }

    /**
     * Releases the animation and detaches both listeners from the window, so the window's
     * transitions stop calling back into this destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (headerAnimation != null) {
            headerAnimation.release();
        }

        if (getActivity() != null && getActivity().getWindow() != null) {

            if (enterListener != null) {
                getActivity().getWindow().getSharedElementEnterTransition().removeListener(enterListener);
                enterListener = null;
            }

            if (returnListener != null) {
                getActivity().getWindow().getSharedElementReturnTransition().removeListener(returnListener);
                returnListener = null;
            }
        }
    }

    /**
     * Handles the shared-element enter transition. At its start the card and photo are set to
     * alpha 0 and animated back to 1, and the background animation stays hidden. At its end the
     * animation is made visible at once. The fades need all three views, so nothing happens before
     * onCreateView.
     */
    public class SharedElementEnterListener implements Transition.TransitionListener {

        @Override
        public void onTransitionStart(Transition transition) {
            View headerCard = headerCardOf(HeaderFragment.this);
            if (headerCard != null && profileImageOf(HeaderFragment.this) != null
                    && headerAnimationOf(HeaderFragment.this) != null
            ) {
                headerCard.setAlpha(0);
                headerCardOf(HeaderFragment.this).animate().alpha(1);

                profileImageOf(HeaderFragment.this).setAlpha(0);
                profileImageOf(HeaderFragment.this).animate().alpha(1);

                headerAnimationOf(HeaderFragment.this).setAlpha(0);
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            View headerAnim = headerAnimationOf(HeaderFragment.this);
            if (headerAnim != null) {
                headerAnim.setAlpha(1);
            }
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    }

    /**
     * Handles the shared-element return transition: at its start the card and photo fade to 0, and
     * the animation is hidden at once. The other callbacks do nothing.
     */
    public class SharedElementReturnListener implements Transition.TransitionListener {

        @Override
        public void onTransitionStart(Transition transition) {
            View headerCard = headerCardOf(HeaderFragment.this);

            if (headerCard != null && profileImageOf(HeaderFragment.this) != null
                    && headerAnimationOf(HeaderFragment.this) != null
            ) {
                headerCard.animate().alpha(0);

                profileImageOf(HeaderFragment.this).animate().alpha(0);

                headerAnimationOf(HeaderFragment.this).setAlpha(0);
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    }

    /**
     * Used by the inner listeners to reach the views. Each accessor returns null before
     * onCreateView or where the layout lacks the view.
     */
    public static CardView headerCardOf(HeaderFragment fragment) {
        return fragment.headerCard;
    }

    public static PersonImageView profileImageOf(HeaderFragment fragment) {
        return fragment.profileImage;
    }

    public static GifView headerAnimationOf(HeaderFragment fragment) {
        return fragment.headerAnimation;
    }

    /**
     * The encounter comes from the cached info, so it is null until updateHeader has supplied an
     * info.
     */
    private NowEncounter getEncounter() {
        if (info != null) {
            return info.getEncounter();
        }
        return null;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    /**
     * Built fresh through ContextProvider on each call from the patient context's organization,
     * user and patient plus the current encounter. It is null when either the patient context or
     * the encounter is missing.
     */
    private EncounterContext getEncounterContext() {
        PatientContext patientContext = getPatientContext();
        NowEncounter encounter = getEncounter();

        if (patientContext != null && encounter != null) {
            return ContextProvider.get().getContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), getEncounter());
        }

        return null;
    }

    /**
     * Opens the problems screen. The default title from MyChartNowFeatureType is replaced by the
     * first Problems feature's display name, or by the ED string below. The new fragment is
     * launched as a new workflow, through the parent fragment when it is an IComponentHost, else
     * through the Context; if neither is a host, nothing opens.
     */
    private void launchProblems() {

        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context context = getContext();

        if (patientContext != null && encounterContext != null && context != null) {
            String title = MyChartNowFeatureType.Problems.getDefaultName(context, patientContext);
            ArrayList<Feature> items = features;

            if (items != null) {
                for (Feature feature : items) {
                    if (feature.getActivity().equals(MyChartNowFeatureType.Problems)) {
                        // Now context "2" uses the ED-specific problems title
                        if (encounterContext.getEncounter() != null && Objects.equals(encounterContext.getEncounter().getNowContext(), "2")) {
                            title = context.getResources().getString(R.string.wp_now_ed_activity_name_problems);
                        } else {
                            title = feature.getDisplayName(context, patientContext);
                        }

                        break;
                    }
                }
            }

            Fragment problemsFragment = MyChartNowFeatureType.Problems.getLaunchFragment(patientContext, encounterContext, context, title);

            if (problemsFragment != null) {
                if (getParentFragment() instanceof IComponentHost) {
                    ((IComponentHost) getParentFragment()).launchComponentFragment(problemsFragment, NavigationType.NEW_WORKFLOW);
                } else if (getContext() instanceof IComponentHost) {
                    ((IComponentHost) getContext()).launchComponentFragment(problemsFragment, NavigationType.NEW_WORKFLOW);
                }
            }
        }
    }

    /**
     * Null until onCreateView has run, or when the layout has no profile image.
     */
    public PersonImageView getProfileImage() {
        return profileImage;
    }

    /**
     * Each lifecycle override reports to the instrumentation runtime before calling through to
     * super.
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
