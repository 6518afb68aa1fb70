/*
 * Shows the active patient's appointment list and sends each user action on it to another screen,
 * dialog or deep link. onCreate gets a view model scoped to this fragment and seeds it with
 * just-scheduled details from the launching intent. onCreateView builds recycler sections from the
 * view model's section view models, binds every view-model event to a handler here, and starts
 * loading only if the view model has not already begun. A local broadcast receiver, registered in
 * onCreateView and unregistered in onDestroy, lets other screens close the list, force reloads,
 * set or clear the just-scheduled details, and drive the community refresh banner. Activity
 * results for request codes 2 and 4 reload the view model, and a static flag records whether a
 * list screen exists.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.IntentCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDialogHelper;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.PastAppointmentsViewModel;
import epic.mychart.android.library.community.CommunityUpdateStatusManager;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WebPortalDeepLink;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * This is the fragment you should load if you just want to load the Appointments List screen.
 */
public class AppointmentListFragment extends MyChartFragment implements IRemoteOrganizationSupport
{
    /**
     * Security point names checked by hasAnySecurityPoint, which returns true when the person at
     * the given index holds at least one of them.
     */
    private static final Set visitSecurityPoints = Set.of("AUTOWAITLIST", "APPTREVIEW", "RECENTAPPTS", "RECENTVISITS", "ADMISSIONS");

    /**
     * True while an appointment list screen exists, so a finished scheduling flow can return to it.
     */
    private static boolean active = false;

    /**
     * Obtained from ViewModelProvider scoped to this fragment, so it outlives a recreated view;
     * hasStarted() then keeps onCreateView from starting a second load.
     */
    private AppointmentListViewModel viewModel;
    private RecyclerView recyclerView;
    private AppointmentListAdapter adapter;
    private CoreButton scheduleButton;
    /**
     * Community data refresh banner; updateBanner and the banner-info broadcast only make it
     * visible while bannerActive is true.
     */
    private CommunityDataSourceRefreshView refreshBanner;

    /**
     * Holds the last non-null value from the view model's loadingChanged event; it gates both
     * updateBanner and the ACTION_UPDATE_COMMUNITY_REFRESH_BANNER case.
     */
    private boolean bannerActive = false;
    /**
     * Set once the view model raises scheduleRequested and not reset anywhere in this class;
     * unregisterReceivers checks it during onDestroy and, when true, asks AlertManager to refresh
     * the active patient.
     */
    private boolean refreshPending;
    /**
     * Set by a broadcast-driven reload so that the next request-code-2 result only clears the flag
     * instead of reloading a second time.
     */
    private boolean skipNextResult = false;

    @Override
    public boolean launchesH2GContextLocally () {
        return true;
    }

    /**
     * Sets the host activity title to the appointments list feature name; when the fragment is
     * detached the title is left unchanged.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        if (activity != null)
        {
            activity.setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(activity));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Runs on every attach. The launching intent's CSN extra is removed once it is opened, so a
        // re-attach with the same intent does not open the appointment again.
        openPendingAppointment();
    }

    /**
     * Marks the screen active first, then seeds the view model: a parcelable JustScheduledDetails
     * extra takes priority, and only when it is absent is a "queryparameters" list from a deep
     * link converted with fromParameters. With neither extra, the view model's details are left as
     * they are. onAttach runs before this method, so openPendingAppointment has already read the
     * same details extra, which it leaves in place for this step.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        active = true;
        viewModel = new ViewModelProvider(this).get(AppointmentListViewModel.class);

        Activity activity = getActivity();
        Intent intent = activity == null ? null : activity.getIntent();

        if (intent != null) {
            JustScheduledDetails justScheduledDetails = intent.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
            if (justScheduledDetails != null) {
                viewModel.setJustScheduledDetails(justScheduledDetails);
            } else {
                if (intent.hasExtra("queryparameters")) {
                    ArrayList params = intent.getParcelableArrayListExtra("queryparameters");
                    // The parameter list is handed to fromParameters exactly as it was read, and
                    // whatever that returns becomes the view model's details.
                    JustScheduledDetails deepLinkDetails = JustScheduledDetails.Companion.fromParameters(params);
                    viewModel.setJustScheduledDetails(deepLinkDetails);
                }
            }
        }
    }

    /**
     * The three views must be found before setupRecyclerView and onViewModelChanged run, because
     * those read the recyclerView, scheduleButton and refreshBanner fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Inflate the view
        View view = inflater.inflate(R.layout.wp_apt_appointments, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.appointments_list_recycler_view);
        scheduleButton = (CoreButton)view.findViewById(R.id.wp_appointment_schedule_bottom_button);
        refreshBanner = (CommunityDataSourceRefreshView)view.findViewById(R.id.wp_h2g_refresh_banner);

        // Must run before onViewModelChanged, which passes its sections to the adapter created
        // here.
        setupRecyclerView();

		//Update views
		if (viewModel != null) {
			onViewModelChanged(viewModel);

			// A recreated view reuses a load the retained view model already began instead of
			// starting another.
			if (!viewModel.hasStarted()) {
				viewModel.startLoading();
			}
		}

        // The background takes the current organization's branded colour when a theme exists; with
        // no theme the layout's own background stays.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // The receiver is registered only when a context is available; onDestroy unregisters it
        // the same way.
        Optional.ofNullable(getContext())
                .ifPresent(this::registerBroadcastReceiver);

        return view;
    }

    @Override
    public void onDestroy()
    {
        // Unregisters the receiver and, when refreshPending is set, refreshes the active patient's
        // alerts before the active flag is cleared.
        Optional.ofNullable(getContext())
                .ifPresent(this::unregisterReceivers);

        active = false;
        super.onDestroy();
    }

    ////////////////////////////////////////////////////////////////////////////////
    //Factory Methods
    ////////////////////////////////////////////////////////////////////////////////
    public static AppointmentListFragment newInstance() { return new AppointmentListFragment(); }

    /**
     * Reads the static flag that onCreate sets and onDestroy clears; it is shared by every
     * instance of this class.
     */
    public static boolean isActive() {
        return active;
    }

