/*
 * Chooses which upcoming appointment to watch for location-based arrival and reacts when the
 * device arrives at it. A monitoring pass starts in startMonitoring, which takes an atomic update
 * flag and checks authentication and access. It then handles any pending appointment, may start
 * location listening, and loads future appointments for every eligible patient in parallel. Once
 * every load returns, selectNextAppointment picks the earliest arrivable appointment and
 * beginArrivalFlow either launches an arrival screen, ends the pass or monitors it; most paths end
 * in finishUpdate, which clears the flag, calls and replaces the update listener, and resets the
 * current appointment. Arrival runs through the arrival handler into handleArrival, which opens a
 * check-in screen, sends a local broadcast or posts a notification, and the buildCheckIn methods
 * all funnel into buildCheckInIntentByMechanism.
 */
package epic.mychart.android.library.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2022;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.gms.common.api.ResolvableApiException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentListResponse;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.interfaces.LocationCallback2;
import epic.mychart.android.library.location.models.AppointmentArrivalEventTracker;
import epic.mychart.android.library.location.models.AppointmentArrivalFeatureStatus;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.IntentFactory;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static state and static methods, so every caller in the process shares one monitoring
 * pass, one listener and one current appointment.
 */
public final class AppointmentLocationManager {
    /**
     * Whether arrival monitoring has been started.
     */
    protected static final AtomicBoolean monitoringStarted = new AtomicBoolean(false);

    /**
     * Guards against overlapping passes: tryAcquireUpdate sets it, and finishUpdate,
     * finishMonitoring and setUpdateInProgress clear it.
     */
    private static final AtomicBoolean updateInProgress = new AtomicBoolean(false);
    /**
     * Set from outside through setPendingAppointment; the next pass consumes it in
     * startArrivalMonitoring, and handleArrival clears it.
     */
    private static MonitoredForArrivalAppointment pendingAppointment;
    /**
     * Called once when a pass finishes and then replaced by a no-op listener, so a caller's
     * listener fires for at most one pass.
     */
    private static UpdateListener updateListener = createUpdateListener();
    /**
     * Set by beginArrivalFlow and read by the location callback; finishUpdate resets it to null
     * and the index to -1.
     */
    private static Appointment currentAppointment;
    private static int currentAppointmentIndex;
    private static LocationCallback2 locationCallback;
    /**
     * The latest location fix; monitorAppointment tests the geofence against it and then clears
     * it, so each check needs a fresh fix.
     */
    private static Location lastLocation;
    /**
     * Optional override; while null, getArrivalHandler returns defaultArrivalHandler.
     */
    private static ArrivalHandler arrivalHandler;
    private static CheckInListener checkInListener;

    /**
     * Routes an arrival through notifyArrival and triggerArrival, which stop monitoring the
     * appointment and run handleArrival only when it is still in its arrival window.
     */
    private static final ArrivalHandler defaultArrivalHandler = (context, appointment) -> {
        notifyArrival(context, appointment);
    };

    /**
     * The numbers are sent to the web check-in as the selfArrivalMechanism parameter; no constant
     * uses 6, so fromValue(6) returns null.
     */
    public enum SelfArrivalMechanism {
        UNKNOWN(0), GEOLOCATION(1), BLUETOOTH_BEACON(2), USER_INITIATED_SELF_ARRIVAL(3), SMS(4), ECHECK_IN_REDIRECT(5), DEMOGRAPHIC_AUTHENTICATION(7);
        private final int _value;

        public int getValue() {
            return this._value;
        }

        //Maps a WPAPIAppointmentSelfArrivalMechanism to the corresponding SelfArrivalMechanism value.
        public static int getValue(final WPAPIAppointmentSelfArrivalMechanism selfArrivalMechanism) {
            // Anything other than beacons or user-initiated arrival, including geolocation itself,
            // maps to GEOLOCATION (1); a null argument makes the switch throw a
            // NullPointerException.
            switch (selfArrivalMechanism) {
                case BLUETOOTH_BEACONS:
                    return BLUETOOTH_BEACON.getValue();
                case USER_INITIATED:
                    return USER_INITIATED_SELF_ARRIVAL.getValue();
                default:
                    return GEOLOCATION.getValue();
            }
        }

        SelfArrivalMechanism(int value) {
            this._value = value;
        }

        public static SelfArrivalMechanism fromValue(final int value) {
            // Linear search over the constants; returns null for any code without a constant, such
            // as 6 or a negative number.
            for (SelfArrivalMechanism mechanismType : SelfArrivalMechanism.values()) {
                if (mechanismType.getValue() == value) {
                    return mechanismType;
                }
            }
            return null;
        }
    }

