/*
 * Shows the patient's flowsheets, split into active and completed, and handles linking an external
 * health-data source before the list or a single flowsheet is shown. onViewCreated loads
 * flowsheets through FlowsheetService. If there is exactly one active flowsheet, no completed
 * ones, and the host implements the selection listener, that flowsheet goes straight to the host
 * instead of being listed. When the health-links feature is on and no account info is registered,
 * account info is fetched. resolveAccountState acts only after the primary fetch succeeds and any
 * extra Health Connect fetch has finished, and may show a relink dialog or a Health Connect
 * onboarding deep link. Results come back through onActivityResult.
 */
package epic.mychart.android.library.trackmyhealth.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.health.connect.client.PermissionController;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils;
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataJobScheduler;
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksActivity;
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountLoadListener;
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetSyncManager;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WebPortalDeepLink;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.listeners.RowsLoadListener;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.supportclasses.EpisodeReadingCache;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetService;
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils;
import epic.mychart.android.library.trackmyhealth.ui.sectionheaders.FlowsheetSectionHeader;
import epic.mychart.android.library.utilities.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A fragment that displays Flowsheet available to be viewed.
 */
public class FlowsheetListFragment extends MyChartFragment {
    /**
     * A Flowsheet selection listener
     */
    public interface FlowsheetSelectionListener {
        /**
         * The disconnect argument carries the current disconnectRequested value, which is true
         * only after the user confirmed the relink dialog.
         */
        void onFlowsheetSelected(@NonNull Flowsheet flowsheet, boolean disconnect);
    }

    private View loadingView;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Stays null unless the hosting context implements the interface, and a null listener keeps
     * single-flowsheet mode off.
     */
    private FlowsheetSelectionListener flowsheetListener;
    /**
     * Both lists are refilled on every row load and read later by the adapter builder and by the
     * single-flowsheet hand-off.
     */
    private final List<Flowsheet> activeFlowsheets = new ArrayList<>();
    private final List<Flowsheet> completedFlowsheets = new ArrayList<>();

    private HealthDataJobScheduler healthData;
    private CoreButton manageConnectionsButton;
    /**
     * Set by the relink dialog, passed to the host on selection, and cleared whenever the
     * health-links screen is launched, so a disconnect is requested at most once per confirmation.
     */
    private boolean disconnectRequested;
    private boolean singleFlowsheetMode;
    /**
     * True once account info for externalSource is in the registry, either at creation or after
     * the primary fetch succeeds.
     */
    private boolean externalAccountLinked = false;
    /**
     * Starts true and is set false only while an extra Health Connect fetch is pending, so
     * resolveAccountState waits for that fetch.
     */
    private boolean externalAccountLoaded = true;
    /**
     * Chosen in onCreate and switched to HEALTH_CONNECT when Health Connect onboarding returns
     * RESULT_OK.
     */
    private FlowsheetReadingExternalSource externalSource;
    private ActivityResultLauncher<Set<String>> permissionLauncher;

    /**
     * Request code for the health-links screen, whose result updates link state in
     * onActivityResult.
     */
    private static final int CONNECTION_REQUEST_CODE = 1;
    private static final int HEALTH_CONNECT_ONBOARDING_REQUEST_CODE = 9791;
    /**
     * Scheme prefix used to build the in-app deep links to health links and Health Connect
     * onboarding.
     */
    private static final String INLINE_PREFIX = "epichttp://";

