/*
 * Drives the appointment list screen. It builds one section view model per list section, registers
 * itself as each section's event target, loads data from AppointmentService into those sections,
 * and republishes section events as observables for the view. startLoading fills the
 * just-scheduled banner and then starts the request, upcoming and past loads; later refresh and
 * reload calls repeat single parts. Past appointments come either from tracker-based incremental
 * loading or from an ID-paged cursor, chosen by a feature check. The state for both modes
 * (trackers, currentId, initialLoadDone) lives in this object between callbacks.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.authentication.login.utilities.ObjectUtils;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IDType;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventObservable;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentListResponse;
import epic.mychart.android.library.appointments.Services.AppointmentRequestsResponse;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.AppointmentService.AppointmentCancellationType;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static epic.mychart.android.library.appointments.ViewModels.AppointmentListSectionType.APPOINTMENT_REQUESTS;
import static epic.mychart.android.library.appointments.ViewModels.AppointmentListSectionType.FUTURE;
import static epic.mychart.android.library.appointments.ViewModels.AppointmentListSectionType.INPROGRESS;
import static epic.mychart.android.library.appointments.ViewModels.AppointmentListSectionType.PAST;
import static epic.mychart.android.library.appointments.ViewModels.AppointmentListSectionType.PVG;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * The ViewModel for the appointment list.
 */
