/*
 * Hosts the onboarding flow as a component fragment. newInstance stores the user context in the
 * arguments and onCreate reads it back. onViewCreated fills the OnboardingView's page list, sets
 * the view up with this fragment as its listener, and forwards any extra listeners. The host
 * captured in onAttach collapses the toolbar when the view is created and closes this fragment on
 * dismissal, after the activity result is set. Back presses are delegated to the onboarding view.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

public class OnboardingHostFragment extends Fragment implements IOnboardingListener, IComponentFragment {
    /**
     * Argument key under which newInstance stores the user context and onCreate reads it.
     */
    public static final String KEY_USER_CONTEXT = "ONBOARDING.KEY_USER_CONTEXT";
    protected UserContext _userContext;
    protected OnboardingView _onboardingView;
    protected IComponentHost _componentHost;
    /**
     * Listeners added on top of this fragment, handed to the onboarding view in onViewCreated
     * after setUpView.
     */
    protected List<IOnboardingListener> _additionalListeners = new ArrayList<>();
    /**
     * Intent extra that carries the actionComplete flag in the activity result.
     */
    public static final String ONBOARDING_ACTION_COMPLETE_INTENT_KEY = "ONBOARDING_ACTION_COMPLETE";

    public static OnboardingHostFragment newInstance(@NonNull UserContext userContext) {
        OnboardingHostFragment fragment = new OnboardingHostFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_CONTEXT, userContext);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context implementing IComponentHost is kept. onCreateView and onboardingDismissed
        // call the stored host.
        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves _userContext null when there are no arguments or no stored context, and that null
        // is then passed to setUpView.
        if (getArguments() != null) {
            if (getArguments().containsKey(OnboardingHostFragment.KEY_USER_CONTEXT)) {
                _userContext = (UserContext) getArguments().getParcelable(KEY_USER_CONTEXT);
            }
        }
    }

    @Override
    public void onRetainedConfigurationChange() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _onboardingView = (OnboardingView) inflater.inflate(R.layout.wp_core_onboarding_activity, container, false);
        // Hides the support action bar when the fragment's context is an AppCompatActivity that
        // has one.
        if (getContext() instanceof AppCompatActivity) {
            AppCompatActivity parentActivity = (AppCompatActivity) getContext();
            if (parentActivity != null && parentActivity.getSupportActionBar() != null) {
                parentActivity.getSupportActionBar().hide();
            }
        }
        _componentHost.setToolBarExpanded(false);
        return _onboardingView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A target fragment that implements IOnboardingListener is registered with the onboarding
        // view as an additional listener.
        if (getTargetFragment() != null && getTargetFragment() instanceof IOnboardingListener) {
            _additionalListeners.add((IOnboardingListener)getTargetFragment());
        }

        // The page list is supplied to the view before setUpView is called.
        addFragmentsToViewPager(_onboardingView);
        _onboardingView.setUpView(_userContext, this, getChildFragmentManager());
        for (IOnboardingListener listener: _additionalListeners) {
            _onboardingView.addAdditionalListener(listener);
        }
    }

    /**
     * Returns the pager component for calling and listening to fragment events
     * @return the view pager component for the onboarding process
     */
    public OnboardingView getOnboardingView() {
        return _onboardingView;
    }

    /**
     * Unless a subclass overrides this method, the view gets an empty page list.
     */
    public void addFragmentsToViewPager(OnboardingView view) {
        // Child classes should override this method and then call setAdapterFragmentList on the provided view with the additional pairs
        view.setAdapterFragmentList(new ArrayList<>());
    }

    /**
     * Passes back navigation on to the onboarding view
     * @return true when back was handled, false when back needs to be passed to another handler
     */
    @Override
    public boolean handleBackNavigation() {
        return _onboardingView.handleBackButton();
    }

    @Override
    public void onboardingDismissed(boolean actionComplete){
        // Reports RESULT_OK with the actionComplete flag under
        // ONBOARDING_ACTION_COMPLETE_INTENT_KEY. It then asks the host to close the fragment
        // identified by this fragment's id.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ONBOARDING_ACTION_COMPLETE_INTENT_KEY, actionComplete);
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        _componentHost.closeComponentFragment(this.getId());
    }

    @Override
    public void onStart() {
        // Each lifecycle callback reports to the instrumentation runtime before calling through to
        // the superclass.
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }
}