    /**
     * Build an intent to launch this activity with the default parameters
     * @param context the context making the request
     * @return an intent to launch this activity with the provided parameters
     */
    public static Intent buildDefaultLaunchIntent(Context context) {
        return buildLaunchIntent(context, null, null);
    }

    /**
     * Build an intent to launch this activity.
     * @param context the context making the request
     * @param deepLinkedCsn the csn of the appt to open immediately after displaying the list
     * @param justScheduledDetails the details of a just booked appt
     * @return an intent to launch this activity with the provided parameters, or null if there is no active patient
     */
    public static Intent buildLaunchIntent(Context context, String deepLinkedCsn, JustScheduledDetails justScheduledDetails)
    {
        Intent intent;
        // Returns null when there is no active patient, so every caller must check for null. Blank
        // or whitespace CSNs are not stored, so openPendingAppointment never sees an unusable
        // value; for example, a CSN of "  " with null details gives an intent carrying neither
        // extra.
        if (ProxyUser.getActivePatient() == null) {
            intent = null;
        }
        else {
            AppointmentListFragment fragment = AppointmentListFragment.newInstance();
            // The new fragment instance is wrapped in a ComponentActivity intent; the extra keys
            // written below must match the keys read in onCreate and openPendingAppointment.
            intent = ComponentActivity.createIntent(context, fragment);
            if (!StringUtils.isNullOrWhiteSpace(deepLinkedCsn)) {
                intent.putExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN", deepLinkedCsn);
            }
            if (justScheduledDetails != null) {
                intent.putExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS", justScheduledDetails);
            }
        }
        return intent;
    }