public class AppointmentListViewModel extends ViewModel
        implements VisitGuideListViewModel.VisitGuideListListener, AppointmentRequestListViewModel.Listener,
                   WaitListViewModel.Listener, UpcomingAppointmentsViewModel.UpcomingAppointmentsListener,
                   FutureAppointmentsViewModel.FutureAppointmentsView,
                   PastAppointmentsViewModel.PastAppointmentsListener,
                   CommunityDataSourceRefreshView.IOnRefreshBannerTappedDelegate {

    /**
     * A container class for different sections of the appointment list. This keeps the ordering of the cells
     * consistent with the order the sections are declared.
     */
    private class AppointmentListSectionsContainer extends ArrayList<AppointmentSectionViewModel> {
        {
            // One section per type is created in orderedSections order through its public
            // no-argument constructor. Lookups elsewhere use section.index() as the list position,
            // so this order must match those indexes.
            for (AppointmentListSectionType sectionType : AppointmentListSectionType.orderedSections()) {
                Class<? extends AppointmentSectionViewModel> cls = sectionType.getViewModelClass();
                try {
                    AppointmentSectionViewModel component = cls.getConstructor().newInstance();
                    add(component);
                } catch (Exception e) {
                    // Any reflective failure, including an exception thrown inside a section
                    // constructor, becomes an Error that fails construction of the whole view
                    // model.
                    throw new Error(
                            "View model manager class does not implement the required constructor with no parameters");
                }
            }
        }
    }

    /**
     * Wrapper class for an offer-related event.
     */
    public static class OfferSelectedEvent {
        public Appointment appointment;
        public WaitListEntry waitListEntry;

        public OfferSelectedEvent(Appointment appointment, WaitListEntry entry) {
            this.appointment = appointment;
            this.waitListEntry = entry;
        }
    }

    /**
     * Wrapper class for an offer response.
     */
    public static class OfferResponseEvent {
        public RespondToOfferResponse response;
        public boolean isAccepted;

        public OfferResponseEvent(RespondToOfferResponse response, boolean isAccepted) {
            this.response = response;
            this.isAccepted = isAccepted;
        }
    }

    /**
     * Class for placing future and past appointments in the right categories
     */
    public class AppointmentPartitioner {

        private List<Appointment> futureAppointments;
        private List<Appointment> pastAppointments;
        private List<Appointment> inProgressAppointments;

        public AppointmentPartitioner(List<Appointment> appointments) {

            this.futureAppointments = new ArrayList<>();
            this.pastAppointments = new ArrayList<>();
            this.inProgressAppointments = new ArrayList<>();

            // A null or empty input leaves all three lists empty rather than null, so callers can
            // use the getters directly.
            if (appointments == null || appointments.size() == 0) {
                return;
            }

            // The date that signifies the end of the seven day window that we display in the app
            // We use this to separate the future appointments from the upcoming appointments
            Date sevenDayWindowEnd = AppointmentService.getSevenDayWindowEnd();

            // Each appointment lands in exactly one list, checked in this order: in progress, then
            // dated strictly after the window end as future, else the past list. For example, an
            // on-demand visit dated after the window end goes to in progress, and one dated
            // exactly at the window end goes to past because after is strict.
            for (int i = 0; i < appointments.size(); i++) {
                Appointment appt = appointments.get(i);
                Date apptDate = appt.getAdjustedDateTime();
                if (isInProgress(appt)) {
                    this.inProgressAppointments.add(appt);
                } else if (apptDate.after(sevenDayWindowEnd)) {
                    this.futureAppointments.add(appt);
                } else {
                    this.pastAppointments.add(appt);
                }
            }
        }

        public List<Appointment> getFutureAppointments() {
            return futureAppointments;
        }

        public List<Appointment> getInProgressAppointments() {
            return inProgressAppointments;
        }

        public List<Appointment> getPastAppointments() {
            return pastAppointments;
        }

        /**
         * Any one of e-visit, on-demand or in-progress status is enough, so an e-visit counts as
         * in progress whatever its date.
         */
        public Boolean isInProgress(Appointment item) {
            if (item.hasEVisit()) { return TRUE; }

            // If it's on demand - it should be in progress
            if (item.isOnDemand()) { return TRUE; }
            if (item.isInProgress()) {return TRUE;}
            return FALSE;
        }
    }

    /**
     * Fires FALSE when a past load is skipped or starts with a reset, and TRUE the first time a
     * tracker-based load reports new data after a reset.
     */
    @NotNull public final PEEventInfoObservable<Boolean> loadingChanged = new PEEventInfoObservable<>();
    @NotNull public final PEEventObservable refreshBannerTapped = new PEEventObservable();
    @NotNull public final PEEventObservable appointmentsRefreshed = new PEEventObservable();
    @NotNull public final PEEventInfoObservable<AppointmentRequest> appointmentRequestSelected = new PEEventInfoObservable<>();

    // Other items
    @NotNull public final List<AppointmentSectionViewModel> sectionViewModels = new AppointmentListSectionsContainer();
    /**
     * Computed once when the view model is created, so it is never recomputed afterwards; it is
     * false for accounts whose ID type is REL_ID.
     */
    @NotNull public final boolean schedulingEnabled = AppointmentService.canSchedule() && !isRelIdAccount();

    //region Wait List and Offers
    @NotNull public final PEEventInfoObservable<WaitListEntry> waitListEntrySelected = new PEEventInfoObservable<>();
    @NotNull public final PEEventInfoObservable<WaitListEntry> waitListEntryOpened = new PEEventInfoObservable<>();

    /**
     * Event observable relaying an offer accept/decline call error.
     */
    @NotNull public final PEEventInfoObservable<ServiceResponse> respondToOfferError = new PEEventInfoObservable<>();

    /**
     * Event observable relaying the results of an offer accept/decline call.
     */
    @NotNull public final PEEventInfoObservable<OfferResponseEvent> respondToOfferCompleted = new PEEventInfoObservable<>();

    /**
     * Event containing a reference to an offer we tried to re-schedule.
     */
    @NotNull public final PEEventInfoObservable<OfferSelectedEvent> offerSelected = new PEEventInfoObservable<>();

    //endregion
    //region Cells and related
    /**
     * Event bubbled up from an appointment item indicating the appointment it refers to was just re-scheduled.
     */
    @NotNull public final PEEventInfoObservable<Appointment> appointmentRescheduled = new PEEventInfoObservable<>();

    /**
     * Event indicating a re-schedule has been requested for an appointment.
     */
    @NotNull public final PEEventInfoObservable<Appointment> rescheduleRequested = new PEEventInfoObservable<>();

    @NotNull public final PEEventInfoObservable<Appointment> appointmentDetailsOpened = new PEEventInfoObservable<>();

    /**
     * Event indicating eCheck-in has been requested for an appointment.
     */
    @NotNull public final PEEventInfoObservable<Appointment> videoVisitOpened = new PEEventInfoObservable<>();

    /**
     * Event indicating an appointment has been cancelled.
     */
    @NotNull public final PEEventInfoObservable<Appointment> appointmentCancelled = new PEEventInfoObservable<>();

    /**
     * Event indicating that a cancellation request was sent for an appointment.
     */
    @NotNull public final PEEventInfoObservable<Appointment> cancelRequestSent = new PEEventInfoObservable<>();

    /**
     * Event bubbled up from an appointment item indicating a phone call needs to be made.
     */
    @NotNull public final PEEventInfoObservable<Appointment> callRequested = new PEEventInfoObservable<>();

    //endregion
    //region Upcoming
    /**
     * Event indicating that a scheduling request was started.
     */
    @NotNull public final PEEventObservable scheduleRequested = new PEEventObservable();

    /**
     * Event indicating an upcoming appointment has been viewed.
     */
    @NotNull public final PEEventInfoObservable<Appointment> appointmentViewed = new PEEventInfoObservable<>();

    /**
     * Shared by visit guide clicks, review requests and directions requests, so observers cannot
     * tell those sources apart from this event alone.
     */
    public final PEEventInfoObservable<Appointment> appointmentSelected = new PEEventInfoObservable<>();

    /**
     * Event for opening an appointment's own deep link; no section of the list raises it yet.
     */
    public final PEEventInfoObservable<Appointment> deepLinkEvent = new PEEventInfoObservable<>();

    //endregion
    //region Miscellaneous
    /**
     * Keep track of the current loading status.
     */
    @NotNull public final PEChangeObservable<Boolean> loadingState = new PEChangeObservable<>(FALSE);

    @NotNull public final PEEventObservable waitListRequested = new PEEventObservable();
    //endregion
    private boolean started = false;
    /**
     * Cleared with the trackers on a reset and set when a tracker-based load first reports new
     * data, so the TRUE loading event fires once per reset.
     */
    private boolean initialLoadDone = false;
    /**
     * Stays null unless setJustScheduledDetails is called; the banner load passes it on either
     * way.
     */
    @Nullable private JustScheduledDetails justScheduledDetails;
    // Incremental loading trackers from the last appointments load
    @NotNull private final List<IncrementalLoadingTracker> appointments = new ArrayList<>();

    /**
     * Paging cursor for ID-based past loading; it starts at "-1", and each page callback replaces
     * it with the ID the service returns.
     */
    private final String defaultId = "-1";
    private String currentId = defaultId;
    /**
     * Sections that the upcoming-appointments load clears and fills.
     */
    private final List<AppointmentListSectionType> upcomingSections = new ArrayList<AppointmentListSectionType>() {
        {
            add(PVG);
            add(AppointmentListSectionType.OFFERS);
            add(AppointmentListSectionType.UPCOMING);
            add(FUTURE);
            add(INPROGRESS);
        }
    };
    /**
     * Only the PAST section receives past appointment results.
     */
    private final List<AppointmentListSectionType> pastSections = new ArrayList<AppointmentListSectionType>() {
        {
            add(PAST);
        }
    };
    private final List<AppointmentListSectionType> requestSections = new ArrayList<AppointmentListSectionType>() {
        {
            add(APPOINTMENT_REQUESTS);
        }
    };

    /**
     * Set once a requests response contains requests or schedulable ones. Nothing here sets it
     * back, so from then on each requests load clears the section before fetching.
     */
    private boolean shouldRefreshRequests = false;

    public AppointmentListViewModel() {
        // Wire the sections ViewModels to us
        for (AppointmentSectionViewModel section : sectionViewModels) {
            // Each section reports its events back through this object's listener methods.
            section.onEvent(this);
        }
    }

    /**
     * Saves the JustScheduledDetails object used for the just-scheduled banner.
     */
    public void setJustScheduledDetails(JustScheduledDetails details) {
        justScheduledDetails = details;
    }

    /**
     * Cause the indicated wait list entry to be accepted.
     */
    public void acceptWaitListEntry(WaitListEntry entry) {
        respondToWaitListEntry(entry, true);
    }

    /**
     * Cause the indicated wait list entry to be declined.
     */
    public void declineWaitListEntry(WaitListEntry entry) {
        respondToWaitListEntry(entry, false);
    }

    /**
     * Returns true if loading has been started for this view model.
     */
    public boolean hasStarted() {
        return started;
    }

    public void startLoading() {
        started = true;
        // The banner is filled at once from justScheduledDetails, while the request, upcoming and
        // past sections are filled when their service callbacks return.
        loadJustScheduledBanner();
        loadAppointmentRequests();
        loadUpcomingAppointments();
        // Passing true resets paging and trackers, so past appointments load from the start.
        loadData(true);
    }

    public void reloadAll() {
        loadData(true);
    }

    /**
     * Reloads the appointment requests section.
     */
    public void refreshRequests() {
        loadAppointmentRequests();
    }

    public void refreshUpcoming() {
        loadUpcomingAppointments();
    }

    public void refreshBanner() {
        loadJustScheduledBanner();
    }

    private boolean isRelIdAccount() {
        MyChartPerson person = ProxyUser.getActivePatient();
        // With no active patient the account is not treated as REL_ID, and a null ID type counts
        // as UNKNOWN.
        if (person == null) {
            return false;
        }
        IDType idType = (IDType) ObjectUtils.firstNonNullOrDefault(
                person.getAccountIdType(), IDType.UNKNOWN);
        return idType.equals(IDType.REL_ID);
    }

    //region Loading internals
    private void loadAppointmentsById(final boolean resetId) {
        if (resetId) {
            // A reset puts the cursor back to "-1", the same value it starts with.
            currentId = String.valueOf(-1);
        }
        AppointmentService.loadPastAppointmentsPage(this.currentId, new AppointmentService.PastAppointmentPageListener() {

            @Override
            public void onPastAppointmentsPageLoaded(List<Appointment> newItems, String loadedId) {
                // Reset our current ID so we know where we are
                currentId = loadedId;
                // A null or blank returned ID is passed to the section as its done flag.
                boolean trackingDone = isBlankIdValue(currentId);
                // No organizations are passed in this mode, and resetId chooses between replacing
                // the section's items and merging the new page.
                applySectionUpdates(newItems, null, resetId,trackingDone);
            }

            @Override
            public void onError(ServiceResponse error) {
                // On failure the enabled past sections are reset instead of updated.
                loadSections(pastSections);
            }
        });
    }

    private boolean isBlankIdValue(String id){

        return StringUtils.isNullOrWhiteSpace(id);
    }

    private void loadAppointments(final boolean resetLoaders) {
        if (resetLoaders) {
            // A reset discards the saved trackers and the initial-load mark before the service
            // call.
            appointments.clear();
            initialLoadDone = false;
        }
        // The current trackers are passed to the service and replaced by the ones its callback
        // returns.
        AppointmentService.loadPastAppointments(appointments, new AppointmentService.PastAppointmentsListener() {
            @Override
            public void onPastAppointmentsLoaded(List newItems, List<IncrementalLoadingTracker> trackers,
                                             List organizations, boolean hasNewData) {
                appointments.clear();
                appointments.addAll(trackers);
                // An empty tracker list counts as done, because areAllTrackersDone returns true
                // when there is nothing to check.
                boolean trackersDone = areAllTrackersDone(appointments);
                List<OrganizationInfo> nonTrackedOrganizations = getNonTrackedOrganizations(organizations, appointments);
                applySectionUpdates(newItems, nonTrackedOrganizations, resetLoaders, trackersDone);
                if (!initialLoadDone && hasNewData) {
                    initialLoadDone = true;
                    loadingChanged.fire(TRUE);
                }
            }

            @Override
            public void onError(ServiceResponse error) {
                loadSections(pastSections);
            }
        });
    }

    /**
     * Inside this method the appointments parameter shadows the tracker field of the same name, so
     * it holds the loaded appointments. A null orgs list is replaced by an empty one before it
     * reaches the sections.
     */
    private void applySectionUpdates(List<Appointment> appointments, List<OrganizationInfo> orgs, boolean useUpdates, boolean trackersDone) {
        if (orgs == null) {
            orgs = new ArrayList<>();
        }

        int sectionCount = sectionViewModels.size();

        for (AppointmentListSectionType section : pastSections) {

            // Out-of-range section indexes are skipped, just as findSectionViewModel returns null
            // for them.
            if (section.index() >= sectionCount) {
                continue;
            }

            AppointmentSectionViewModel sectionViewModel = findSectionViewModel(section);

            // Make sure we're supposed to refresh this section
            if (sectionViewModel == null || !sectionViewModel.isEnabled() || !(sectionViewModel instanceof AppointmentSectionViewModel.ListViewModel))
                continue;

            AppointmentSectionViewModel.ListViewModel listViewModel = (AppointmentSectionViewModel.ListViewModel) sectionViewModel;
            // useUpdates true replaces the section's items through loadItems; false merges them
            // through updateItems, as when the empty placeholder asks for more.
            if (useUpdates) {
                listViewModel.loadItems(appointments,trackersDone,orgs);
                continue;
            }
            listViewModel.updateItems(appointments,trackersDone,orgs);
        }
    }

    private void loadData(boolean useUpdates) {
        // Quick out if Recent Appointments are not accessible
        if (!AppointmentService.hasRecentAppointmentsAccess()) {
            loadingChanged.fire(FALSE);
            return;
        }

        // A full reload clears the enabled past sections and fires FALSE before the fetch starts.
        if (useUpdates) {
            refreshSections(pastSections);
            loadingChanged.fire(FALSE);
        }

        // The HAPPY_TOGETHER feature selects tracker-based loading; otherwise pages are fetched by
        // ID.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            loadAppointments(useUpdates);
        } else {
            loadAppointmentsById(useUpdates);
        }

    }

    private void loadSections(List<AppointmentListSectionType> sections) {
        for (AppointmentListSectionType section : sections) {
            // Sections are indexed directly here, so every type passed in must have an index
            // inside sectionViewModels or get throws.
            AppointmentSectionViewModel sectionViewModel = sectionViewModels.get(section.index());

            if(!sectionViewModel.isEnabled())
                continue;
            // reset is used on error paths, while refreshSections calls clearItems before a fetch.
            sectionViewModel.reset();
        }
    }

    private void refreshSections(List<AppointmentListSectionType> sections) {
        for (AppointmentListSectionType section : sections) {
            AppointmentSectionViewModel sectionViewModel = sectionViewModels.get(section.index());
            if(!sectionViewModel.isEnabled())
                continue;
            sectionViewModel.clearItems();
        }
    }
    //endregion

    //region Upcoming Appointments loading
    private void loadAppointmentRequests() {
        if (shouldRefreshRequests) {
            refreshSections(requestSections);
        }
        // The cast requires the APPOINTMENT_REQUESTS slot to hold an
        // AppointmentRequestListViewModel. A null or disabled section skips the service call.
        final AppointmentRequestListViewModel section =
                (AppointmentRequestListViewModel)findSectionViewModel(APPOINTMENT_REQUESTS);

        // Quick out if disabled section
        if (section == null || !section.isEnabled())
            return;

        AppointmentService.loadCurrentPatientAppointments(new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object result) {
                AppointmentRequestsResponse response = (AppointmentRequestsResponse)result;
                // The section receives both the request list and the schedulable count, even when
                // they are empty.
                section.setAppointmentRequests(response.getAppointmentRequests(), response.getNumSchedulableRequest());
                // Setting the flag needs a non-null list plus at least one request or schedulable
                // request; for example, an empty list with a count of 2 still sets it.
                if (response.getAppointmentRequests() != null && (response.getNumSchedulableRequest() > 0 ||
                        response.getAppointmentRequests().size() > 0)) {
                    shouldRefreshRequests = true;
                }
            }
        });
    }

    private void loadJustScheduledBanner() {
        final AppointmentBannerListViewModel section = (AppointmentBannerListViewModel)findSectionViewModel(AppointmentListSectionType.JUST_SCHEDULED_BANNER);
        if(section == null || !section.isEnabled())
            return;

        // A new blank Appointment carries the saved just-scheduled details to the banner section,
        // even when those details are null.
        Appointment appointment = new Appointment();
        appointment.setJustScheduledDetails(justScheduledDetails);

        section.refreshBanner(appointment);
    }

    private void loadUpcomingAppointments() {
        // QUick out if disabled section
        if(!AppointmentService.canUseAutoWaitList())
            return;

        refreshSections(upcomingSections);
        AppointmentService.loadFutureAppointments(new AppointmentService.FutureAppointmentsListener() {
            @Override
            public void onFutureAppointmentsLoaded(AppointmentListResponse appointmentResponse, List offers) {
                // Every enabled multi-list section among upcomingSections gets the same five
                // lists; sections of other types are skipped.
                AppointmentPartitioner partitioner = new AppointmentPartitioner(appointmentResponse.getAppointments());
                List<Appointment> futureAppointments = partitioner.getFutureAppointments();
                List<Appointment> pastAppointments = partitioner.getPastAppointments();
                // The partitioner's past list (appointments neither in progress nor after the
                // seven-day window end) goes first to loadLists, followed by future, wait list
                // entries, offers and in-progress.
                List<Appointment> inProgressAppointments = partitioner.getInProgressAppointments();
                // Set list of offers/waitlist entries.
                for (AppointmentListSectionType section : upcomingSections) {
                    AppointmentSectionViewModel sectionViewModel = findSectionViewModel(section);

                    // Make sure we're supposed to refresh this section
                    if (sectionViewModel == null || !sectionViewModel.isEnabled() || !(sectionViewModel instanceof AppointmentSectionViewModel.MultiListViewModel))
                        continue;

                    ((AppointmentSectionViewModel.MultiListViewModel)sectionViewModel).loadLists(pastAppointments, futureAppointments, appointmentResponse.getWaitListEntries(), offers, inProgressAppointments);
                }
            }

            @Override
            public void onFutureAppointmentsError(ServiceResponse error) {
                // On failure the enabled upcoming sections are reset.
                loadSections(upcomingSections);
            }
        });
    }

    //endregion

    //region Offers and Wait List
    private void respondToWaitListEntry(final WaitListEntry entry, final boolean accept) {
        // A success is published with the accept flag before the upcoming and request sections
        // reload; an error only publishes the error and reloads nothing.
        AppointmentService.respondToWaitListOffer(entry, accept, new AppointmentService.RespondToOfferListener() {
            @Override
            public void onOfferResponse(@NotNull RespondToOfferResponse serviceResponse) {
                respondToOfferCompleted.fire(new OfferResponseEvent(serviceResponse, accept));
                refreshUpcoming();
                refreshRequests();
            }

            @Override
            public void onError(ServiceResponse e) {
                respondToOfferError.fire(e);
            }
        });
    }
    //endregion

    private AppointmentSectionViewModel findSectionViewModel(AppointmentListSectionType sectionType) {
        // Returns null for an index past the end instead of throwing, and callers check for that.
        return sectionType.index() >= sectionViewModels.size() ? null : sectionViewModels.get(sectionType.index());
    }

    /**
     * Organizations are matched by ID against trackers that are done, so unfinished trackers do
     * not exclude theirs. For example, systems A, B and C, with A done and B still loading, give B
     * and C. A null or empty system list gives an empty list, and no trackers gives back the input
     * list itself.
     */
    private List<OrganizationInfo> getNonTrackedOrganizations(List<OrganizationInfo> systems,List<IncrementalLoadingTracker> trackers){
        List<OrganizationInfo> systemsNotTracked = new ArrayList<>();
        List<String> trackedSystemsIds = new ArrayList<>();
        if(systems==null||systems.size()==0){
            return systemsNotTracked;
        }

        if(trackers.size()==0){
            systemsNotTracked = systems;
            return systemsNotTracked;
        }

        for(IncrementalLoadingTracker tracker : trackers){
            if(tracker.isDone()){
                trackedSystemsIds.add(tracker.getOrganization().getOrganizationID());
            }
        }

        for(OrganizationInfo system : systems){
            String systemId = system.getOrganizationID();
            if(!trackedSystemsIds.contains(systemId)){
                systemsNotTracked.add(system);
            }
        }

        return systemsNotTracked;

    }

    private boolean areAllTrackersDone(List<IncrementalLoadingTracker> trackers) {
        for (IncrementalLoadingTracker tracker : trackers) {
            if (!tracker.isDone()) {
                return false;
            }
        }
        return true;
    }


    //region Event Forwarding
    @Override
    public void onAppointmentTapped(Appointment appointment) {
        appointmentViewed.fire(appointment);
    }

    public void onVisitGuideClicked(Appointment appointment) {
        appointmentSelected.fire(appointment);
    }

    @Override
    public void onDetailsRequested(Appointment appointment) {
        appointmentDetailsOpened.fire(appointment);
    }

    @Override
    public void onVisitGuideRequested() {
        appointmentsRefreshed.fire();
    }

    @Override
    public void onRescheduleRequested(Appointment appointment) {
        // Rescheduling and declining an offer both go through selectOffer, which attaches the
        // matching wait list entry when one is found.
        selectOffer(appointment);
    }

    @Override
    public void onReviewRequested(Appointment appointment) {
        appointmentSelected.fire(appointment);
    }

    @Override
    public void onAppointmentClicked(Appointment appointment) {
        rescheduleRequested.fire(appointment);
    }

    @Override
    public void onArrivalClicked(Appointment appointment) {
        appointmentRescheduled.fire(appointment);
    }

    @Override
    public void onEmptyPlaceholder() {
        // The empty placeholder continues loading without a reset, so new results are merged into
        // the past section.
        loadData(false);
    }

    @Override
    public void onLoadStarted() {
        scheduleRequested.fire();
    }

    @Override
    public void onDirectionsRequested(Appointment appointment) {
        appointmentSelected.fire(appointment);
    }

    @Override
    public void onCancelRequested(Appointment appointment, AppointmentCancellationType type) {
        // Only CALL, REQUEST and DIRECT raise an event, and a CALL for an appointment without a
        // display name raises nothing.
        switch (type) {
            case CALL:
                if (appointment.hasDisplayName())
                        callRequested.fire(appointment);
                break;
            case REQUEST:
                cancelRequestSent.fire(appointment);
                break;
            case DIRECT:
                appointmentCancelled.fire(appointment);
                break;
        }
    }

    @Override
    public void onCheckInRequested(Appointment appointment) {
        // For a composite appointment, only the first component with eCheck-in available and not
        // completed is published, and nothing is published if none qualifies. A single appointment
        // is published without these checks.
        if (appointment.hasComponentAppointments()) {
            for (Appointment componentAppointment : appointment.getComponentAppointments()) {
                if (AppointmentDisplayManager.isEcheckinAvailable(componentAppointment)
                        && componentAppointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
                    videoVisitOpened.fire(componentAppointment);
                    return;
                }
            }
        } else {
            videoVisitOpened.fire(appointment);
        }
    }

    @Override
    public void onDismissed() {
        waitListRequested.fire();
    }

    @Override
    public void onRequestSelected(AppointmentRequest request) {
        appointmentRequestSelected.fire(request);
    }

    public void onOfferDeclined(Appointment appointment) {
        selectOffer(appointment);
    }

    @Override
    public void onEntryDismissed(WaitListEntry entry) {
        waitListEntryOpened.fire(entry);
    }

    @Override
    public void onEntrySelected(WaitListEntry entry) {
        waitListEntrySelected.fire(entry);
    }

    private void selectOffer(Appointment appointment) {
        AppointmentSectionViewModel model =  findSectionViewModel(AppointmentListSectionType.OFFERS);
        WaitListEntry entry = null;
        // entry stays null when the OFFERS slot is missing or is not a WaitListViewModel.
        if(model instanceof WaitListViewModel)
            entry = ((WaitListViewModel)model).findWaitListEntry(appointment);

        offerSelected.fire(new OfferSelectedEvent(appointment, entry));
    }

    @Override
    public void launchRefreshView() {
        refreshBannerTapped.fire();
    }

    //endregion
}