    /**
     * Notifies the update listener with the currently monitored appointment and resets the monitoring state.
     */
    public static synchronized void finishMonitoring(Context context) {
        // A null context returns before any state changes, so the update and monitoring flags stay
        // as they were.
        if (context == null) {
            return;
        }

        // Unlike finishUpdate, no broadcast is sent and the current appointment is kept.
        if (updateListener != null) {
            updateListener.didFinishUpdate(AppointmentArrivalMonitoringManager.getCurrentMonitoredAppointment(context));
        }
        updateListener = createUpdateListener();

        setMonitoringStarted(false);
        setUpdateInProgress(false);
    }

    /**
     * Whether or not the user is able to use geofence arrival.
     */
    public static AccessResult checkArrivalAccess(Context context) {
        // The checks run in a fixed order and the first one that matches decides the result, so
        // reordering them changes which AccessResult a caller sees when several conditions hold at
        // once.
        if (!ProxyUser.getCurrentUserOrDefault().isRestricted()) {
            return AccessResult.NOT_AUTHENTICATED;
        }

        if (!ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.GEOLOCATION_SIGNIN)) {
            return AccessResult.MISSING_SERVER_UPDATE;
        }

        if (WebServer.getCurrent().isSuppressHomepage() && !LocationUtil.hasBluetoothAdapter(context)) {
            return AccessResult.DEVICE_VERSION_NOT_SUPPORTED;
        }

        if (!LocationUtil.hasAnyArrivalUser()) {
            return AccessResult.MISSING_SECURITY;
        }

        if (!LocationUtil.isBackgroundLocationAllowed()) {
            return AccessResult.ACCESS_ALLOWED;
        }

        if (!LocationUtil.isForegroundLocationAllowed()) {
            return AccessResult.FEATURE_SETTING_DISABLED;
        }

        if (!com.brivitra.patientengagement.core.utilities.LocationUtil.isLocationEnabled(context)) {
            return AccessResult.MISSING_APP_PERMISSION;
        }

        if (!LocationUtil.isArrivalReady(context) || !LocationUtil.isArrivalAvailable(context)) {
            return AccessResult.MISSING_APP_PERMISSION;
        }

        return AccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns the shared location callback, which monitors the current appointment on each location update.
     */
    public static LocationCallback2 getLocationCallback(Context context) {
        // The callback is created once and captures the application context of the first caller;
        // contexts passed on later calls are not used by it.
        final Context appContext = context.getApplicationContext();
        if (locationCallback == null) {
            locationCallback = new LocationCallback2() {
                @Override
                public void onLocationReceived(Location location) {
                    // Each fix is stored first so that monitorAppointment, called next, can test
                    // the geofence against it.
                    setLastLocation(location);

                    // After finishUpdate has reset the current appointment to null,
                    // monitorAppointment returns at its null check, so fixes do nothing until
                    // beginArrivalFlow sets a new appointment.
                    AppointmentLocationManager.monitorAppointment(appContext, getCurrentAppointment(), getCurrentAppointmentIndex());
                }

                @Override
                public void onResolutionRequired(ResolvableApiException e) { }

                @Override
                public void onLocationUnavailable() { }

                @Override
                public void onFinished() { }
            };
        }
        return locationCallback;
    }

    /**
     * Suppresses constructor
     */
    private AppointmentLocationManager() { }

    /**
     * Broadcasts the update, alerts the update listener and resets the current appointment.
     */
    public static void finishUpdate(Context context, MonitoredForArrivalAppointment monitoredAppointment) {
        // Sent on every finish, including passes that end with a null appointment.
        BroadcastManager.sendLocalBroadcast(context, "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED");

        // The flag is cleared before the listener runs, so code in the listener that starts a new
        // pass is not turned away by tryAcquireUpdate.
        setUpdateInProgress(false);

        if (updateListener != null) {
            updateListener.didFinishUpdate(monitoredAppointment);
        }

        updateListener = createUpdateListener();

        // Resetting to null and -1 stops location fixes from re-checking this appointment.
        currentAppointment = null;
        currentAppointmentIndex = -1;
    }

    /**
     * The no-op listener that replaces a caller's listener after each finished pass.
     */
    private static UpdateListener createUpdateListener() {
        return AppointmentLocationManager::notifyAppointmentUpdated;
    }

    private static void notifyAppointmentUpdated(IWPAppointment appt) {
    }