    ////////////////////////////////////////////////////////////////////////////////
    //Initializers
    ////////////////////////////////////////////////////////////////////////////////
    private void setupRecyclerView()
    {
        // Without a context no adapter or layout manager is set, and the adapter field stays
        // unassigned.
        if (getContext() == null)
        {
            return;
        }

        adapter = new AppointmentListAdapter(getContext());
        recyclerView.setLayoutManager(new AppointmentListLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    ////////////////////////////////////////////////////////////////////////////////
    //Receivers
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Registers the broadcast receiver for the appointment list actions.
     * @param context the context to register the receiver with
     */
    private void registerBroadcastReceiver(@NonNull Context context) {
        // Registers the shared receiver for exactly the actions collected in buildActionFilter.
        BroadcastManager.registerLocalReceiver(context, broadcastReceiver, buildActionFilter());
    }

    private void unregisterReceivers(@NonNull Context context) {
        BroadcastManager.unregisterReceiver(context, broadcastReceiver);

        if (refreshPending) {
            AlertManager.getInstance().refreshPatient(context, ProxyUser.getActivePatient());
        }
    }

    /**
     * Each action listed here needs a matching case in the receiver's switch to have an effect,
     * and a case whose action is missing from this list never runs.
     */
    private IntentFilter buildActionFilter() {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_CLOSE_APPOINTMENT_LIST");
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS");
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_SET_JUST_SCHEDULED_DETAILS");
        actions.add("epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED");
        actions.add("epic.mychart.android.library.broadcast.CancelAppointmentActivity#ACTION_CLEAR_JUST_SCHEDULED_DETAILS");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA");
        actions.add("com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE");

        return BroadcastGlobalsKt.intentFilterOf(actions);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Dispatches on the unwrapped action string; each case maps one or more of the
            // filter's actions onto a view-model call or a banner update.
            switch (BroadcastGlobalsKt.unwrapAction(intent))
            {
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_CLOSE_APPOINTMENT_LIST":
                    closeAppointmentList(AppointmentListFragment.this);
                    break;
                case "com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE":
                    // A completed questionnaire restarts the view model's full load.
                    viewModel.startLoading();
                    break;
                // A refresh request and an arrival-monitoring update are handled the same way: all
                // sections and the upcoming list reload, skipNextResult is armed so a following
                // request-code-2 result does not reload again, and the active patient's alerts are
                // refreshed.
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS":
                case "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED":
                    if (viewModel == null) {
                        // Returning here leaves onReceive, which has the same effect as break for
                        // this case.
                        return;
                    }
                    viewModel.reloadAll();
                    viewModel.refreshUpcoming();
                    skipNextResult = true;

                    if (context != null) {
                        AlertManager.getInstance().refreshPatient(context, ProxyUser.getActivePatient());
                    }
                    break;
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_SET_JUST_SCHEDULED_DETAILS": {
                    if (viewModel == null) {
                        return;
                    }
                    // The details from the broadcast, null when the extra is absent, replace the
                    // view model's copy; refreshBanner is then called so the view model can update
                    // from them.
                    JustScheduledDetails justScheduledDetails = intent.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
                    viewModel.setJustScheduledDetails(justScheduledDetails);
                    viewModel.refreshBanner();
                    break;
                }

                case "epic.mychart.android.library.broadcast.CancelAppointmentActivity#ACTION_CLEAR_JUST_SCHEDULED_DETAILS": {
                    if (viewModel == null) {
                        return;
                    }
                    // Clearing uses the same path as setting, but passes null details.
                    viewModel.setJustScheduledDetails(null);
                    viewModel.refreshBanner();
                    break;
                }
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE":
                    // A community connection change restarts the full load; nothing happens if the
                    // view model is not yet set.
                    Optional.ofNullable(viewModel)
                            .ifPresent(AppointmentListViewModel::startLoading);
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER":

                    CommunityDataSourceRefreshView.CommunityDataRefreshInfo info =
                            IntentCompat.getParcelableExtra(intent, "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO",
                                    CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class);

                    // The banner text is replaced only while bannerActive is true; an inactive
                    // banner ignores the info, and a missing extra leaves the banner unchanged.
                    if (bannerActive && info != null) {
                        refreshBanner.updateBannerText(info);
                        refreshBanner.setVisibility(View.VISIBLE);
                    }
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA":
                    // The banner is reset first, and updateBanner then either starts a community
                    // refresh, shows the current text, or hides the banner, depending on
                    // bannerActive.
                    refreshBanner.resetBanner();
                    updateBanner();
                    break;
            }
        }
    };

    ////////////////////////////////////////////////////////////////////////////////
    // View Assignment
    ////////////////////////////////////////////////////////////////////////////////

    private final List listItems = new ArrayList<>();
    /**
     * Always the last adapter section; its index carries the height in pixels of blank space below
     * the items, 0 while the schedule button is hidden.
     */
    private final AppointmentListAdapter.FooterSection bottomSpacer = new AppointmentListAdapter.FooterSection(0);

    /**
     * Rebuilds the whole list from vm and rebinds every event group. A null view model leaves the
     * current list and bindings untouched.
     */
    private void onViewModelChanged(AppointmentListViewModel vm)
    {
        if (vm == null) {
            return;
        }
        // Bindings this fragment made earlier are removed first, so the bind calls below start
        // again from none.
        PEBindingManager.removeBindingsFromObserver(this);
        listItems.clear();

        for(AppointmentSectionViewModel item : vm.sectionViewModels) {
            // PastAppointmentsViewModel sections get an ItemSection, which must be a subtype of
            // AppointmentSection for this assignment; every other section view model gets a plain
            // AppointmentSection.
            AppointmentListAdapter.AppointmentSection section = (item instanceof PastAppointmentsViewModel) ?
                    new AppointmentListAdapter.ItemSection() :
                    new AppointmentListAdapter.AppointmentSection();

            section.attach(item);
            listItems.add(section);
        }
        // The spacer is appended after all sections, so even a view model with no sections yields
        // a one-item list.
        listItems.add(bottomSpacer);
        adapter.setSections(listItems);

        // The view model's schedulingEnabled flag decides whether the bottom button is shown and
        // whether the spacer reserves room for it.
        if (vm.schedulingEnabled) {
            showScheduleButton();
        } else {
            hideScheduleButton();
        }

        // bindBannerEvents is last in this sequence and also calls setupBanner on the refresh
        // banner.
        bindLoadingEvents(vm);
        bindAppointmentEvents(vm);
        bindAllEvents(vm);
        bindWaitListEvents(vm);
        bindBannerEvents(vm);
    }

    /**
     * Setting the spacer to 0 removes the blank space that showScheduleButton reserved for the
     * button.
     */
    private void hideScheduleButton() {
        scheduleButton.setVisibility(View.GONE);
        bottomSpacer.setIndex(0);
    }

