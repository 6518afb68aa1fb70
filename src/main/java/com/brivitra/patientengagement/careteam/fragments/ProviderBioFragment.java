/*
 * Shows one provider's biography for an encounter in a RecyclerView and sets the screen title to
 * the provider's name. The details come from saved state first, then from the details object given
 * to newInstance. Only when both are absent does onViewCreated fetch them by provider id, choosing
 * between two web-service calls by whether the organization supports a feature. Both fetch paths
 * end in onProviderDetailsLoaded, which fills the adapter, hides the loading view and updates the
 * title. A failed or empty fetch goes to onLoadFailed, which lets the component host handle the
 * error and otherwise shows a toast. onCreate requires a component host from the parent fragment
 * or the context.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.careteam.CareTeamWebServiceFactory;
import com.brivitra.patientengagement.careteam.ICareTeamWebServiceAPI;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.viewadapters.ProviderBioAdapter;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

public class ProviderBioFragment extends Fragment {

    /**
     * The loaded bio. onSaveInstanceState saves it under KEY_PROVIDER, so a recreated fragment
     * shows it again without fetching.
     */
    private EncounterSpecificProviderBioDetails providerDetails;
    /**
     * Used only to fetch the details when none were passed in or saved.
     */
    private String providerId;
    /**
     * Fallback title, used until details with a name are available.
     */
    private String providerName;
    private boolean isFeatured;
    private View loadingView;
    /**
     * Resolved in onCreate. It is non-null once onCreate returns, because onCreate throws
     * otherwise.
     */
    private IComponentHost componentHost;
    private EncounterContext encounterContext;
    /**
     * Created in onCreateView only when encounterContext is set. While it is null, bio updates and
     * configuration refreshes are skipped.
     */
    private ProviderBioAdapter adapter;
    /**
     * The same key is used in the arguments bundle and in the saved-state bundle; the two are
     * separate bundles.
     */
    private static final String KEY_PROVIDER="com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER";
    private static final String KEY_ENCOUNTER_CONTEXT="com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PROVIDER_ID="com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER_ID";
    private static final String KEY_PROVIDER_NAME="com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER_NAME";
    private static final String KEY_IS_FEATURED="com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_IS_FEATURED";

    /**
     *
     * @param context The encounter context in which the provider exists
     * @param provider The provider to show info about.
     * @param isFeatured Whether or not this provider is featured.
     * @return A new instance of ProviderBioFragment.
     */
    public static ProviderBioFragment newInstance(@NonNull EncounterContext context, @NonNull EncounterSpecificProviderBioDetails provider, boolean isFeatured){
        ProviderBioFragment instance = new ProviderBioFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, context);
        args.putParcelable(KEY_PROVIDER, provider);
        // The id and name are copied out of the details so that onCreate's check for
        // KEY_PROVIDER_ID passes and the title can be set before the bio is bound.
        args.putString(KEY_PROVIDER_ID, provider.getProviderID());
        args.putString(KEY_PROVIDER_NAME, provider.getName());
        args.putBoolean(KEY_IS_FEATURED, isFeatured);
        instance.setArguments(args);
        return instance;
    }

    /**
     *
     * @param context The encounter context in which the provider exists
     * @param providerId The id of the provider
     * @param providerName The display name of the provider
     * @param isFeatured Whether or not this provider is featured.
     * @return A new instance of ProviderBioFragment.
     */
    public static ProviderBioFragment newInstance(@NonNull EncounterContext context, @Nullable String providerId, @Nullable String providerName, boolean isFeatured){
        ProviderBioFragment instance = new ProviderBioFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, context);
        // Storing null still creates the KEY_PROVIDER entry, which onCreate requires through
        // containsKey. Without it, encounterContext would stay null and onViewCreated would report
        // a load failure.
        args.putParcelable(KEY_PROVIDER, null);
        args.putString(KEY_PROVIDER_ID, providerId);
        args.putString(KEY_PROVIDER_NAME, providerName);
        args.putBoolean(KEY_IS_FEATURED, isFeatured);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            // Rebinds the first row so it is redrawn using the new configuration.
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Shared by the cached path and both fetch paths in onViewCreated.
     */
    private void onProviderDetailsLoaded(EncounterSpecificProviderBioDetails provider) {
        providerDetails = provider;
        // When there is no adapter or context, the details are still stored and the title is still
        // updated.
        if (adapter != null && getContext() != null) {
            adapter.updateBio(getContext(), providerDetails, isFeatured);
        }
        if (loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
        updateTitle();
    }

    private void onLoadFailed(WebServiceFailedException e){
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // The host gets the first chance to handle the error. A toast is shown only when the host
        // did not handle it and an activity is attached.
        boolean errorHandled = false;

        if (componentHost != null){
            errorHandled = componentHost.handleWebServiceTaskFailed(e);
        }

        if (!errorHandled && getActivity() != null){
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    private IComponentHost getComponentHost() {
        // A parent fragment that is a host takes precedence over the context.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved details take priority; the argument value is used only when nothing was saved.
        if (savedInstanceState != null) {
            providerDetails = savedInstanceState.getParcelable(KEY_PROVIDER);
        }
        // All three keys must be present. KEY_PROVIDER_NAME and KEY_IS_FEATURED are not checked
        // and read as null and false when absent.
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT) && getArguments().containsKey(KEY_PROVIDER) && getArguments().containsKey(KEY_PROVIDER_ID)){
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            providerId = getArguments().getString(KEY_PROVIDER_ID);
            providerName = getArguments().getString(KEY_PROVIDER_NAME);
            isFeatured = getArguments().getBoolean(KEY_IS_FEATURED);
            if (providerDetails == null) {
                providerDetails = getArguments().getParcelable(KEY_PROVIDER);
            }
        }
        // Throws during onCreate when neither the parent fragment nor the context implements
        // IComponentHost.
        if (getComponentHost() != null) {
            componentHost = getComponentHost();
        } else {
            throw new IllegalStateException("MyChartNowActivityFragment requires a component host");
        }
    }

    private void updateTitle(){
        if (getContext() != null && componentHost != null){
            // The name from the loaded details wins over providerName. A blank providerName with
            // no details leaves the title unchanged.
            if (providerDetails != null){
                componentHost.setComponentTitle(providerDetails.getName());
            } else if (!StringUtils.isNullOrWhiteSpace(providerName)){
                componentHost.setComponentTitle(providerName);
            }
        // Without a component host, set the title of the activity instead
        } else if (getActivity() != null){
            if (providerDetails != null){
                getActivity().setTitle(providerDetails.getName());
            } else if (!StringUtils.isNullOrWhiteSpace(providerName)){
                getActivity().setTitle(providerName);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.wp_careteam_providerbio_fragment, container, false);
        loadingView = view.findViewById(R.id.wp_careteam_providerbio_loadingview);
        // Without an encounter context no adapter is attached, so the list stays empty even if
        // details load.
        if (encounterContext != null) {
            adapter = new ProviderBioAdapter(encounterContext);
            RecyclerView recyclerView = view.findViewById(R.id.wp_careteam_providerbio_recyclerview);
            recyclerView.setAdapter(adapter);
        }
        // Sets the title from the passed name right away, so it shows while the bio is still
        // loading.
        if (!StringUtils.isNullOrWhiteSpace(providerName)){
            updateTitle();
        }
        return view;
    }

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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the next onCreate restore the bio without another request; null is stored when
        // nothing has loaded yet.
        outState.putParcelable(KEY_PROVIDER, providerDetails);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Details already in hand are bound directly, with no request.
        if (providerDetails != null) {
            onProviderDetailsLoaded(providerDetails);
        } else if (encounterContext != null && encounterContext.getEncounter() != null && !StringUtils.isNullOrWhiteSpace(providerId)){
            if (loadingView != null){
                loadingView.setVisibility(View.VISIBLE);
            }

            // A null organization, or one without the feature, falls back to the older provider
            // call below.
            if (encounterContext.getOrganization() != null && encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM_2019)) {
                CareTeamWebServiceFactory.getInstance().getProviderBioDetails(encounterContext,
                        encounterContext.getEncounter().getIdentifier(),
                        encounterContext.getEncounter().getUniversalIdentifier(),
                        providerId)
                        .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse>() {
                            @Override
                            public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse response) {
                                // A null response or a response with no provider is treated as an
                                // unknown error. Inside the anonymous listener, getClass names
                                // that listener class, not the fragment.
                                if (response != null && response.getProvider() != null) {
                                    onProviderDetailsLoaded(response.getProvider());
                                } else {
                                    onLoadFailed(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, this.getClass().getName()));
                                }
                            }
                        })
                        .setErrorListener(new OnWebServiceErrorListener() {
                            @Override
                            public void onWebServiceError(WebServiceFailedException e) {
                                onLoadFailed(e);
                            }
                        }).run();
            } else {
                // The older call returns the same response type, so both branches share the same
                // success and failure handling.
                CareTeamWebServiceFactory.getInstance().getEncounterSpecificProviders2018(encounterContext,
                        encounterContext.getEncounter().getIdentifier(),
                        encounterContext.getEncounter().getUniversalIdentifier(),
                        providerId)
                        .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse>() {
                            @Override
                            public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse response) {
                                if (response != null && response.getProvider() != null) {
                                    onProviderDetailsLoaded(response.getProvider());
                                } else {
                                    onLoadFailed(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, this.getClass().getName()));
                                }
                            }
                        })
                        .setErrorListener(new OnWebServiceErrorListener() {
                            @Override
                            public void onWebServiceError(WebServiceFailedException e) {
                                onLoadFailed(e);
                            }
                        }).run();
            }
        } else {
            // There are no details and nothing to fetch with, so this is reported as an unknown
            // error. The host or a toast then tells the user, since no loading view was shown.
            onLoadFailed(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, this.getClass().getName()));
        }
    }
}