    /**
     * Goes through all appointments, getting the closest appointment to update.
     * It will then check/fetch any additional appointments as needed.
     */
    public static void startMonitoring(Context context, final UpdateListener updateListener) {
        // If another pass holds the flag this returns silently, and the given listener is neither
        // called nor stored.
        if (!tryAcquireUpdate()) {
            return;
        }
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            // A fully authenticated session with no patients ends the pass at once, reporting the
            // appointment that is already monitored.
            if (WpPatient.getPatientList().size() == 0) {
                finishUpdate(context, AppointmentArrivalMonitoringManager.getCurrentMonitoredAppointment(context));
                return;
            }

            if (WebServer.currentServer != null) {
                // Stored arrival events for the current server's organization are sent before the
                // new pass continues.
                AppointmentArrivalEventTracker.Companion.flushStoredEvents(context, WebServer.currentServer.getOrgId());
            }
            startArrivalMonitoring(context, updateListener);
        } else {
            // Any other authentication status ends the pass with a null appointment.
            finishUpdate(context, null);
        }
    }

    /**
     * Called in {@link AppointmentLocationManager#startMonitoring(Context, UpdateListener)}
     * Checks if geofence service is available and selects closest appointment for each user, then selects the overall closest appointment
     */
    private static void startArrivalMonitoring(Context context, final UpdateListener updateListener) {
        // When access is not allowed, the result is reported, the pass ends with the existing
        // monitored appointment and any snooze alarm is cancelled.
        AccessResult accessResult = checkArrivalAccess(context);
        if (accessResult != AccessResult.ACCESS_ALLOWED) {
            AppointmentArrivalMonitoringManager.onLocationAccessResult(context, accessResult);
            // This might not have changed anything, but we still know we've finished this update
            finishUpdate(context, AppointmentArrivalMonitoringManager.getCurrentMonitoredAppointment(context));
            AppointmentArrivalMonitoringManager.cancelSnoozeAlarm(context);
            return;
        }

        // A pending appointment is consumed at most once: it is cleared whether or not it triggers
        // an arrival.
        if (pendingAppointment != null) {
            String pendingOrgId = pendingAppointment.getOrgId();
            String pendingUserId = pendingAppointment.getFirstUserId();

            OrganizationContext organizationContext = ContextProvider.get().getContext();
            // The current user is the first entry in the current organization context's user list;
            // the id is null when the context, the list or that first entry is null.
            String currentUserId = (organizationContext != null && ContextProvider.get()
                    .getContext()
                    .getUsers() != null && ContextProvider.get()
                    .getContext()
                    .getUsers()
                    .get(0) != null) ? ContextProvider.get().getContext().getUsers().get(0).getIdentifier() : null;

            boolean sameOrg = !TextUtil.isEmpty(pendingOrgId) && WebServer.isAffiliateOrg(pendingOrgId);
            // User ids are compared without regard to case, and an empty id on either side never
            // matches.
            boolean sameUser = !TextUtil.isEmpty(currentUserId) && !TextUtil.isEmpty(pendingUserId) && currentUserId.equalsIgnoreCase(pendingUserId);

            if (sameOrg && sameUser && pendingAppointment.isInArrivalWindow()) {
                // arrived at the pending appointment
                getArrivalHandler().onArrival(context, pendingAppointment);
                setPendingAppointment(null);

                finishUpdate(context, null);
                return;
            } else {
                // the pending appointment does not belong to the current organization or user,
                // so monitoring continues with the next appointment of the current user
                setPendingAppointment(null);
            }
        }

        // Stored only at this point, so passes that ended above were reported to the previous
        // listener.
        AppointmentLocationManager.updateListener = updateListener;
        // Appointments are fetched below whether or not listening starts here.
        if (LocationUtil.isArrivalMonitoringEnabled(context) && context instanceof LifecycleOwner) {
            // Listening is started only when arrival monitoring is enabled and the context passed
            // in is a LifecycleOwner.
            UserLocationManager.getInstance(context).startListening((LifecycleOwner)context, getLocationCallback(context));
        }

        fetchFutureAppointments(context);
    }

    /**
     * Loads the future appointments of every patient that can use arrival, then selects the next appointment from those
     */
    private static void fetchFutureAppointments(final Context context) {
        // One entry per patient index that can use arrival; each entry is filled by that patient's
        // own response callback.
        final Map<Integer, ArrayList<Appointment>> appointmentMap = new ConcurrentHashMap<>();
        for (int i = 0; i < WpPatient.getPatientList().size(); i++) {
            // Check to see if the current user can use arrival

            if (LocationUtil.canUseArrivalForUser(ProxyUser.getCurrentUserOrDefault().getPatientAt(i))) {
                appointmentMap.put(i, new ArrayList<Appointment>());
            }
        }
        if (appointmentMap.size() > 0) {
            // Counts finished requests; the request that brings the count to the map size runs the
            // final step, so it runs once. With three eligible patients, the third completion to
            // arrive decides between loaded and failed.
            final AtomicInteger completedAppts = new AtomicInteger(0);
            final AtomicBoolean hasError = new AtomicBoolean(false);

            for (final Integer index : appointmentMap.keySet()) {
                AppointmentService.loadFutureAppointmentsPage(index, new AppointmentService.AppointmentXmlListener() {
                    @Override
                    public void onSuccess(final String responseData) {
                        try {
                            XmlPullParser parser = XmlUtils.createParser(responseData);
                            AppointmentListResponse appointmentListResponse = new AppointmentListResponse();
                            appointmentListResponse.parseXml(parser, "GetFutureAppointmentsResponse");

                            appointmentMap.get(index).addAll(appointmentListResponse.getAppointments());

                            if (completedAppts.incrementAndGet() == appointmentMap.size()) {
                                if (!hasError.get()) {
                                    onAppointmentsLoaded(context, appointmentMap);
                                } else {
                                    onAppointmentsFailed(context);
                                }
                            }
                        } catch (XmlPullParserException | IOException e) {
                            // A response that cannot be parsed still counts as finished and marks
                            // the whole batch as failed.
                            hasError.set(true);
                            if (completedAppts.incrementAndGet() == appointmentMap.size()) {
                                if (!hasError.get()) {
                                    onAppointmentsLoaded(context, appointmentMap);
                                } else {
                                    onAppointmentsFailed(context);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ServiceResponse error) {
                        // A service error also counts as finished, and the batch then ends as
                        // failed.
                        hasError.set(true);
                        if (completedAppts.incrementAndGet() == appointmentMap.size()) {
                            onAppointmentsFailed(context);
                        }
                    }
                });
            }
        } else {
            // With no eligible patients no request is made and the pass ends with a null
            // appointment.
            AppointmentArrivalMonitoringManager.refreshAllMonitoring(context);
            // We had no use candidates. Nothing was monitored.
            finishUpdate(context, null);
        }

    }

    /**
     * Called when all appointment requests have been completed and there were no errors.
     *
     * @param appointments all future appointments for all users
     */
    public static void onAppointmentsLoaded(final Context context, final Map<Integer, ArrayList<Appointment>> appointments) {
        // Only the path where every request succeeded reaches selection.
        selectNextAppointment(context, appointments);
    }

    /**
     * Called when an appointment request failed.
     */
    public static void onAppointmentsFailed(Context context) {
        // Ends the pass with a null appointment and may show a generic server error toast.
        endMonitoringSession(context);
    }

    /**
     * Sets the monitored appointment.
     */
    public static void monitorAppointment(Context context, Appointment appointment, int userIndex) {
        // A null appointment returns without ending the pass or clearing the last location.
        if (appointment == null) {
            return;
        }

        final MonitoredForArrivalAppointment monitoredAppointment = new MonitoredForArrivalAppointment(appointment, userIndex);
        // finishUpdate runs before the arrival check, so the current appointment is already null
        // when the arrival handler runs.
        finishUpdate(context, monitoredAppointment);
        // Arrival needs all three: the appointment is in its arrival window, it has valid
        // coordinates, and the last location lies within its geofence.
        if (monitoredAppointment.isInArrivalWindow() && LocationUtil.hasValidCoordinates(monitoredAppointment) && monitoredAppointment.isWithinGeofence(lastLocation)) {
            getArrivalHandler().onArrival(context, monitoredAppointment);
        } else {
            AppointmentArrivalMonitoringManager.markVisitArrived(context, monitoredAppointment);
        }

        //Clear the last location so we can get a new location.
        lastLocation = null;
    }

    /**
     * Picks the closest arrivable appointment from the list.
     */
    private static void selectNextAppointment(final Context context, final Map<Integer, ArrayList<Appointment>> appointments) {
        // Get blacklist
        Set<String> blacklist = AppPreferences.getStringSet("wp_arrival_blacklist");
        // Create new blacklist for clearing out old blocked appointments
        Set<String> newBlacklist = new HashSet<>();

        // Each user contributes at most one candidate, the first appointment in their list that is
        // not blacklisted and can be checked into by arrival. The earliest candidate wins: if user
        // 0's is at 10:00 and user 1's at 9:30, user 1 is chosen with index 1.
        Appointment next = null;
        int selectedUserIndex = -1;

        // The blacklist is rebuilt from the blacklisted numbers met during this scan; entries not
        // met are left out of the saved set.
        for (int index : appointments.keySet()) {
            for (Appointment appointment : appointments.get(index)) {
                // appointment is blacklisted
                if (blacklist.contains(appointment.getCsn())) {
                    // keep only blacklisted appointments that are still upcoming
                    newBlacklist.add(appointment.getCsn());
                    continue;
                }
                if (!LocationUtil.canCheckInByArrival(appointment)) {
                    continue;
                }

                // The comparison is strict, so on equal times the user iterated first keeps the
                // selection.
                if (next == null || appointment.getAdjustedDateTime().before(next.getAdjustedDateTime())) {
                    selectedUserIndex = index;
                    next = appointment;
                }
                // Ends the scan of this user's list, so later appointments of the same user are
                // neither compared nor checked against the blacklist.
                break; // first applicable appointment, no need for checking further
            }
        }

        // Saved before the arrival flow begins, so blacklistAppointment and the next pass read the
        // rebuilt set.
        AppPreferences.putStringSet2("wp_arrival_blacklist", newBlacklist);
        beginArrivalFlow(context, next, selectedUserIndex);
    }

    /**
     * Sets the monitored appointment during the monitoring flow
     */
    public static void beginArrivalFlow(final Context context, final Appointment appointment, final int index) {
        // Monitoring is refreshed even when no appointment was selected.
        AppointmentArrivalMonitoringManager.refreshAllMonitoring(context);

        if (appointment == null) {
            // No selectable appointment ends the pass with a null appointment.
            finishUpdate(context, null);
        } else {
            currentAppointment = appointment;
            currentAppointmentIndex = index;

            // Without background location and from an Activity, the arrival screen is launched for
            // the current user context instead of monitoring directly.
            if (!LocationUtil.isBackgroundLocationAllowed() && context instanceof Activity) {
                context.startActivity(AppointmentArrivalLauncher.createArrivalIntent(context, ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull())));
            } else if (!LocationUtil.isArrivalMonitoringEnabled(context)) {
                finishUpdate(context, null);
            } else {
                // With monitoring enabled the appointment is checked against the last known
                // location right away.
                monitorAppointment(context, appointment, index);
            }
        }
    }

    // Whether an online check-in is under way; the check-in screen turns it off when it closes.
    private static boolean checkInActive;

    /**
     * Only stores the flag; no method shown here reads it.
     */
    public static void setCheckInActive(boolean active) {
        checkInActive = active;
    }

    // Whether the location dialog may still be shown; scheduling a new appointment turns it off.
    private static boolean showLocationDialog = true;

    public static void setShowLocationDialog(boolean show) {
        showLocationDialog = show;
    }

    /**
     * Reruns a pass with the stored listener, which after a finished pass is the no-op listener.
     */
    public static void refreshMonitoring(Context context) {
        AppointmentLocationManager.startMonitoring(context, AppointmentLocationManager.updateListener);
    }

    /**
     * Returns the previous value, so only the first caller after a reset gets false.
     */
    public static boolean markMonitoringStarted() {
        return AppointmentLocationManager.monitoringStarted.getAndSet(true);
    }

    /**
     * Records arrival at the monitored appointment and picks how to present it from
     * authentication, foreground state, organization and user; the appointment is saved to arrival
     * storage in every case.
     */
    public static void handleArrival(Context context, final MonitoredForArrivalAppointment monitoredAppt) {
        // We are arriving at the monitored appointment, so set the pending appointment to null
        setPendingAppointment(null);

        WPAPIAuthenticationStatus authStatus = WPAPIUserManager.getAuthenticationStatus();
        // Any status other than fully authenticated goes straight to the arrival notification at
        // the end.
        boolean isUserAuthenticated = (authStatus == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED);
        boolean isAppInForegrounds = MyChartManager.isAppInForeground();
        String orgId = monitoredAppt.getOrgId();
        String userId = monitoredAppt.getFirstUserId();

        if (isUserAuthenticated) {
            // Same first-user lookup as in startArrivalMonitoring: null when the context, list or
            // first entry is missing.
            String currentUserId = (ContextProvider.get().getContext() != null && ContextProvider.get()
                    .getContext()
                    .getUsers() != null && ContextProvider.get()
                    .getContext()
                    .getUsers()
                    .get(0) != null) ? ContextProvider.get().getContext().getUsers().get(0).getIdentifier() : null;

            boolean isAffiliatedLoggedInOrganization = !TextUtil.isEmpty(orgId) && WebServer.isAffiliateOrg(orgId);
            boolean isUserLoggedIn = !TextUtil.isEmpty(currentUserId) && !TextUtil.isEmpty(userId) && currentUserId.equalsIgnoreCase(userId);

            // In the foreground with the same organization but a different user, nothing is shown.
            if (isAppInForegrounds) {
                if (isAffiliatedLoggedInOrganization) {
                    if (isUserLoggedIn) {
                        if (context instanceof Activity) {
                            WPAPIAppointmentSelfArrivalMechanism selfArrivalMechanism = monitoredAppt.getSelfArrivalMechanism();
                            boolean isBeaconsEvent = selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS;
                            // Beacon maps to beacon, geolocation to neither, and every other
                            // mechanism counts as user-initiated.
                            boolean isUserInitiatedEvent = selfArrivalMechanism != WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION && !isBeaconsEvent;

                            // The check-in opens with auto start and carries the monitored
                            // appointment.
                            Intent intent = buildCheckInIntentByFlags(context, monitoredAppt.getCsn(), false, monitoredAppt.getDisplayTime(), monitoredAppt.getPatient(), isBeaconsEvent, isUserInitiatedEvent, true, null, monitoredAppt);
                            context.startActivity(intent);
                        } else {
                            // Without an Activity to start from, the arrival goes out as a local
                            // broadcast carrying the appointment's encrypted JSON.
                            final Intent intent = new Intent("epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_LOCAL_ARRIVAL");
                            intent.putExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT", monitoredAppt.getEncryptedJson());
                            BroadcastManager.sendLocalBroadcast(context, intent);
                        }
                    }
                } else {
                    // Passing true selects the wrong-provider notification title.
                    showArrivalNotification(context, monitoredAppt, orgId, true);
                }
            } else {
                if (isAffiliatedLoggedInOrganization) {
                    if (isUserLoggedIn) {
                        // In the background the matching user gets the arrival-time notification;
                        // a different user in the same organization gets none.
                        showArrivalNotification(context, monitoredAppt, orgId, false);
                    }
                } else {
                    showArrivalNotification(context, monitoredAppt, orgId, true);
                }
            }
        } else {
            showArrivalNotification(context, monitoredAppt, orgId, false);
        }

        AppointmentArrivalStorage.getInstance().saveAppointment(context, monitoredAppt);
    }

    private static void endMonitoringSession(Context context) {
        // Monitoring is refreshed and the pass ended before the toast is considered, so both
        // happen for every session.
        AppointmentArrivalMonitoringManager.refreshAllMonitoring(context);
        finishUpdate(context, null);
        String err = context.getString(R.string.wp_generic_servererror);
        // A session that is not fully authenticated gets no toast here. Only fully authenticated
        // sessions see the generic server error.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            return;

        }
        Toast.makeText(context, err, Toast.LENGTH_LONG).show();
    }

    public static Appointment getCurrentAppointment() {
        return currentAppointment;
    }

    public static void triggerArrival(Context context, MonitoredForArrivalAppointment appointment) {
        // Null appointments and appointments outside their arrival window are ignored; otherwise
        // monitoring of the appointment stops before the arrival is handled.
        if (appointment != null && appointment.isInArrivalWindow()) {
            AppointmentArrivalMonitoringManager.stopMonitoringAppointment(context, appointment);
            handleArrival(context, appointment);
        }
    }

    private static void notifyArrival(Context context, MonitoredForArrivalAppointment appointment) {
        // triggerArrival repeats this null check.
        if (appointment != null) {
            triggerArrival(context, appointment);
        }
    }

    /**
     * Displays a notification indicating the patient is arrived.
     */
    private static void showArrivalNotification(Context context, MonitoredForArrivalAppointment monitoredAppt, String orgCsid, boolean isAffiliatedLoggedInOrganization) {
        String notificationTicker = context.getString(R.string.app_name);
        // The flag picks the wrong-provider title; otherwise the title shows the appointment time,
        // or a text without time when the display time is null.
        String notificationTitle = isAffiliatedLoggedInOrganization ? context.getString(R.string.wp_geofence_wrong_provider_error) : monitoredAppt.getDisplayTime() != null
                ? context.getString(R.string.wp_appointment_arrival_location_correct_time_notification, DateUtil.formatDateOfType(context, monitoredAppt.getDisplayTime(), DateUtil.DateFormatType.TIME))
                : context.getString(R.string.wp_appointment_arrival_location_no_time_notification);
        Intent intent = IntentFactory.createNotificationIntent(context, orgCsid, "");
        // The encrypted appointment travels in the intent so that tapping the notification can
        // reopen this appointment.
        intent.putExtra("epic.mychart.android.library.device.notificationactivity#arrivedappt", monitoredAppt.getEncryptedJson());

        // Uses the fixed notification id 199 and FLAG_UPDATE_CURRENT, so an existing matching
        // pending intent keeps its identity but takes the new extras.
        NotificationUtil.notifyUseDefaults(context, 199, NotificationUtil.ensureArrivalChannel(context), orgCsid, intent, PendingIntent.FLAG_UPDATE_CURRENT, notificationTicker, notificationTitle);

        // Posting the notification clears the monitoring-started flag, so the next
        // markMonitoringStarted returns false.
        setMonitoringStarted(false);
        // only track if not acting on a snoozed appointment
        if (!monitoredAppt.isSnoozed()) {
            AppointmentArrivalEventTracker.Companion.recordEventForAppointment(context, AppointmentArrivalEventTracker.ArrivalEventType.VISIT_NOTIFIED, monitoredAppt);
        }
    }

    public static AppointmentArrivalFeatureStatus getArrivalFeatureStatus(Context context) {
        // The first check that matches decides the status, so the order of these checks defines
        // the result when several hold.
        if (LocationUtil.isArrivalMonitoringEnabled(context)) {
            return AppointmentArrivalFeatureStatus.ENABLED;
        }

        if (!LocationUtil.isBackgroundLocationAllowed()) {
            return AppointmentArrivalFeatureStatus.ONBOARDING_NOT_SHOWN;
        }

        if (LocationUtil.isForegroundLocationAllowed()) {
            return AppointmentArrivalFeatureStatus.MISSING_SETUP_REQUIREMENT;
        }

        return AppointmentArrivalFeatureStatus.DISABLED;
    }

    public static int getCurrentAppointmentIndex() {
        return currentAppointmentIndex;
    }

    public static void setCheckInListener(CheckInListener listener) {
        AppointmentLocationManager.checkInListener = listener;
    }

    /**
     * The check-in intent for a patient given by its access record, which names the patient by
     * its index in the patient list. Null when no patient has that index.
     */
    public static Intent createCheckInIntent(Context context, String orgCsid, Date displayTime, PatientAccess patient, boolean isBeacon, boolean isUserInitiated) {
        // The access record names the patient by index: with two patients, index 2 or -1 returns
        // null instead of an intent.
        List<WpPatient> patients = (List<WpPatient>) WpPatient.getPatientList();
        int index = patient.getPatientIndex();
        if (index < 0 || index >= patients.size() || patients.get(index) == null) {
            return null;
        }
        return buildCheckInIntent(context, orgCsid, displayTime, patients.get(index), isBeacon, isUserInitiated);
    }

    public static Intent buildCheckInIntent(Context context, String orgCsid, Date displayTime, WpPatient patient, boolean isBeacon, boolean isUserInitiated) {
        // No auto start and no monitored appointment, so the mechanism comes only from the two
        // flags.
        return buildCheckInIntentForAppointment(context, orgCsid, displayTime, patient, isBeacon, isUserInitiated, /*isAutoStart*/ false, null);
    }

    public static Intent buildCheckInIntentWithTickler(Context context, String orgCsid, Date displayTime, WpPatient patient, boolean isBeacon, boolean isUserInitiated, String ticklerMethod) {
        // The tickler method is passed as a web parameter only when it is not blank.
        return buildCheckInIntentByFlags(context, orgCsid, /*isEncryptedorgcsid*/ false, displayTime, patient, isBeacon, isUserInitiated, /*isAutoStart*/ false, ticklerMethod, null);
    }

    public static Intent buildCheckInIntentForAppointment(Context context, String orgCsid, Date displayTime, WpPatient patient, boolean isBeacon, boolean isUserInitiated, boolean isAutoStart, MonitoredForArrivalAppointment appointment) {
        return buildCheckInIntentByFlags(context, orgCsid, /*isEncryptedorgcsid*/ false, displayTime, patient, isBeacon, isUserInitiated, isAutoStart, null, appointment);
    }

    public static Intent buildCheckInIntentByFlags(Context context, String orgCsid, boolean isEncryptedorgcsid, Date displayTime, WpPatient patient, boolean isBeacon, boolean isUserInitiated, boolean isAutoStart, String ticklerMethod, MonitoredForArrivalAppointment appointment) {
        SelfArrivalMechanism selfArrivalMechanism = SelfArrivalMechanism.GEOLOCATION;
        // Beacon wins over user-initiated: both true gives BLUETOOTH_BEACON, both false gives
        // GEOLOCATION.
        if (isBeacon)
            selfArrivalMechanism = SelfArrivalMechanism.BLUETOOTH_BEACON;
        else if (isUserInitiated)
            selfArrivalMechanism = SelfArrivalMechanism.USER_INITIATED_SELF_ARRIVAL;
        return buildCheckInIntentByMechanism(context, orgCsid, isEncryptedorgcsid, displayTime, patient, selfArrivalMechanism, isAutoStart, ticklerMethod, appointment);
    }

    public static Intent buildCheckInIntentByMechanism(Context context, String orgCsid, boolean isEncryptedorgcsid, Date displayTime, WpPatient patient, SelfArrivalMechanism selfArrivalMechanism, boolean isAutoStart, String ticklerMethod, MonitoredForArrivalAppointment appointment) {
        // Both contexts come from the current server and current user; the patient context also
        // takes the given patient.
        UserContext userContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull());
        PatientContext patientContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), patient);

        final boolean isBeacon;
        final boolean isUserInitiated;
        // Turns the mechanism back into flags for CheckInData; UNKNOWN, SMS, redirect and
        // demographic authentication all count as user-initiated.
        switch (selfArrivalMechanism) {
            case GEOLOCATION:
                isBeacon = false;
                isUserInitiated = false;
                break;
            case BLUETOOTH_BEACON:
                isBeacon = true;
                isUserInitiated = false;
                break;
            default:
                isBeacon = false;
                isUserInitiated = true;
                break;
        }

        // With the newer arrival feature, check-in runs in a web view; otherwise the native
        // check-in activity is used.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2022.MO_APPOINTMENT_ARRIVAL)) {
            ArrayList<Parameter> checkInParameters = new ArrayList<>();
            checkInParameters.add(new Parameter("csn", orgCsid));
            if (isEncryptedorgcsid) {
                checkInParameters.add(new Parameter("isCSNEncrypted", "1"));
            }

            // The numeric code is sent, so a beacon arrival sends "2".
            checkInParameters.add(new Parameter("selfArrivalMechanism", String.valueOf(selfArrivalMechanism.getValue())));

            // Marks check-ins that start from a snoozed appointment.
            if (appointment!=null && appointment.isSnoozed()) {
                checkInParameters.add(new Parameter("isInitiatedFromSnooze", "1"));
            }

            if (!StringUtils.isNullOrWhiteSpace(ticklerMethod)){
                checkInParameters.add(new Parameter("ticklerMethod", ticklerMethod));
            }

            MyChartWebArgs webArgs = new MyChartWebArgs(
                    userContext,
                    patientContext,
                    "self-arrival",
                    checkInParameters
            );

            MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(
                    webArgs,
                    new AppointmentArrivalWebManager(new CheckInData(orgCsid, isEncryptedorgcsid, displayTime, patient, isBeacon, isUserInitiated, isAutoStart, appointment)),
                    context.getString(R.string.wp_appointment_arrival_setting_title),
                    MyChartWebViewFragment.ButtonStyle.CLOSE,
                    true
            );
            return ComponentActivity.createIntent(context, fragment);
        } else {
            // The native path always passes the appointment number as not encrypted, whatever the
            // caller passed.
            CheckInData data = new CheckInData(orgCsid, /*isEncryptedorgcsid*/false, displayTime, patient, isBeacon, isUserInitiated, isAutoStart, appointment);
            return AppointmentArrivalCheckInActivity.createIntent(context, patientContext, data);
        }
    }

    public static Intent buildSelfArrivalIntent(Context context, String orgCsid, boolean isEncryptedorgcsid, SelfArrivalMechanism selfArrivalMechanism, String ticklerMethod) {
        // Self-arrival needs the newer arrival feature; without it the method returns null and
        // builds nothing.
        boolean isAppointmentArrivalActivated = ProxyUser.isFeatureAvailable(EpicServicesAvailable2022.MO_APPOINTMENT_ARRIVAL);
        if (!isAppointmentArrivalActivated) {
            return null;
        }

        WpPatient patient = ProxyUser.getActivePatient();
        // Uses the active patient with no display time, no auto start and no monitored
        // appointment.
        return buildCheckInIntentByMechanism(context, orgCsid, isEncryptedorgcsid, null, patient, selfArrivalMechanism, false, ticklerMethod, null);
    }

    public static void blacklistAppointment(Context context, String apptCsn) {
        // The snooze alarm is cancelled before the appointment number is stored, and the refresh
        // that follows runs a new pass that skips it in selectNextAppointment.
        AppointmentArrivalMonitoringManager.cancelSnoozeAlarm(context);
        Set<String> set = AppPreferences.getStringSet("wp_arrival_blacklist");
        set.add(apptCsn);
        AppPreferences.putStringSet2("wp_arrival_blacklist", set);

        refreshMonitoring(context);
    }

    public static void setMonitoringStarted(boolean started) {
        AppointmentLocationManager.monitoringStarted.set(started);
    }

    public static boolean tryAcquireUpdate() {
        // compareAndSet lets one caller move the flag from false to true; every other caller gets
        // false until the flag is cleared.
        if (!updateInProgress.compareAndSet(false, true)) {
            return false;
        }
        return true;
    }

    /**
     * Receives the monitored appointment at the end of a pass, or null when nothing is monitored.
     */
    public interface UpdateListener {
        void didFinishUpdate(IWPAppointment appointment);
    }

    /**
     * A pending appointment is acted on at the start of the next pass only if organization, user
     * and arrival window all match.
     */
    public static void setPendingAppointment(MonitoredForArrivalAppointment appointment) {
        AppointmentLocationManager.pendingAppointment = appointment;
    }

    public static void setLastLocation(Location loc) {
        lastLocation = loc;
    }

    /**
     * A listener stored for the check-in workflow; it is kept until clearCheckInListener or a new
     * set call replaces it.
     */
    public interface CheckInListener {
        void didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus status);

        void didCancelCheckInWorkflow();
    }

    public static void clearCheckInListener() {
        checkInListener = null;
    }

    public static CheckInListener getCheckInListener() {
        return checkInListener;
    }

    public interface ArrivalHandler {
        void onArrival(Context context, MonitoredForArrivalAppointment apptInfo);
    }

    /**
     * Passing null restores the default handler through getArrivalHandler.
     */
    public static void setArrivalHandler(ArrivalHandler callback) {
        AppointmentLocationManager.arrivalHandler = callback;
    }

    public static ArrivalHandler getArrivalHandler() {
        return arrivalHandler != null ? arrivalHandler : defaultArrivalHandler;
    }

    /**
     * Sets the flag directly, without the check done by tryAcquireUpdate.
     */
    public static void setUpdateInProgress(boolean updateInProgress) {
        AppointmentLocationManager.updateInProgress.set(updateInProgress);
    }
}