    /**
     * The click listener is set through the instrumentation helper, and the button is given the
     * recycler view.
     */
    private void showScheduleButton() {
        scheduleButton.setVisibility(View.VISIBLE);
        InstrumentationCallbacks.setOnClickListenerCalled(scheduleButton, this::onScheduleClick);
        scheduleButton.setRecyclerView(recyclerView);

        // The margin dimension is rounded to whole pixels, so 16.4 becomes 16; without a context
        // it is 0.
        final int bottomMargin = getContext() != null ?
                Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin)) :
                0;

        // Scroll the content of the recycler view if the schedule button blocks any of the content.
        scheduleButton.getViewTreeObserver().addOnGlobalLayoutListener(() ->
                updateButtonMargin(bottomMargin)
        );
    }

    /**
     * Called from the layout listener; for example, a 120 px button with a 16 px margin gives a
     * 152 px spacer.
     */
    private void updateButtonMargin(int bottomMargin) {
        // Leave room below the last item for the button height plus a margin on each side.
        bottomSpacer.setIndex(scheduleButton.getHeight() + (bottomMargin * 2));
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Event Binding
    ////////////////////////////////////////////////////////////////////////////////

    private void bindAllEvents (AppointmentListViewModel vm) {
        // Every handler receives this fragment as its first argument; instance handlers are bound
        // through this and static ones through the class. appointmentViewed goes to handleCheckIn,
        // while appointmentDetailsOpened and appointmentSelected open the detail and notes
        // screens.
        vm.appointmentViewed.bind(this, this::handleCheckIn);
        vm.appointmentDetailsOpened.bind(this, this::openAppointmentOrVisit);
        vm.appointmentSelected.bind(this, this::openVisitDetails);
        vm.deepLinkEvent.bind(this, AppointmentListFragment::openDeepLink);
        vm.scheduleRequested.bind(this, this::setRefreshPending);
        // appointmentCancelled and cancelRequestSent both start the cancel screen with request
        // code 4 and differ only in the boolean flag passed to
        // CancelAppointmentActivity.createIntent.
        vm.appointmentCancelled.bind(this, AppointmentListFragment::startCancelForResult);
        vm.cancelRequestSent.bind(this, AppointmentListFragment::startCancelAppointment);
        vm.callRequested.bind(this, AppointmentListFragment::showAppointment);
        vm.videoVisitOpened.bind(this, AppointmentListFragment::startEcheckin);
        vm.appointmentRescheduled.bind(this, AppointmentListFragment::openArrivalMonitor);
        vm.loadingState.bindAndFire(this, AppointmentListFragment::updateLoadingState);
    }

    /**
     * A selected appointment request opens its custom feature, and a wait-list request opens the
     * scheduling deep link with the ticket workflow.
     */
    private void bindAppointmentEvents (AppointmentListViewModel vm) {
        vm.appointmentRequestSelected.bind(this, this::openCustomFeature);
        vm.waitListRequested.bind(this, AppointmentListFragment::openSchedulingWorkflow);
    }

    /**
     * An opened entry is routed to onWaitListLeft, which declines it, and a selected entry to
     * onWaitListJoined, which accepts it; both the error and the completion of an offer response
     * end with a patient alert refresh.
     */
    private void bindWaitListEvents (AppointmentListViewModel vm) {
        vm.waitListEntryOpened.bind(this, AppointmentListFragment::onWaitListLeft);
        vm.waitListEntrySelected.bind(this, AppointmentListFragment::onWaitListJoined);
        vm.respondToOfferError.bind(this, AppointmentListFragment::refreshAfterAlert);
        vm.respondToOfferCompleted.bind(this, AppointmentListFragment::showAlertMessage);
    }

    /**
     * setupBanner must run before the bindings so the banner is tied to this view model before any
     * of its events fire.
     */
    private void bindBannerEvents(AppointmentListViewModel viewModel)
    {
        refreshBanner.setupBanner(viewModel);

        // Bind banner organization info icon.
        viewModel.rescheduleRequested.bind(this, AppointmentListFragment::showOrganizationInfo);

        // Every non-null loadingChanged value updates bannerActive and redraws the banner through
        // updateBanner.
        viewModel.loadingChanged.bind(this, this::setBannerActive);

        viewModel.refreshBannerTapped.bind(this, AppointmentListFragment::openCommunityUpdate);
    }

    ////////////////////////////////////////////////////////////////////////////////
    //Events
    ////////////////////////////////////////////////////////////////////////////////
    private void onScheduleClick(View view) {
        openScheduling();
    }

    ////////////////////////////////////////////////////////////////////////////////
    //Actions
    ////////////////////////////////////////////////////////////////////////////////
    public static void closeAppointmentList(AppointmentListFragment source) {
        // Static so the receiver can call it with its outer instance; the fragment finishes
        // through finishFragment.
        source.finishFragment();
    }

    /**
     * When bannerActive is true and community data needs refreshing, this starts a refresh under
     * feature code "70" and does not change the banner's visibility in that branch. Otherwise an
     * active banner shows its current text and an inactive one is hidden.
     */
    private void updateBanner()
    {
        if (bannerActive)
        {
            if (CommunityUtil.shouldRefreshCommunityData()) {
                CommunityUpdateStatusManager.getInstance().setFeature("70");
                CommunityUpdateStatusManager.refreshIfNeeded(getContext());
            } else {
                refreshBanner.updateBannerText();
                refreshBanner.setVisibility(View.VISIBLE);
            }
        } else {
            refreshBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the account management screen in the appointments context; nothing happens if
     * CommunityUtil returns no intent.
     */
    private static void openCommunityUpdate(AppointmentListFragment source) {
        Intent intent = CommunityUtil.getManageMyAccountsIntent(source.getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.APPOINTMENTS);

        if (intent != null) {
            source.startActivity(intent);
        }
    }

    /**
     * A null value is ignored and leaves both bannerActive and the banner as they were.
     */
    private void setBannerActive(AppointmentListFragment source, Boolean isActive) {
        if (isActive != null) {
            bannerActive = isActive;
            source.updateBanner();
        }
    }

    /**
     * Opens the future appointment for the CSN extra. The extra is removed only when the
     * appointment is actually opened, so with a blank CSN or FutureAppointmentFragment unavailable
     * it stays on the intent for a later attach. The just-scheduled details are forwarded to the
     * detail screen but not removed, so onCreate still reads them.
     */
    private void openPendingAppointment () {
        Activity activity = getActivity();

        if (activity != null) {
            Intent intent = activity.getIntent();

            if (intent != null) {
                String csn = intent.getStringExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN");

                if (!StringUtils.isNullOrWhiteSpace(csn) && FutureAppointmentFragment.isAvailable()) {
                    JustScheduledDetails justScheduledDetails = intent.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
                    intent.removeExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN");

                    startActivity (FutureAppointmentFragment.buildIntent(activity, csn, false, null, null, justScheduledDetails));
                }
            }
        }
    }

    /**
     * A one-way switch: once set, unregisterReceivers refreshes patient alerts when this screen is
     * destroyed.
     */
    private void setRefreshPending(AppointmentListFragment fragment) {
        refreshPending = true;
    }

    /**
     * Runs the scheduling deep link with workflow=ticket; without a context nothing is opened.
     */
    private static void openSchedulingWorkflow(AppointmentListFragment fragment) {
        Context context = fragment.getContext();
        if (context == null)
        {
            return;
        }

        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("workflow", "ticket");
        DeepLinkManager.executeUrl(context, DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, queryParams));
    }

    /**
     * The schedule button only acts when getSchedulingType returns WEB, running the scheduling
     * deep link with no query parameters; with any other type the click does nothing.
     */
    private void openScheduling() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (AppointmentService.getSchedulingType() == SchedulingType.WEB) {
            DeepLinkManager.executeUrl(context, DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, null));
        }
    }

    /**
     * Builds the custom feature from the request's FDI ID and order ID and launches it on the host
     * activity; a detached fragment does nothing.
     */
    private void openCustomFeature(AppointmentListFragment fragment, AppointmentRequest request) {
        if (getActivity() == null) {
            return;
        }

        CustomFeature feature = CustomFeature.createWithDetail(request.getFdiID(), true, request.getOrderID());
        feature.launchFeature(getActivity(), null, null, null, true);
    }

    /**
     * An appointment with a CSN opens eCheck-in through a deep link; a null appointment or blank
     * CSN shows the generic server error toast instead. The last query flag is true only when the
     * eCheck-in status is Completed.
     */
    private static void startEcheckin(AppointmentListFragment source, Appointment appointment) {
        Context context = source.getContext();

        if (context == null) {
            return;
        }

        if (appointment != null && !StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            HashMap<String, String> params = EcheckinWebViewManager2.createQueryParams(
                    appointment.getCsn(),
                    false,
                    appointment.getOrganizationInfo(),
                    appointment.hasEVisit(),
                    appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed);

            String deeplink = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN, params);

            DeepLinkManager.executeUrl(context, deeplink);
        } else {
            Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the call-to-cancel dialog for the appointment; a missing context or appointment does
     * nothing.
     */
    private static void showAppointment(AppointmentListFragment source, Appointment appointment) {
        Context context = source.getContext();

        if (context != null && appointment != null) {
            AppointmentDialogHelper.showCallToCancelDialog(context, appointment);
        }
    }

    /**
     * Builds the arrival check-in intent from the appointment's CSN, its display date and the
     * active patient, then starts it from the context rather than through the fragment.
     */
    private static void openArrivalMonitor(AppointmentListFragment source, Appointment appointment) {
        Context context = source.getContext();

        if (context != null && appointment != null) {

            Intent intent = AppointmentLocationManager.buildCheckInIntent(
                    context,
                    appointment.getCsn(),
                    MonitoredForArrivalAppointment.getDisplayDate(appointment),
                    ProxyUser.getActivePatient(),
                    false,
                    true);
            context.startActivity(intent);
        }
    }

    /**
     * Executes only the first entry of the appointment's deep link list, cast to String; an
     * appointment with a null list does nothing.
     */
    private static void openDeepLink(AppointmentListFragment source, Appointment clickedAppt) {
        if (clickedAppt != null && clickedAppt.getDeepLinks() != null) {
            DeepLinkManager.executeUrl(source.getContext(), (String) clickedAppt.getDeepLinks().get(0));
        }
    }

    /**
     * Needs a context, an appointment and its organization info; the context is cast to
     * FragmentActivity to reach the fragment manager that shows the organization popup.
     */
    private static void showOrganizationInfo(AppointmentListFragment source, Appointment appointment)
    {
        if (source.getContext() != null && appointment != null && appointment.getOrganizationInfo() != null) {
            Context context = source.getContext();
            String logoUrl = appointment.getLogoUrl(context);
            CommunityDataSourceFragment.newInstance(Collections.singletonList(appointment.getOrganizationInfo()), logoUrl, true).show(((FragmentActivity)context).getSupportFragmentManager(), "OrganizationInfoPopup");
        }
    }

    /**
     * Opens past visit details in notes-first mode when canViewPastVisitDetails allows it;
     * otherwise it opens the notes intent. That intent's fourth argument is true unless the AVS
     * type is MobileOptimized, and its fifth is true only for a PastAdmission.
     */
    private void openVisitDetails(AppointmentListFragment source, @Nullable Appointment appointment) {
        if (appointment != null && source.getContext() != null) {
            if (canViewPastVisitDetails(appointment)) {
                openPastVisitDetails(source.getContext(), appointment, true);
                return;
            }
            source.startActivity(AppointmentWebIntents.createNotesIntent(
                    source.getContext(),
                    appointment.getOrganizationInfo(),
                    appointment.getCsn(),
                    appointment.getAvsType() != Appointment.AvsType.MobileOptimized,
                    appointment.getVisitCategory() == Appointment.VisitCategory.PastAdmission));
        }
    }

    /**
     * Picks the deep link target and its query keys: notesFirst uses PAST_ADMISSION_NOTES with
     * NotesFirst mode; otherwise the target is PAST_APPOINTMENT when the appointment has a DAT and
     * PAST_APPOINTMENT3 when it does not. For example, notesFirst false with a blank DAT gives
     * PAST_APPOINTMENT3 keyed by csn. Nothing is opened if the Visits component API is
     * unavailable.
     */
    private void openPastVisitDetails (@NonNull Context context, @NonNull Appointment appointment, boolean notesFirst) {
        IVisitsComponentAPI visitsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
        if (visitsComponentAPI == null) return;

        DeepLinkFeatureIdentifier featureIdentifier = notesFirst ? DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES : DeepLinkFeatureIdentifier.PAST_APPOINTMENT;
        PageMode pageMode = notesFirst ? PageMode.NotesFirst : PageMode.Default;

        if (!notesFirst) {
            if (!StringUtils.isNullOrWhiteSpace(appointment.getDat())) {
                featureIdentifier = DeepLinkFeatureIdentifier.PAST_APPOINTMENT;
            }
            else {
                featureIdentifier = DeepLinkFeatureIdentifier.PAST_APPOINTMENT3;
            }
        }

        HashMap<String, String> params = new HashMap<>();

        // Only PAST_APPOINTMENT3 is keyed by csn; the other two targets send the dat value.
        if (featureIdentifier == DeepLinkFeatureIdentifier.PAST_APPOINTMENT3) {
            params.put("csn", appointment.getCsn());
        }
        else {
            params.put("dat", appointment.getDat());
        }

        // The mode key is added only when the appointment hasMoPvd, with the value "notesfirst" or
        // "default"; on paths gated by canViewPastVisitDetails that condition always holds.
        if (appointment.hasMoPvd()) {
            params.put(visitsComponentAPI.getMOPastVisitDetailsModeQSP(), pageMode.getValue());
        }

        if (appointment.isExternal()) {
            params.put(visitsComponentAPI.getMOPastVisitDetailsIsExternalQSP(), "1");
        }

        String deepLink = DeepLinkManager.buildDeepLinkUrl("epichttp://", featureIdentifier, params);
        // The appointment's organization info is attached to the deep link before it is executed.
        WebPortalDeepLink webPortalDeepLink = new WebPortalDeepLink(deepLink);
        webPortalDeepLink.setExternalOrgInfo(appointment.getOrganizationInfo());

        DeepLinkManager.executeDeepLink(context, webPortalDeepLink);
    }

    /**
     * Chooses at most one screen for the appointment, in this order: the on-demand video path,
     * visit details when hasVisitDetails is true, past visit details when permitted, a conditional
     * past-visit branch, and finally the after-visit summary. Each branch that opens past visit
     * details returns right away; the others set intent, which is started at the end when
     * non-null.
     */
    private void openAppointmentOrVisit(AppointmentListFragment source, Appointment appointment) {
        Context context = source.getContext();

        if (appointment != null && context != null) {
            Intent intent = null;
            boolean canViewPastVisitDetails = canViewPastVisitDetails(appointment);

            // An unverified on-demand video visit is checked before any other branch; the loading
            // dialog stays up until the reload task passed to TelemedicineUtil finishes.
            if (appointment.isUnverifiedOnDemandVideoVisit()) {
                // Unverified on-demand video visits are launched through TelemedicineUtil
                source.showLoadingDialog(source.getContext().getString(R.string.wp_generic_loading_info_message));
                // This path passes an AppointmentListReloadTask, while handleCheckIn passes an
                // AppointmentListRefreshTask.
                TelemedicineUtil.requestProxyAccessUrl(ProxyUser.getActivePatientContext(), getActivity(), appointment, new AppointmentListReloadTask(this, source));
                return;
            }

            // The organization info must be non-null in this branch, because its organization ID
            // is read directly.
            if(appointment.hasVisitDetails()) {
                intent = AppointmentWebIntents.createVisitDetailsIntent(
                        context,
                        appointment.getVisitId(),
                        appointment.getOrganizationInfo().getOrganizationID());
            }
            else if (canViewPastVisitDetails && AppointmentDisplayManager.isPastVisit(appointment)) {
                openPastVisitDetails(context, appointment, false);
                return;
            }
            else if (AppointmentDisplayManager.isPastVisit(appointment) && (appointment.getAvsType() != Appointment.AvsType.MobileOptimized || StringUtils.isNullOrWhiteSpace(appointment.getCsn()))) {
                if (AppointmentDisplayManager.shouldOpenPastVisitDetails(appointment)) {
                    openPastVisitDetails(context, appointment, false);
                    return;
                }
            }
            else {
                // Remaining case: an appointment that is not a past visit, or a past visit with a
                // mobile-optimized AVS and a CSN.
                intent = AppointmentWebIntents.createAfterVisitSummaryIntent(
                        context,
                        appointment,
                        appointment.getVisitCategory() == Appointment.VisitCategory.PastAdmission,
                        appointment.getOrganizationInfo(),
                        null);
            }

            if (intent != null) {
                source.startActivity(intent);
            }
        }
    }

    /**
     * Handler for appointmentViewed. Unverified on-demand video visits go through TelemedicineUtil
     * behind a loading dialog; any other appointment opens the future appointment screen when that
     * feature is available, and a null intent is ignored.
     */
    private void handleCheckIn(AppointmentListFragment source, Appointment appointment) {
        if (source.getContext() == null || appointment == null) {
            return;
        }

        if (appointment.isUnverifiedOnDemandVideoVisit()) {
            // Unverified on-demand video visits are launched through TelemedicineUtil
            source.showLoadingDialog(source.getContext().getString(R.string.wp_generic_loading_info_message));
            TelemedicineUtil.requestProxyAccessUrl(ProxyUser.getActivePatientContext(), getActivity(), appointment, new AppointmentListRefreshTask(this, source));
            return;
        }

        if (FutureAppointmentFragment.isAvailable()) {
            Intent intent = FutureAppointmentFragment.buildIntent(source.getContext(), appointment);

            if (intent != null) {
                source.startActivity(intent);
            }
        }
    }

    /**
     * Starts the cancel screen with flag false under request code 4; onPostLoginActivityResult
     * handles the result.
     */
    private static void startCancelAppointment(AppointmentListFragment source, Appointment appointment) {
        Context context = source.getContext();

        if (context != null && appointment != null) {
            Intent intent = CancelAppointmentActivity.createIntent(context, appointment, false);
            source.startActivityForResult(intent, 4);
        }
    }

    /**
     * Same as startCancelAppointment but with the flag set to true, so both results arrive under
     * request code 4.
     */
    private static void startCancelForResult(AppointmentListFragment source, Appointment appointment) {
        Context context = source.getContext();

        if (context != null && appointment != null) {
            Intent intent = CancelAppointmentActivity.createIntent(context, appointment, true);
            source.startActivityForResult(intent, 4);
        }
    }

    /**
     * The entry is accepted through the view model only when a context, the entry and the view
     * model all exist.
     */
    private static void onWaitListJoined(AppointmentListFragment source, WaitListEntry joinedWaitList) {
        if (source.getContext() == null || joinedWaitList == null || source.viewModel == null) {
            return;
        }
        source.viewModel.acceptWaitListEntry(joinedWaitList);
    }

    /**
     * Declines through the view model under the same guard as onWaitListJoined.
     */
    private static void onWaitListLeft(AppointmentListFragment source, WaitListEntry waitListEntry) {
        if (source.getContext() == null || waitListEntry == null || source.viewModel == null) {
            return;
        }
        source.viewModel.declineWaitListEntry(waitListEntry);
    }

    /**
     * Shows the offer error dialog and then refreshes the active patient's alerts.
     */
    private static void refreshAfterAlert (AppointmentListFragment source, ServiceResponse response) {
        if (source.getContext() == null) {
            return;
        }
        AppointmentDialogHelper.showOfferError(source.getContext());
        AlertManager.getInstance().refreshPatient(source.getContext(), ProxyUser.getActivePatient());
    }

    /**
     * Shows the offer response dialog with the accepted flag, then refreshes the active patient's
     * alerts.
     */
    private static void showAlertMessage (AppointmentListFragment source, AppointmentListViewModel.OfferResponseEvent offerResponseEvent) {
        if (source.getContext() == null || offerResponseEvent == null) {
            return;
        }
        AppointmentDialogHelper.showOfferResponseDialog(source.getContext(), offerResponseEvent.response, offerResponseEvent.isAccepted);
        AlertManager.getInstance().refreshPatient(source.getContext(), ProxyUser.getActivePatient());
    }

    /**
     * The previous value is not used. The loading dialog is shown only for TRUE with a context
     * available; false, null or a missing context hide it.
     */
    private static void updateLoadingState(AppointmentListFragment source, Boolean previous, Boolean nextState) {
        if (source.getContext() != null && nextState != null && nextState) {
            source.showLoadingDialog(source.getContext().getString(R.string.wp_generic_loading_info_message));
        } else {
            source.hideLoadingDialog();
        }
    }

    /**
     * Returns false when there is no current user; otherwise it checks the person at index
     * visitSecurityPointDates against visitSecurityPoints.
     */
    public static boolean hasAnySecurityPoint (int visitSecurityPointDates) {

        ProxyUser proxyUser = ProxyUser.getCurrentUserOrNull();

        if (proxyUser == null) {
            return false;
        }

        return MyChartPerson.hasAtLeastOneOf(visitSecurityPoints, proxyUser.getPersonAt(visitSecurityPointDates));
    }

    @Override
    public void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 reloads all sections, the banner and the upcoming list, unless a
        // broadcast armed skipNextResult, in which case that one result only clears the flag.
        switch (requestCode) {
            case 2: {
                if (skipNextResult) {
                    skipNextResult = false;
                } else {
                    if (viewModel != null) {
                        viewModel.reloadAll();
                        viewModel.refreshBanner();
                        viewModel.refreshUpcoming();
                    }
                }
                break;
            }
            case 4:
                // Result code 102 reloads everything. Otherwise a direct-cancel result reloads
                // only if at least one appointment was canceled, but always refreshes arrival
                // monitoring; for example, extras_isDirCancel true with an empty list only
                // refreshes monitoring.
                if (resultCode == 102) {
                    viewModel.reloadAll();
                    viewModel.refreshBanner();
                    viewModel.refreshUpcoming();
                } else if (data != null && data.getBooleanExtra("extras_isDirCancel", false)) {
                    ArrayList<String> canceledAppts = data.getStringArrayListExtra("extras_canceled_appts");
                    if (canceledAppts != null && canceledAppts.size() > 0) {
                        if (viewModel != null) {
                            viewModel.reloadAll();
                            viewModel.refreshBanner();
                            viewModel.refreshUpcoming();
                        }
                    }
                    AppointmentLocationManager.refreshMonitoring(getContext());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Its values are sent as the mode query parameter in openPastVisitDetails.
     */
    public enum PageMode {
        NotesFirst ("notesfirst"),
        Default ("default");

        private final String _value;

        PageMode(String value) {
            _value = value;
        }

        public String getValue() {
            return _value;
        }
    }

    /**
     * All three must hold: the active person has the PASTVISITDETAILS security point, the past
     * visit details feature is available, and the appointment hasMoPvd.
     */
    public static boolean canViewPastVisitDetails(@NonNull Appointment appointment) {
        return MyChartPerson.hasSecurityPoint("PASTVISITDETAILS", ProxyUser.getActivePerson()) && ProxyUser.isFeatureAvailable(EpicServicesAvailable2024.PAST_VISIT_DETAILS) && appointment.hasMoPvd();
    }

    /**
     * Static helper that only hides the given fragment's loading dialog.
     */
    public static void hideLoadingDialogFor (AppointmentListFragment fragment) {
        fragment.hideLoadingDialog();
    }

    /**
     * Behaves the same as hideLoadingDialogFor.
     */
    public static void hideLoadingDialogAlt (AppointmentListFragment fragment) {
        fragment.hideLoadingDialog();
    }

    /**
     * Bound to appointmentsRefreshed. Shows a VisitGuideDialogFragment under the tag
     * "appointments.pvgloading" on the host activity's fragment manager; the fragment argument is
     * not read, and a detached fragment shows nothing.
     */
    private void showLoadingDialog2 (AppointmentListFragment fragment) {
        DialogFragment dialogFragment = VisitGuideDialogFragment.newInstance();
        FragmentActivity activity = getActivity();
        if(activity == null)
        {
            return;
        }

        dialogFragment.show(activity.getSupportFragmentManager(), "appointments.pvgloading");
    }

    private void bindLoadingEvents (AppointmentListViewModel vm) {
        // The only binding in this group; onViewModelChanged runs it first.
        vm.appointmentsRefreshed.bind(this, this::showLoadingDialog2);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public boolean supportsH2GLaunchContext()
    {
        return true;
    }
}