    public static FlowsheetListFragment newInstance() {
        return new FlowsheetListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener still gets the full list view, because
        // single mode also requires a listener.
        if (context instanceof FlowsheetSelectionListener) {
            flowsheetListener = (FlowsheetSelectionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        if (context == null) return;
        healthData = new HealthDataJobScheduler(context);
        // AndroidX requires result launchers to be registered before the fragment is started, so
        // the permission launcher is set up here and later passed to promptNewRows.
        permissionLauncher = registerForActivityResult(PermissionController.createRequestPermissionResultContract(), healthData.permissionResultCallback);
        externalSource = HealthConnectUtils.getReadingSource(context, healthData);
        ExternalAccountInfo externalAccountInfo = ExternalAccountRegistry.getInfo(externalSource);
        // An account already in the registry counts as linked, which skips the account fetch after
        // rows load.
        externalAccountLinked = (externalAccountInfo != null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_tmh_flowsheet_list_fragment, container, false);
        loadingView = rootView.findViewById(R.id.wp_flowsheet_list_Loading);
        recyclerView = rootView.findViewById(R.id.wp_general_fragment_container);
        emptyView = rootView.findViewById(R.id.wp_flowsheet_list_empty);
        manageConnectionsButton = rootView.findViewById(R.id.wp_manage_connections);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if (activity == null) return;

        // Link state is updated only when the registry already has info for the current source.
        if (requestCode == CONNECTION_REQUEST_CODE) {
            ExternalAccountInfo externalAccountInfo = ExternalAccountRegistry.getInfo(externalSource);
            if (externalAccountInfo == null) return;

            if (resultCode == Activity.RESULT_OK) {
                // A positive status marks both the device and the patient as linked; a negative
                // status marks both unlinked; zero leaves them unchanged. For example, status 1
                // sets both to true and status -1 sets both to false.
                int status = data.getIntExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_CONNECTION_STATUS", 0);
                if (status != 0) {
                    externalAccountInfo.getLinkInformation().setDeviceLinked(status > 0);
                    externalAccountInfo.getLinkInformation().setPatientLinked(status > 0);
                }
                
                showFlowsheetContent();

                // Cached episode readings are dropped only when the health-links screen asks for a
                // reload, so later views fetch fresh readings.
                if (data.getBooleanExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_RELOAD_READINGS", false)){
                    EpisodeReadingCache.clearAll();
                }
            }
        } else if (requestCode == HEALTH_CONNECT_ONBOARDING_REQUEST_CODE) {
            // A successful onboarding moves the fragment onto the Health Connect source and opens
            // health links in the onboarding workflow. Any other result falls back to the usual
            // connection dialog.
            if (resultCode == Activity.RESULT_OK) {
                externalSource = FlowsheetReadingExternalSource.HEALTH_CONNECT;
                launchHealthLinks(HealthLinksActivity.SourceWorkflow.HEALTH_CONNECT_ONBOARDING);
            } else {
                showConnectionDialog(activity);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FlowsheetService.getFlowsheets(new RowsLoadListener() {
            @Override
            public void onStart() {
                loadingView.setVisibility(View.GONE);
                emptyView.setText(R.string.wp_flowsheet_list_empty);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRowsLoaded(List<?> rows) {
                // Clearing first keeps a repeated load from adding the same flowsheets twice.
                activeFlowsheets.clear();
                completedFlowsheets.clear();
                
                for (Object row : rows) {
                    Flowsheet flowsheet = (Flowsheet) row;

                    if (flowsheet.isActive()) {
                        activeFlowsheets.add(flowsheet);
                    }
                    else {
                        completedFlowsheets.add(flowsheet);
                    }
                }
                
                // Single mode needs exactly one active flowsheet, no completed ones, and a
                // listener. For example, 1 active and 0 completed selects directly, while 1 active
                // and 1 completed builds the list.
                if (activeFlowsheets.size() == 1 && completedFlowsheets.isEmpty() && flowsheetListener != null) {
                    singleFlowsheetMode = true;
                } else {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(buildFlowsheetAdapter());
                    singleFlowsheetMode = false;
                }
                // Account info is loaded first when health links are enabled and no account is
                // known. The account callbacks then decide whether to select the single flowsheet
                // or show the list.
                if(BaseFeatureType.HEALTH_LINKS.isFeatureEnabled() && !externalAccountLinked) {
                    loadExternalAccounts();
                } else if (singleFlowsheetMode) {
                    flowsheetListener.onFlowsheetSelected(activeFlowsheets.get(0), disconnectRequested);
                } else {
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ServiceResponse errorResponse) {
                // The loading view is hidden before the shared failure handling so it does not
                // stay on screen behind the error.
                loadingView.setVisibility(View.GONE);
                onWebServiceTaskFailed(errorResponse, true);
            }
        });
    }

    private void resolveAccountState() {
        // Both flags must be true, so this returns without acting until the primary account fetch
        // has succeeded and any pending Health Connect fetch has finished.
        if (externalAccountLinked && externalAccountLoaded) {
            Activity activity = getActivity();
            if (activity == null) return;

            ExternalAccountInfo externalAccountInfo = ExternalAccountRegistry.getInfo(externalSource);
            if (externalAccountInfo == null) return;
            
            // The registry info is applied to the scheduler before the dialog decisions below,
            // which query its link state.
            healthData.removeLinkedDevice(activity, externalAccountInfo);
            healthData.promptNewRows(externalAccountInfo, this, permissionLauncher);

            if (externalAccountInfo.isAllowExternalAccountLinking()) {
                // For a Google Fit source that is already linked, the user may be moved to Health
                // Connect. Onboarding is offered only when Health Connect linking is allowed and
                // HealthConnectUtils says onboarding should show; otherwise the relink dialog path
                // is taken.
                if (externalSource == FlowsheetReadingExternalSource.GOOGLE_FIT &&
                            (healthData.isLinkedToCurrentPerson() || healthData.isLinkedForSource(externalSource))) {
                    ExternalAccountInfo healthConnectInfo = ExternalAccountRegistry.getInfo(FlowsheetReadingExternalSource.HEALTH_CONNECT);
                    if (healthConnectInfo == null || !healthConnectInfo.isAllowExternalAccountLinking()) {
                        showConnectionDialog(activity);
                    } else if (HealthConnectUtils.shouldShowOnboarding(activity)) {
                        WebPortalDeepLink deepLink = DeepLinkManager.createDeepLink(INLINE_PREFIX, DeepLinkFeatureIdentifier.HEALTH_CONNECT_ONBOARDING, null);
                        // The onboarding result returns to onActivityResult under
                        // HEALTH_CONNECT_ONBOARDING_REQUEST_CODE.
                        DeepLinkManager.executeDeepLinkForResult(requireContext(), deepLink, HEALTH_CONNECT_ONBOARDING_REQUEST_CODE, this);
                    } else {
                        showConnectionDialog(activity);
                    }
                } else {
                    showConnectionDialog(activity);
                }
            } else {
                // When external linking is not allowed, no dialog is shown and the content appears
                // at once.
                if (singleFlowsheetMode) {
                    flowsheetListener.onFlowsheetSelected(activeFlowsheets.get(0), disconnectRequested);
                } else {
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void loadExternalAccounts() {
        // The primary fetch always runs here. A second Health Connect fetch, with an empty linked
        // id, is added only for a Google Fit source when Health Connect is enabled.
        if (!externalAccountLinked) {
            FlowsheetSyncManager.fetchAccountInfo(healthData.getLinkedId(), externalSource, accountLoadListener);
            if (externalSource == FlowsheetReadingExternalSource.GOOGLE_FIT && HealthConnectUtils.isHealthConnectEnabled(getContext())) {
                externalAccountLoaded = false;
                FlowsheetSyncManager.fetchAccountInfo("", FlowsheetReadingExternalSource.HEALTH_CONNECT, healthConnectLoadListener);
            }
        }
    }

    private final ExternalAccountLoadListener accountLoadListener = new ExternalAccountLoadListener() {
        @Override
        public void onLoaded() {
            // A successful primary fetch marks the account as linked and then tries to resolve,
            // which still waits if a Health Connect fetch is pending.
            externalAccountLinked = true;
            resolveAccountState();
        }

        @Override
        public void onError(ServiceResponse errorResponse) {
            // On a primary fetch failure, account resolution is skipped and the flowsheet content
            // is shown as if no account existed.
            if (singleFlowsheetMode) {
                flowsheetListener.onFlowsheetSelected(activeFlowsheets.get(0), disconnectRequested);
            } else {
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);              
            }
        }
    };

    private final ExternalAccountLoadListener healthConnectLoadListener = new ExternalAccountLoadListener() {
        @Override
        public void onLoaded() {
            externalAccountLoaded = true;
            resolveAccountState();
        }

        @Override
        public void onError(ServiceResponse errorResponse) {
            // A failed Health Connect fetch still releases the wait, so the primary result is not
            // blocked forever.
            onLoaded();
        }
    };
    
    private void showConnectionDialog(@NonNull Activity activity) {
        // The relink dialog appears only when the scheduler reports a link for this source;
        // otherwise the content is shown directly.
        if (healthData.isLinkedForSource(externalSource)) {
            TrackMyHealthUtils.showRelinkDialog(activity, externalSource,  new DialogUtil.ConfirmDialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    // Confirming only sets the flag; the dismiss callback then shows content,
                    // which opens health links in disconnect mode.
                    disconnectRequested = true;
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                    disconnectRequested = false;
                    // Declining also removes the stored linked-user key for this source, along
                    // with clearing the flag.
                    AppPreferences.remove(TrackMyHealthUtils.getLinkedUserKey(externalSource));
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    showFlowsheetContent();
                }
            });
        } else {
            showFlowsheetContent();
        }
    }

    private void showFlowsheetContent() {
        // In single mode the host takes over, so the manage-connections button and any disconnect
        // launch are skipped.
        if (singleFlowsheetMode) {
            flowsheetListener.onFlowsheetSelected(activeFlowsheets.get(0), disconnectRequested);
        } else {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            setupManageConnections();
            if (disconnectRequested) {
                launchHealthLinks(HealthLinksActivity.SourceWorkflow.JOB_SCHEDULER_DISCONNECT);
            }
        }
    }

    private void setupManageConnections() {
        // The button is hidden while its text, padding and listener are set, then shown again at
        // the end.
        manageConnectionsButton.setVisibility(View.GONE);
        // The button text depends on whether the scheduler reports a link to the current person.
        manageConnectionsButton.setText(TrackMyHealthUtils.getHealthLinkButtonText(getContext(), healthData.isLinkedToCurrentPerson()));
        // The bottom padding keeps the last rows from sitting under the bottom button.
        recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button));
        
        manageConnectionsButton.setOnClickListener(this::onManageConnectionsClicked);
        manageConnectionsButton.setRecyclerView(recyclerView);
        manageConnectionsButton.setVisibility(View.VISIBLE);
    }

    private void onManageConnectionsClicked(View v) {
        launchHealthLinks(HealthLinksActivity.SourceWorkflow.OTHER);
    }

    private void launchHealthLinks(@NonNull HealthLinksActivity.SourceWorkflow sourceWorkflow) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sourceWorkflow", sourceWorkflow.getValue());
        String fullUrl = DeepLinkManager.buildDeepLinkUrl(INLINE_PREFIX, DeepLinkFeatureIdentifier.HEALTH_LINKS, params);
        Intent intent = DeepLinkManager.createIntentForUrl(fullUrl, getContext());
        // The flag is cleared before launching so that returning to this fragment does not start a
        // second disconnect.
        disconnectRequested = false;
        // Nothing is launched if DeepLinkManager cannot resolve the URL to an intent.
        if (intent != null) startActivityForResult(intent, CONNECTION_REQUEST_CODE);
    }

    private RecyclerView.Adapter buildFlowsheetAdapter() {
        // The "active" header appears only when both groups exist, while the "completed" header
        // appears whenever there are completed flowsheets. For example, 2 active and 1 completed
        // give [Active header, a1, a2, Completed header, c1]; 0 active and 2 completed give
        // [Completed header, c1, c2]; 3 active and 0 completed give [a1, a2, a3].
        boolean displayDividerHeader = !activeFlowsheets.isEmpty() && !completedFlowsheets.isEmpty();

        List<Object> flowsheets = new ArrayList<>();
        if (displayDividerHeader) {
            flowsheets.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_active)));
        }

        flowsheets.addAll(activeFlowsheets);
        if(!completedFlowsheets.isEmpty()) {
            flowsheets.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_completed)));
            flowsheets.addAll(completedFlowsheets);
        }

        return new epic.mychart.android.library.trackmyhealth.ui.adapters.FlowsheetAdapter(flowsheets);
    }
}
