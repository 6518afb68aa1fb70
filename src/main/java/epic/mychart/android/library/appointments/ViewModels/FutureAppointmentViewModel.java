/*
 * Shows the details of one future appointment. It loads the appointment through
 * AppointmentService, builds an ordered list of section view models from the appointment's display
 * configuration, and relays each section's listener callbacks to the screen as observable events.
 * The loaded appointment, the section list, the video button and the banner text are shared state:
 * resetState clears all of them before every load, and the service callback fills them again.
 * Callers are expected to call setAppointmentParams before refreshAppointment, because a refresh
 * with no loaded appointment reads the csn, force flag, wait list entry and fallback organization
 * stored there.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.custominterfaces.Refreshable;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel for the details of a future appointment.
 */
public class FutureAppointmentViewModel extends ViewModel implements LinkedOfferViewModel.WaitListListener,
        AppointmentActionsViewModel.Listener, AppointmentViewModel.AppointmentListener,
        AppointmentLocationViewModel.LocationListener2, GetReadyViewModel.GetReadyListener, WhileYouWaitViewModel.WhileYouWaitListener,
        VisitListViewModel.VisitListListener, ArrivalBannerViewModel.ArrivalBannerListener, BannerViewModel.BannerListener,
        FuturePfioViewModel.PfioListener {
    /**
     * Keeps one SectionEntry per section type, in the configuration's order, so positions stay
     * stable between updates. The public static methods only forward to the private instance
     * methods, which is how the outer view model drives the list.
     */
    public static class FutureDetailsSectionManager {
        /**
         * Observable list the screen binds to; it holds an entry even for a hidden section, with a
         * null view model in that slot.
         */
        public final PEListObservable<SectionEntry> sectionList = new PEListObservable<>(new ArrayList<SectionEntry>());
        /**
         * Pairs a section type with its view model; the view model is null while
         * shouldDisplaySection is false for the current appointment.
         */
        public static class SectionEntry {
            private SectionEntry(FutureDetailsSectionType sectionType, AppointmentCellViewModel sectionViewModel) {
                this.sectionType = sectionType;
                this.sectionViewModel = sectionViewModel;
            }

            public final FutureDetailsSectionType sectionType;
            public final AppointmentCellViewModel sectionViewModel;
        }

        /**
         * Compared by reference in rebuildSections to choose between a full rebuild and an
         * in-place refresh; clearSections sets it to null so the next update always rebuilds.
         */
        private AppointmentDisplayConfiguration displayConfiguration;
        /**
         * Set once from the outer constructor and handed to every new section as its target, so
         * section callbacks reach the outer view model's listener methods.
         */
        private FutureAppointmentViewModel owner;

        public static void setOwner(FutureDetailsSectionManager futureDetailsSectionManager, FutureAppointmentViewModel owner){
            futureDetailsSectionManager.owner = owner;
        }

        public static AppointmentCellViewModel getSectionViewModel(FutureDetailsSectionManager futureDetailsSectionManager, FutureDetailsSectionType type){
            return futureDetailsSectionManager.findSectionViewModel(type);
        }

        /**
         * Example: a configuration ordered [A, B, C] where B must not display yields [A(view
         * model), B(null), C(view model)], published in one setList call. Passing the same
         * configuration instance again skips the rebuild and updates the existing entries through
         * refreshSections.
         */
        private void rebuildSections(AppointmentDisplayConfiguration displayConfiguration, AppointmentHolder appointmentHolder) {
            if (this.displayConfiguration != displayConfiguration) {
                this.displayConfiguration = displayConfiguration;
                List<SectionEntry> sectionList = new ArrayList<>();

                for (FutureDetailsSectionType type : displayConfiguration.getOrderedFutureAppointmentDetailSections()) {
                    if (type.shouldDisplaySection(appointmentHolder)) {
                        AppointmentCellViewModel newSection = null;
                        try {
                            // Each section class is built through its no-argument constructor by
                            // reflection; any failure becomes an Error rather than leaving a gap
                            // in the list.
                            newSection = (AppointmentCellViewModel) type.getSectionViewModelClass().newInstance();
                        } catch (Exception e) {
                            throw new Error("Each FutureDetailSectionViewModel should implement a constructor with no parameters");
                        }

                        // Each new section is pointed at the owner and then filled from the holder
                        // before it is added.
                        newSection.setTarget(owner);
                        newSection.update(appointmentHolder);

                        sectionList.add(new SectionEntry(type, newSection));
                    } else {
                        // The placeholder keeps this type's slot so a later refresh can fill index
                        // i in place if the section becomes visible.
                        sectionList.add(new SectionEntry(type, null));
                    }
                }
                this.sectionList.setList(sectionList);
            } else {
                // Same configuration: update the existing section entries in place
                refreshSections(displayConfiguration.getOrderedFutureAppointmentDetailSections(), appointmentHolder);
            }
        }

        private void clearSections() {
            displayConfiguration = null;
            sectionList.removeAll();
        }

        /**
         * Walks only the entries already in the list, so a type that is not yet in it is never
         * added here; on an empty list the call does nothing. Entries whose type is not in
         * sectionTypes are left untouched.
         */
        private void refreshSections(List<FutureDetailsSectionType> sectionTypes, AppointmentHolder appointmentHolder) {
            for (int i = 0; i < sectionList.size(); i++) {
                SectionEntry existingEntry = sectionList.get(i);
                if (existingEntry != null) {
                    FutureDetailsSectionType sectionType = existingEntry.sectionType;
                    AppointmentCellViewModel existingViewModel = existingEntry.sectionViewModel;
                    if (sectionTypes.contains(sectionType)) {
                        if (sectionType.shouldDisplaySection(appointmentHolder)) {
                            // Hidden to shown: a new view model is created and replaces the
                            // placeholder at the same index.
                            if (existingViewModel == null) {
                                AppointmentCellViewModel newSection = null;
                                try {
                                    newSection = (AppointmentCellViewModel) sectionType.getSectionViewModelClass().newInstance();
                                } catch (Exception e) {
                                    throw new Error("Each FutureDetailSectionViewModel should implement a constructor with no parameters");
                                }

                                newSection.setTarget(owner);
                                newSection.update(appointmentHolder);
                                sectionList.replace(i, new SectionEntry(sectionType, newSection));
                            } else {
                                // Already shown: the existing instance is updated, so anything
                                // bound to it stays attached.
                                existingViewModel.update(appointmentHolder);
                            }
                        } else {
                            // Shown to hidden: the slot reverts to a placeholder and the old view
                            // model is dropped from the list.
                            sectionList.replace(i, new SectionEntry(sectionType, null));
                        }
                    }
                }
            }
        }

        /**
         * Returns the first visible view model whose type matches by reference, or null when the
         * section is hidden or absent.
         */
        private AppointmentCellViewModel findSectionViewModel(FutureDetailsSectionType searchType) {
            for (SectionEntry sectionEntry : sectionList) {
                if(sectionEntry.sectionType == searchType){
                    AppointmentCellViewModel sectionViewModel = sectionEntry.sectionViewModel;
                    if(sectionViewModel != null){
                        return sectionViewModel;
                    }
                }
            }
            return null;
        }

        /**
         * Both conditions are needed: after clearSections the configuration is null, and a
         * configuration with no sections leaves the list empty.
         */
        private boolean hasSections() {
            return displayConfiguration != null && sectionList.size() > 0;
        }

        /**
         * Static entry point for a full update; with a new configuration instance it rebuilds,
         * otherwise it refreshes in place.
         */
        public static void updateSections(FutureDetailsSectionManager futureDetailsSectionManager, AppointmentDisplayConfiguration displayConfiguration, AppointmentHolder appointmentHolder){
            futureDetailsSectionManager.rebuildSections(displayConfiguration, appointmentHolder);
        }

        public static void applySections(FutureDetailsSectionManager futureDetailsSectionManager, List<FutureDetailsSectionType> sectionTypes, AppointmentHolder appointmentHolder){
            futureDetailsSectionManager.refreshSections(sectionTypes, appointmentHolder);
        }

        public static boolean hasSections(FutureDetailsSectionManager futureDetailsSectionManager){
            return futureDetailsSectionManager.hasSections();
        }

        public static void clearSections(FutureDetailsSectionManager futureDetailsSectionManager){
            futureDetailsSectionManager.clearSections();
        }
    }

    /**
     * Created with the view model and tied to it as owner in the constructor.
     */
    public final FutureDetailsSectionManager sectionManager = new FutureDetailsSectionManager();
    public final StartVideoButtonViewModel startVideoButton = new StartVideoButtonViewModel();
    /**
     * Text of the external-organization banner; null hides it.
     */
    public final PEChangeObservable<DisplayText> bannerMessage = new PEChangeObservable<>(null);


    /**
     * Last successfully loaded appointment; null while a load is in flight, after a failed load
     * and after resetState.
     */
    private Appointment appointment;
    /**
     * Only used when refreshAppointment runs with no loaded appointment.
     */
    private boolean forceRefresh = false;
    /**
     * Csn from setAppointmentParams; loadAppointment does not store its own csn here.
     */
    private String appointmentId;
    /**
     * Limits checkInEvent to one firing per appointment; fetchAppointment clears it when a
     * different csn is loaded.
     */
    private boolean telemedicineBannerShown = false;
    /**
     * Organization used by resolveOrganization whenever no appointment is loaded.
     */
    private OrganizationInfo fallbackOrganization;
    private JustScheduledDetails justScheduledDetails;
    private WaitListEntry waitListEntry;
    /**
     * With arrivalNavigated, makes the check-in activity launch at most once: the flag pair is
     * checked and set after a successful load.
     */
    private boolean navigateToArrival = false;
    private boolean arrivalNavigated = false;

    /**
     * True from the start of fetchAppointment until the service answers.
     */
    public final PEChangeObservable<Boolean> loading = new PEChangeObservable<>(false);
    /**
     * Reset to false on every load and set true only for telemedicine visits that are neither
     * upcoming admissions nor upcoming ED visits.
     */
    public final PEChangeObservable<Boolean> arrivalEnabled = new PEChangeObservable<>(false);
    public final PEEventObservable arrivalEvent = new PEEventObservable();
    public final PEEventObservable refreshEvent = new PEEventObservable();
    public final PEEventInfoObservable<OrganizationInfo> organizationInfoEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<JustScheduledDetails> justScheduledEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> checkInEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Refreshable> fdiLinksEvent = new PEEventInfoObservable<>();

    /**
     * Events below carry payloads relayed from the section listener callbacks to the screen.
     */
    public final PEEventInfoObservable<FeatureActionData> organizationEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<FeatureActionData> featureActionEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<LocationEventData> locationEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> appointmentEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<String> stringEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<TextPairData> textPairEvent = new PEEventInfoObservable<>();

    public final PEEventInfoObservable<ServiceResponse> waitListErrorEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListViewModel.OfferResponseData> offerResponseEvent = new PEEventInfoObservable<>();
    public final PEEventObservable cancelEvent = new PEEventObservable();
    public final PEEventInfoObservable<ServiceResponse> actionSelectedEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<ServiceResponse> secondaryActionSelectedEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListEntry> acceptOfferEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListEntry> declineOfferEvent = new PEEventInfoObservable<>();
    public final PEEventObservable bannerDismissEvent = new PEEventObservable();

    /**
     * Events below cover the reschedule and cancellation paths, raised both by handleChangeRequest
     * and by section callbacks.
     */
    public final PEEventInfoObservable<Appointment> rescheduleEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> cancelDirectEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> requestCancellationEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> callToCancelEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> cancelUnavailableEvent = new PEEventInfoObservable<>();

    public final PEEventInfoObservable<Appointment> appointmentTappedEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> secondaryActionEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<ServiceResponse> actionEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> copayNavigationEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> copayListEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> notStartedEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> viewCompletedEvent = new PEEventInfoObservable<>();
    public final PEEventObservable dismissedEvent = new PEEventObservable();
    public final PEEventInfoObservable<DisplayText> detailsUpdatedEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<OrganizationEventData> linkSelectedEvent = new PEEventInfoObservable<>();

    public final PEEventInfoObservable<Appointment> rescheduleRequestedEvent = new PEEventInfoObservable<>();
    public final PEEventObservable closedEvent = new PEEventObservable();
    public final PEEventInfoObservable<Appointment> conflictingCheckinEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> componentAppointmentsEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> viewResponseEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> hardwareTestEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> paymentEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> participantsEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> pfioEvent = new PEEventInfoObservable<>();
    /**
     * Event for opening the patient's messages from the details screen; no section raises it yet.
     */
    public final PEEventInfoObservable<Appointment> messagesEvent = new PEEventInfoObservable<>();

    /**
     * Owner must be set before any section is built, otherwise new sections would get a null
     * target.
     */
    public FutureAppointmentViewModel() {
        FutureDetailsSectionManager.setOwner(sectionManager, this);
    }

    /**
     * Always starts without a wait list entry and uses the current appointment's organization, or
     * the fallback one if nothing is loaded.
     */
    public void loadAppointment(Context context, String appointmentId, boolean forceLoad) {
        fetchAppointment(context, appointmentId, forceLoad, null, resolveOrganization());
    }

    /**
     * With nothing loaded it repeats the parameters from setAppointmentParams; otherwise it
     * reloads the current csn without forcing, keeping its wait list entry and organization.
     * fetchAppointment has already cleared the appointment before fireSectionRefresh runs, so the
     * Refreshable's check waits until refresh is actually called.
     */
    public void refreshAppointment(Context context) {
        if (this.appointment == null) {
            fetchAppointment(context, appointmentId, forceRefresh, waitListEntry, fallbackOrganization);
        } else {
            fetchAppointment(context, this.appointment.getCsn(), false, this.appointment.getWaitListEntry(),
                    this.appointment.getOrganizationInfo());
        }
        fireSectionRefresh(context);
    }

    /**
     * Acts only when the TIME_AND_WAIT_LIST section is visible and is an
     * AppointmentActionsViewModel; otherwise it does nothing.
     */
    public void refreshTimeAndWaitList() {
        AppointmentCellViewModel sectionViewModel = FutureDetailsSectionManager.getSectionViewModel(sectionManager, FutureDetailsSectionType.TIME_AND_WAIT_LIST);
        if (sectionViewModel instanceof AppointmentActionsViewModel) {
            ((AppointmentActionsViewModel) sectionViewModel).performOptionAction();
        }
    }

    /**
     * Accept and decline share respondToWaitListOffer and differ only in the flag.
     */
    public void acceptWaitListOffer(Context context, WaitListEntry entry) {
        respondToWaitListOffer(context, entry, true);
    }

    public void declineWaitListOffer(Context context, WaitListEntry entry) {
        respondToWaitListOffer(context, entry, false);
    }

    /**
     * The conference-full banner is shown only when the VIDEO_VISIT section is visible; the video
     * button title is updated either way.
     */
    public void refreshVideoVisit() {
        AppointmentCellViewModel sectionViewModel = FutureDetailsSectionManager.getSectionViewModel(sectionManager, FutureDetailsSectionType.VIDEO_VISIT);
        if (sectionViewModel instanceof VideoVisitBannerViewModel2) {
            ((VideoVisitBannerViewModel2) sectionViewModel).showConferenceFullBanner();
        }

        startVideoButton.showTestVideoTitle();
    }

    /**
     * Sets the stored just-scheduled details on the loaded appointment itself, or on a blank
     * Appointment if none is loaded, then refreshes only the banner slot with both arrival flags
     * false. If the section list is empty, the refresh adds nothing.
     */
    public void addJustScheduledBanner(){
        Appointment newAppointment = appointment;
        if(newAppointment == null){
            newAppointment = new Appointment();
        }
        newAppointment.setJustScheduledDetails(justScheduledDetails);
        FutureDetailsSectionManager.applySections(sectionManager, new ArrayList<FutureDetailsSectionType>(){{ add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER); }},
                new AppointmentHolder(newAppointment, false, false));
    }

    /**
     * Ignored while no appointment is loaded; a cancel goes through handleCancelRequest to choose
     * the event.
     */
    public void handleChangeRequest(AppointmentService.ChangeAppointmentType type) {
        if (appointment != null) {
            switch (type) {
                case RESCHEDULE:
                    rescheduleEvent.fire(appointment);
                    break;
                case CANCEL:
                    handleCancelRequest(appointment);
                    break;
            }
        }
    }

    /**
     * Only stores values; nothing is loaded until refreshAppointment or loadAppointment runs.
     */
    public void setAppointmentParams(String csn, boolean forceRefresh, OrganizationInfo organizationInfo, WaitListEntry waitListEntry, JustScheduledDetails justScheduledDetails, boolean shouldNavigateToArrival, boolean hasNavigatedToArrival){
        appointmentId = csn;
        this.forceRefresh = forceRefresh;
        fallbackOrganization = organizationInfo;
        this.justScheduledDetails = justScheduledDetails;
        this.waitListEntry = waitListEntry;
        this. navigateToArrival = shouldNavigateToArrival;
        this.arrivalNavigated = hasNavigatedToArrival;
    }

    public void setJustScheduledDetails(JustScheduledDetails justScheduledDetails){
        this.justScheduledDetails = justScheduledDetails;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    public boolean isArrivalNavigated(){
        return arrivalNavigated;
    }

    /**
     * A blank csn returns at once and leaves the current state untouched; any other csn clears the
     * screen state before the request starts.
     */
    private void fetchAppointment(Context context, String csn, boolean forceRefresh, WaitListEntry waitListEntry, OrganizationInfo organizationInfo) {
        if (StringUtils.isNullOrWhiteSpace(csn)) {
            return;
        }
        // Allow the telemedicine banner again when loading a different appointment
        if (appointment != null && !csn.equals(appointment.getCsn())) {
            telemedicineBannerShown = false;
        }
        // Clears the appointment and sections so the screen shows nothing stale while the request
        // runs.
        resetState();

        loading.setValue(true);

        AppointmentService.loadAppointmentDetails(csn, forceRefresh, organizationInfo, new AppointmentService.AppointmentDetailsListener() {
            @Override
            public void onAppointmentLoaded(Appointment loadedAppointment) {
                loading.setValue(false);

                // A result with neither a csn nor a dat counts as not found: the caller is routed
                // elsewhere and the state is cleared again.
                if (StringUtils.isNullOrWhiteSpace(loadedAppointment.getCsn()) && StringUtils.isNullOrWhiteSpace(loadedAppointment.getDat())) {
                    // No identifiers returned: route by the just scheduled details instead
                    routeJustScheduled(loadedAppointment.getJustScheduledDetails(), organizationInfo);
                    appointment = null;
                    resetState();
                    return;
                }
                appointment = loadedAppointment;

                // Details stored on this view model override whatever the server returned.
                JustScheduledDetails details = FutureAppointmentViewModel.this.justScheduledDetails;
                if (details != null) {
                    loadedAppointment.setJustScheduledDetails(details);
                }
                // The server's wait list entry wins; the caller's entry is used only when the
                // response has none.
                if(appointment.getWaitListEntry() == null){
                    loadedAppointment.setWaitListEntry(waitListEntry);
                }

                // The caller's organization replaces the loaded one; if its name is blank, the
                // loaded organization's name is copied into it first.
                if (organizationInfo != null) {
                    if (StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationName()) && loadedAppointment.getOrganizationInfo() != null) {
                        organizationInfo.setOrganizationName(loadedAppointment.getOrganizationInfo().getOrganizationName());
                    }

                    loadedAppointment.setOrganizationInfo(organizationInfo);
                }
                // Base path for relative image descriptors, taken from the current organization
                // when one is set.
                String baseImageURL = null;
                if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
                    baseImageURL = ContextProvider.get().getContext().getOrganization().getBaseImageUrlPath();
                }
                // Every custom feature gets an icon bitmap: a blank image url falls back to the
                // default descriptor, and a descriptor that resolves to nothing is retried once
                // with that default.
                for (CustomFeature feature : (List<CustomFeature>) loadedAppointment.getCustomFeatures()) {
                    if (StringUtils.isNullOrWhiteSpace(feature.getDisplayImageUrl())) {
                        feature.setImageUrl("_emblem_circlewitharrow");
                    }

                    LocalImageDataSource imageData = (LocalImageDataSource) UiUtil.getImageDataSourceFromImageDescriptor(context, feature.getDisplayImageUrl(), baseImageURL, null, 0);
                    if (imageData == null) {
                        feature.setImageUrl("_emblem_circlewitharrow");
                        imageData = (LocalImageDataSource) UiUtil.getImageDataSourceFromImageDescriptor(context, feature.getDisplayImageUrl(), baseImageURL, null, 0);
                    }

                    feature.setIconBitmap(imageData.getLocalImage().getBitmap());
                    feature.setImageLabel(context.getString(R.string.wp_future_appointment_arrival_action_image_label));
                }
                // resetState has already nulled the stored configuration, so this call always
                // builds a fresh section list.
                AppointmentDisplayConfiguration displayConfiguration = AppointmentDisplayConfiguration.displayConfigurationForAppointment(loadedAppointment);
                FutureDetailsSectionManager.updateSections(sectionManager, displayConfiguration, new AppointmentHolder(loadedAppointment, LocationUtil.isArrivalReady(context), LocationUtil.isArrivalAvailable(context)));

                // resolveOrganization now reads the appointment set above, so the banner uses the
                // merged organization.
                updateExternalBanner(loadedAppointment);

                startVideoButton.updateVideoButton(context, loadedAppointment);

                if (!loadedAppointment.isUpcomingAdmissionType() && !loadedAppointment.isUpcomingEd() && loadedAppointment.isTelemedicine()) {
                    arrivalEnabled.setValue(true);
                }

                String csn = loadedAppointment.getCsn();
                // A check-in prompt takes priority; an on-demand visit fires the arrival event
                // only when no check-in prompt is due.
                if (isJoinableTelemedicine(loadedAppointment) && !StringUtils.isNullOrWhiteSpace(csn)) {
                    checkInEvent.fire(loadedAppointment);
                    telemedicineBannerShown = true;
                } else if (loadedAppointment.isOnDemand()) {
                    arrivalEvent.fire();
                }

                // Firing null tells observers there are no component appointments to show.
                if (loadedAppointment.hasComponentAppointments()) {
                    componentAppointmentsEvent.fire(loadedAppointment);
                } else {
                    componentAppointmentsEvent.fire(null);
                }
                // The flag is set before the activity starts, so later reloads do not launch
                // check-in again.
                if (FutureAppointmentViewModel.this.navigateToArrival && !FutureAppointmentViewModel.this.arrivalNavigated) {
                    FutureAppointmentViewModel.this.arrivalNavigated = true;
                    Intent intent = AppointmentLocationManager.buildCheckInIntent(context, loadedAppointment.getCsn(), MonitoredForArrivalAppointment.getDisplayDate(loadedAppointment), ProxyUser.getActivePatient(), false, true);
                    context.startActivity(intent);
                }
            }


            // On failure the stored just-scheduled details decide where to route, and the screen
            // state is cleared.
            @Override
            public void onError(ServiceResponse serviceResponse) {
                loading.setValue(false);
                routeJustScheduled(justScheduledDetails, organizationInfo);
                appointment = null;
                resetState();
            }
        });
    }

    @Override
    public void onDetailsCleared() {
        dismissedEvent.fire();
    }

    @Override
    public void onFeatureUpdated(CustomFeature customFeature, List actions) {
        featureActionEvent.fire(new FeatureActionData(customFeature, actions));
    }

    /**
     * The appointment argument is not used; only the response reaches observers.
     */
    @Override
    public void onActionSelected(ServiceResponse serviceResponse, Appointment appointment) {
        actionEvent.fire(serviceResponse);
    }

    @Override
    public void onHardwareTestRequested(Appointment appointment) {
        hardwareTestEvent.fire(appointment);
    }

    @Override
    public void onParticipantsClicked(Appointment appointment) {
        participantsEvent.fire(appointment);
    }

    @Override
    public void onPfioClicked(Appointment appointment) {
        pfioEvent.fire(appointment);
    }

    @Override
    public void onPaymentRequested(Appointment appointment) {
        paymentEvent.fire(appointment);
    }

    @Override
    public void onAddToCalendar(Appointment appointment) {
        appointmentEvent.fire(appointment);
    }

    @Override
    public void onOpenMap(String mapTitle, LatLng location) {
        locationEvent.fire(new LocationEventData(mapTitle, location));
    }

    @Override
    public void onOrganizationSelected(String url, OrganizationInfo organizationInfo) {
        linkSelectedEvent.fire(new OrganizationEventData(url, organizationInfo));
    }

    @Override
    public void onReschedule(Appointment appointment) {
        rescheduleEvent.fire(appointment);
    }

    @Override
    public void onBack() {
        cancelEvent.fire();
    }

    @Override
    public void onCancelUnavailable(Appointment appointment) {
        cancelUnavailableEvent.fire(appointment);
    }

    @Override
    public void onRequestCancellation(Appointment appointment) {
        requestCancellationEvent.fire(appointment);
    }

    @Override
    public void onCancelDirect(Appointment appointment) {
        cancelDirectEvent.fire(appointment);
    }

    @Override
    public void onCallToCancel(Appointment appointment) {
        callToCancelEvent.fire(appointment);
    }

    @Override
    public void onOpenDetails(Appointment appointment) {
        appointmentEvent.fire(appointment);
    }

    /**
     * Goes through onSelectPair, so the early-arrival reason becomes the title and the time to
     * arrive the subtitle.
     */
    @Override
    public void onShareDetails(String earlyArrivalReason, String timeToArrive) {
        onSelectPair(earlyArrivalReason, timeToArrive);
    }

    @Override
    public void onArrivalRequested(Appointment appointment) {
        appointmentTappedEvent.fire(appointment);
    }

    @Override
    public void onViewCompleted(Appointment appointment) {
        viewCompletedEvent.fire(appointment);
    }

    @Override
    public void onViewNotStarted(Appointment appointment) {
        notStartedEvent.fire(appointment);
    }

    @Override
    public void navigateToCopayAppointment(Appointment appointment) {
        copayNavigationEvent.fire(appointment);
    }

    @Override
    public void showCopayAppointmentList(Appointment appointment) {
        copayListEvent.fire(appointment);
    }

    /**
     * Conflicting eCheck-Ins win first. Otherwise, if a component still has eCheck-In to do, the
     * first available component that is not Completed is sent as not started; else the whole
     * appointment is shown as completed.
     */
    @Override
    public void onViewRegistration(Appointment appointment) {
        if (EcheckinSelectionDialogViewModel.hasConflictingCheckins(appointment)) {
            conflictingCheckinEvent.fire(appointment);
        } else if (AppointmentDisplayManager.hasIncompleteEcheckinChild(appointment)) {
            for (Appointment component : appointment.getComponentAppointments()) {
                if (AppointmentDisplayManager.isEcheckinAvailable(component) && component.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
                    notStartedEvent.fire(component);
                    break;
                }
            }
        } else {
            viewCompletedEvent.fire(appointment);
        }
    }

    @Override
    public void onViewResponse(Appointment appointment) {
        viewResponseEvent.fire(appointment);
    }

    @Override
    public void onDetailsUpdated(DisplayText details) {
        detailsUpdatedEvent.fire(details);
    }

    /**
     * Primary actions and next-step requests both open the not-started flow.
     */
    @Override
    public void onPrimaryAction(Appointment appointment) {
        notStartedEvent.fire(appointment);
    }

    @Override
    public void onNextStepRequested(Appointment appointment) {
        notStartedEvent.fire(appointment);
    }

    @Override
    public void onSecondaryAction(Appointment appointment) {
        secondaryActionEvent.fire(appointment);
    }

    /**
     * The appointment is not used; only the banner dismissal is signalled.
     */
    @Override
    public void onCancelOrReschedule(Appointment appointment) {
        bannerDismissEvent.fire();
    }

    @Override
    public void onRescheduleRequested(Appointment appointment) {
        rescheduleRequestedEvent.fire(appointment);
    }

    @Override
    public void onAccept(WaitListEntry waitListEntry) {
        acceptOfferEvent.fire(waitListEntry);
    }

    @Override
    public void onDecline(WaitListEntry waitListEntry) {
        declineOfferEvent.fire(waitListEntry);
    }

    @Override
    public void onClosed() {
        closedEvent.fire();
    }

    @Override
    public void onSecondaryActionSelected(ServiceResponse response) {
        secondaryActionSelectedEvent.fire(response);
    }

    @Override
    public void onCall(String phoneNumber) {
        stringEvent.fire(phoneNumber);
    }

    @Override
    public void onActionSelected(ServiceResponse response) {
        actionSelectedEvent.fire(response);
    }

    /**
     * The arguments are swapped into TextPairData: rightText becomes the subtitle and leftText the
     * title.
     */
    @Override
    public void onSelectPair(String leftText, String rightText) {
        textPairEvent.fire(new TextPairData(rightText, leftText));
    }

    /**
     * Selecting a feature goes to organizationEvent, while onFeatureUpdated goes to
     * featureActionEvent.
     */
    @Override
    public void onFeatureSelected(CustomFeature customFeature, List actions) {
        organizationEvent.fire(new FeatureActionData(customFeature, actions));
    }

    /**
     * Hands the screen a Refreshable only when the FDI links feature is available and the current
     * server has no extra options. When it is called, the refresh updates only the GET_READY slot,
     * and only if sections exist and an appointment is loaded at that time.
     */
    private void fireSectionRefresh(Context context) {
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.APPOINTMENT_FDI_LINKS)) {
            if (WebServer.getCurrent().getExtraOptions() == null) {
                fdiLinksEvent.fire(new Refreshable() {
                    @Override
                    public void refresh() {
                        if (FutureDetailsSectionManager.hasSections(sectionManager) && appointment != null) {
                            FutureDetailsSectionManager.applySections(sectionManager, new ArrayList<FutureDetailsSectionType>(){{ add(FutureDetailsSectionType.GET_READY); }},
                                    new AppointmentHolder(appointment, LocationUtil.isArrivalReady(context), LocationUtil.isArrivalAvailable(context)));
                        }
                    }
                });
            }
        }
    }

    /**
     * Leaves telemedicineBannerShown and the arrival navigation flags alone, so those survive
     * reloads.
     */
    private void resetState() {
        appointment = null;
        FutureDetailsSectionManager.clearSections(sectionManager);
        startVideoButton.hideVideoButton();
        bannerMessage.setValue(null);
        loading.setValue(false);
        arrivalEnabled.setValue(false);
    }

    /**
     * Example: an external, non-on-demand appointment with organization name "X", not read-only
     * and telehealth available, gets the "some actions available" text with X. With telehealth
     * unavailable it gets the "actions unavailable" text. In every other case the banner is null.
     */
    private void updateExternalBanner(Appointment appointment) {
        OrganizationInfo organizationInfo = resolveOrganization();
        String orgName = organizationInfo == null ? null : organizationInfo.getOrganizationName();
        DisplayText.FormattedText bannerDisplayText = null;
        if (!TextViewUtil.isReadOnly() && appointment.isExternal() && !StringUtils.isNullOrWhiteSpace(orgName)) {
            if (!TelemedicineUtil.isTelehealthAvailable()) {
                bannerDisplayText = new DisplayText.FormattedText(R.string.wp_future_appointment_external_actions_unavailable_banner, orgName);
            } else if (!appointment.isOnDemand()) {
                bannerDisplayText = new DisplayText.FormattedText(R.string.wp_future_appointment_some_actions_available_external_banner, orgName);
            }
        }
        this.bannerMessage.setValue(bannerDisplayText);
    }

    /**
     * Just-scheduled details flagged as just scheduled take priority; otherwise the organization
     * is sent, and it may be null.
     */
    private void routeJustScheduled(JustScheduledDetails justScheduledDetails, OrganizationInfo organizationInfo) {
        if(justScheduledDetails != null && justScheduledDetails.getJustScheduled()){
            justScheduledEvent.fire(justScheduledDetails);
        } else {
            organizationInfoEvent.fire(organizationInfo);
        }
    }

    /**
     * True only for a telemedicine visit that cannot be joined yet because eCheck-In is
     * incomplete, is not external, and has not already raised the prompt.
     */
    private boolean isJoinableTelemedicine(Appointment appointment) {
        if (telemedicineBannerShown) {
            return false;
        }
        if (!appointment.isTelemedicine()) {
            return false;
        }
        if (appointment.isVideoVisitJoinable()) {
            return false;
        }
        if (appointment.isExternal()) {
            return false;
        }

        return appointment.getCannotJoinReason() == Appointment.TelemedicineCannotJoinReason.ECHECK_IN_INCOMPLETE;
    }

    /**
     * Prefers the loaded appointment's organization, even when that is null, and uses the fallback
     * only when nothing is loaded.
     */
    private OrganizationInfo resolveOrganization(){
        if(appointment != null){
            return appointment.getOrganizationInfo();
        }
        return this.fallbackOrganization;
    }

    /**
     * Every response is reported first. An accepted offer, or one that failed because it was
     * already accepted, reloads the appointment. A failure while the offer is still active changes
     * nothing, and any other outcome removes the wait list entry and refreshes the two wait-list
     * slots.
     */
    private void respondToWaitListOffer(Context context, final WaitListEntry waitListEntry, final boolean accept) {
        AppointmentService.respondToWaitListOffer(waitListEntry, accept, new AppointmentService.RespondToOfferListener() {
            @Override
            public void onOfferResponse(RespondToOfferResponse response) {
                offerResponseEvent.fire(new WaitListViewModel.OfferResponseData(response, accept));

                boolean success = accept && response.getStatus() == RespondToOfferResponse.OfferResponseStatus.Success;
                boolean isAlreadyAccepted = response.getStatus() == RespondToOfferResponse.OfferResponseStatus.Failure
                        && response.getOfferStatus() == Offer.OfferStatus.Accepted;

                if (success || isAlreadyAccepted) {
                    // Reload the appointment details
                    String csn = null;
                    Appointment appt = response.getAppointment();
                    if (appt != null) {
                        csn = appt.getCsn();
                    }
                    // If the response has no appointment the csn stays null, and fetchAppointment
                    // returns without reloading.
                    FutureAppointmentViewModel.this.fetchAppointment(context, csn, false, null, FutureAppointmentViewModel.this.resolveOrganization());
                } else if (response.getStatus() != RespondToOfferResponse.OfferResponseStatus.Failure || response.getOfferStatus() != Offer.OfferStatus.Active) {
                    // Drop the wait list entry unless the offer failed while still active
                    Appointment appt = getAppointment();
                    if (appt != null) {
                        appt.setWaitListEntry(null);

                        // Only these two slots are refreshed; the rest of the section list is kept
                        // as it is.
                        FutureDetailsSectionManager.applySections(sectionManager, new ArrayList<FutureDetailsSectionType>(){{ add(FutureDetailsSectionType.WAIT_LIST_OFFER); add(FutureDetailsSectionType.TIME_AND_WAIT_LIST); }},
                                new AppointmentHolder(FutureAppointmentViewModel.this.appointment, LocationUtil.isArrivalReady(context), LocationUtil.isArrivalAvailable(context)));
                    }
                }
            }

            @Override
            public void onError(ServiceResponse response) {
                waitListErrorEvent.fire(response);
            }
        });
    }

    /**
     * The service decides the cancellation path; a CALL path with no display name to show fires no
     * event at all.
     */
    private void handleCancelRequest(Appointment appointment) {
        AppointmentService.AppointmentCancellationType cancellationType = AppointmentService.getCancellationType(appointment);

        switch (cancellationType) {
            case DIRECT:
                cancelDirectEvent.fire(appointment);
                break;
            case REQUEST:
                requestCancellationEvent.fire(appointment);
                break;
            case CALL:
                if (appointment.hasDisplayName()) {
                    callToCancelEvent.fire(appointment);
                }
                break;
            case NONE:
                cancelUnavailableEvent.fire(appointment);
                break;
        }
    }

    /**
     * Map title and coordinates for locationEvent.
     */
    public static class LocationEventData {
        public final String name;
        public final LatLng location;
        public LocationEventData(String name, LatLng location){
            this.name = name;
            this.location = location;
        }
    }

    /**
     * Link url, stored in the name field, and its organization for linkSelectedEvent.
     */
    public static class OrganizationEventData {
        public final String name;
        public final OrganizationInfo organization;
        public OrganizationEventData(String name, OrganizationInfo organization){
            this.name = name;
            this.organization = organization;
        }
    }

    /**
     * Text pair for textPairEvent; the constructor takes the subtitle first.
     */
    public static class TextPairData {
        public final String subtitle;
        public final String title;
        public TextPairData(String subtitle, String title){
            this.subtitle = subtitle;
            this.title = title;
        }
    }

    /**
     * Feature and its raw, untyped action list, passed through unchanged from the section
     * callbacks.
     */
    public static class FeatureActionData {
        public final CustomFeature feature;
        public final List actions;
        public FeatureActionData(CustomFeature feature, List actions){
            this.feature = feature;
            this.actions = actions;
        }
    }
}
