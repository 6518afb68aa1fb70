/*
 * Shows the details of one appointment, loaded by a FutureAppointmentViewModel from the csn,
 * organization and other values that onCreate reads from either launch query parameters or intent
 * extras. onCreateView finds the views and calls bindAllEvents, which ties the view model's
 * observable list, values and one-shot events to handler methods in this class. Section views are
 * built by reflection and kept in step with the view model's section list. Most actions leave
 * through deep links or activities started for a result, and onActivityResult or
 * onPostLoginActivityResult then refresh the appointment, the list screen or the open selection
 * popup. Local broadcasts, a web scheduling flag and saved instance state coordinate reloads
 * across these flows.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.VideoCardView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDialogHelper;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.ViewModels.FutureAppointmentViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListViewModel;
import epic.mychart.android.library.appointments.Views.AppointmentSelectionDialog;
import epic.mychart.android.library.appointments.Views.CopayDetailDialog;
import epic.mychart.android.library.appointments.Views.EcheckinDetailDialog;
import epic.mychart.android.library.appointments.Views.QuestionnaireDetailDialog;
import epic.mychart.android.library.appointments.Views.SectionViewModelReceiver;
import epic.mychart.android.library.appointments.Views.StartVideoButton;
import epic.mychart.android.library.appointments.Views.VideoConnectingView;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.custominterfaces.Refreshable;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.location.AppointmentArrivalLauncher;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.ExtensibilityLinkService;
import epic.mychart.android.library.telemedicine.GetProviderStatusResponse;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.AppointmentCalendarUtil;
import epic.mychart.android.library.utilities.ImageLoadTracker;
import epic.mychart.android.library.utilities.PushNotificationUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.webapp.Parameter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A fragment that renders a SINGLE appointment's details.
 */
public class FutureAppointmentFragment extends MyChartFragment implements EcheckinDetailDialog.EcheckinDetailListener, QuestionnaireDetailDialog.QuestionnaireListener, CopayDetailDialog.CopayDetailListener, Observer<VideoResponse>, IRemoteOrganizationSupport {
    /**
     * Feature keys a person must have at least one of for this screen to be available;
     * checkAvailability tests each person against this one-element set. Set.copyOf makes the set
     * unmodifiable.
     */
    private static final Set<String> featureKeys = Set.copyOf(Collections.singletonList("APPTDETAILS"));
    // Request codes for onActivityResult
    private static final int CLOSED_CODE_REQUEST = 2, COPAY_PAYMENT_REQUEST = 11, ECHECKIN_REQUEST = 18, WAITING_ROOM_REQUEST = 17, TEST_SCHEDULING_REQUEST = 16, APPT_FORM_REQUEST = 15, APPT_DISPUTE_REQUEST = 14, MESSAGES_REQUEST = 13, VIDEO_VISIT_PARTICIPANTS_REQUEST = 19, INTEROPS_PORTAL_REQUEST = 20;

    /**
     * Key under which onSaveInstanceState stores popupType; onCreateView reads it back to decide
     * whether a popup restored by the fragment manager should be reattached or dismissed.
     */
    private static final String BUNDLE_ACTIVE_COMPONENT_POPUP_TYPE_KEY = "active component popup type bundle key";
    /**
     * Fragment manager tag shared by every selection popup: showPopup shows dialogs under it, and
     * onCreateView finds a restored dialog by it.
     */
    private static final String BUNDLE_ACTIVE_COMPONENT_POPUP_TAG = "composite appointment popup dialog tag";

    /**
     * Obtained through ViewModelProvider in onCreate, so it outlives configuration changes while
     * the views are rebuilt and rebound in onCreateView.
     */
    private FutureAppointmentViewModel viewModel;

    /**
     * Handles the view model's fdiLinksEvent through loadCustomFeatures and reports completion
     * back through the Refreshable it is given.
     */
    private final CustomFeatureLoader customFeatureLoader = new CustomFeatureLoader();
    /**
     * Holds the scroll position steady while section views are added or replaced, so the screen
     * does not jump as the layout grows.
     */
    private final ScrollRestorer scrollRestorer = new ScrollRestorer();

    /**
     * Set in onAttach only when the host context implements IComponentHost; handed to the video
     * card in onCreateView and may stay null.
     */
    private @Nullable IComponentHost componentHost;

    private NestedScrollView scrollView;
    private LinearLayout sectionsLayout;
    private VideoCardView videoCardView;

    private TextView unavailableLabel;
    private StartVideoButton startVideoButton;
    private VideoConnectingView videoConnectingView;

    /**
     * True when the launch query parameters ask to start the video visit. Consumed the first time
     * the start video button becomes visible, and saved in instance state so a recreated fragment
     * does not start the visit a second time.
     */
    private boolean startVideoVisitPending;
    /**
     * Holds the join logic for video visits; it reads the current appointment from this fragment's
     * view model and shows or hides the connecting view.
     */
    private final TelemedicineJoiner telemedicineJoiner = new TelemedicineJoiner(this);

    /**
     * Weak reference to the open selection popup, which does not keep a dismissed dialog from
     * being collected; cleared by dismissPopup and onDismissed.
     */
    private @Nullable WeakReference<AppointmentSelectionDialog> popupRef;
    /**
     * Kind of popup now open, or null when none is. It is saved across recreation so onCreateView
     * can pick which listener to reattach.
     */
    private @Nullable CompositeAppointmentSelectionPopupType popupType;
    /**
     * Set when a scheduling deep link is launched. While true, arrival status broadcasts and
     * onCreateView skip refreshing the appointment, and handleEcheckinResult uses it to load a
     * newly scheduled appointment. It is saved in instance state only when true.
     */
    private boolean webSchedulingInFlight;
    /**
     * Created during field initialization, so its permission launcher is registered before the
     * fragment reaches the created state, as registerForActivityResult requires.
     */
    private final NotificationPromptHandler notificationHandler = new NotificationPromptHandler();
    /**
     * Becomes true once a video how-to response set up the card; after that updateVideoCard shows
     * the card without loading the link again.
     */
    private boolean videoResponseAvailable = false;

    /**
     * Registered in onCreate for the two actions from buildStatusFilter and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the view model is still unset are ignored.
            if (viewModel != null) {
                // unwrapAction gives the plain action name, which is matched against the two
                // actions registered in buildStatusFilter; any other action is ignored.
                switch (BroadcastGlobalsKt.unwrapAction(intent)) {
                    case "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED":
                        // During web scheduling the reload is left to handleEcheckinResult, which
                        // loads the new or current appointment when scheduling returns.
                        if (!webSchedulingInFlight) {
                            viewModel.refreshAppointment(context);
                        }
                        break;
                    case "epic.mychart.android.library.broadcast.FutureAppointmentFragment#ACTION_CLOSE_APPOINTMENT_DETAILS":
                        FutureAppointmentFragment.this.finishFragment();
                        break;
                }
            }
        }
    };

    /**
     * Receives the arrival setting enabled broadcast: it restarts location monitoring, then
     * reloads the appointment so its arrival state reflects the new setting.
     */
    private final BroadcastReceiver locationRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppointmentLocationManager.refreshMonitoring(getActivity());
            if (viewModel != null && getContext() != null) {
                viewModel.refreshAppointment(getContext());
            }
        }
    };

    /**
     * Fetches custom links, stores each one that has an fdi id in the current WebServer's extra
     * options under that id, loads their images, and then calls the Refreshable given to
     * loadFeatures.
     */
    public class CustomFeatureLoader {
        /**
         * The Refreshable from the latest loadFeatures call; the image tracker calls it once all
         * images have loaded.
         */
        private @Nullable Refreshable callback;
        /**
         * Tracks image loading for the fetched features and calls back when every image is done,
         * unless loading counts as cancelled.
         */
        private ImageLoadTracker handler = new ImageLoadTracker(new ImageLoadTracker.ImageLoadCallback() {
            @Override
            public void onAllLoaded() {
                if (callback != null) {
                    callback.refresh();
                }
            }

            @Override
            public boolean isCancelled() {
                // Loading counts as cancelled when the fragment has no activity or its activity is
                // finishing, so no refresh runs for a screen that is going away.
                return getActivity() != null ? getActivity().isFinishing() : true;
            }
        });

        private CustomFeatureLoader() {
        }

        private void loadFeatures(final Refreshable refreshable) {
            // Kept so the image tracker callback, which fires later, can refresh the same caller.
            this.callback = refreshable;
            WebServer server = WebServer.getCurrent();
            // The extra options are replaced with an empty map before each fetch, so features from
            // an earlier load do not stay behind.
            server.setExtraOptions(new HashMap<>());
            ExtensibilityLinkService.fetchCustomLinks(new ExtensibilityLinkService.LinkListener() {
                @Override
                public void onSuccess(ObjectContainer container) {
                    // A null container calls the refreshable at once; a non-null one defers the
                    // refresh until the images have loaded.
                    if (container != null) {
                        ArrayList<CustomFeature> userFeatures = container.getObjectList();
                        for (CustomFeature feature : userFeatures) {
                            // Features whose fdi id is null or empty are not stored in the extra
                            // options, but their images are still loaded.
                            if (feature.getFdiId() != null && !"".equals(feature.getFdiId())) {
                                server.getExtraOptions().put(feature.getFdiId(), feature);
                            }
                        }
                        // The refresh for this branch happens in onAllLoaded rather than here.
                        handler.loadImages(getContext(), userFeatures);
                    } else {
                        if (refreshable != null) {
                            refreshable.refresh();
                        }
                    }
                }

                @Override
                public void onFailure(ServiceResponse response) {
                    // A failed fetch still refreshes, so the caller is never left waiting on a
                    // result.
                    if (refreshable != null) {
                        refreshable.refresh();
                    }
                }
            });
        }
    }

    // Keeps the scroll position for a while after sections are inserted into the layout
    public class ScrollRestorer {
        /**
         * The current snap-back listener; each restoreScroll call replaces it.
         */
        private @Nullable ViewTreeObserver.OnScrollChangedListener scrollListener;
        /**
         * The pending removal of the latest listener; cancelled when a newer call arrives.
         */
        private @Nullable TimerTask pendingTask;
        /**
         * Created on first use and cancelled in onDestroy.
         */
        private @Nullable Timer timer;

        private ScrollRestorer() {
        }

        /**
         * For duration milliseconds, every scroll change snaps the view back to the position it
         * had when this was called. Each call replaces the previous listener and cancels its
         * pending removal, so the window restarts from the latest call. Example:
         * restoreScroll(100) at scrollY 240 keeps the view at 240 for 100 ms while new sections
         * are laid out.
         */
        private void restoreScroll(int duration) {
            // Removing the previous listener first keeps at most one snap-back listener attached.
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            // Captured before any view is added, so the saved position is the one the user was
            // looking at.
            final int savedPos = scrollView.getScrollY();
            scrollListener = () -> scrollTo(savedPos);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            if (pendingTask != null) {
                pendingTask.cancel();
            }
            // The local copy lets this task remove exactly the listener it was scheduled for, even
            // if a later call has already replaced scrollListener.
            final ViewTreeObserver.OnScrollChangedListener listener = scrollListener;
            pendingTask = new TimerTask() {
                @Override
                public void run() {
                    // The view tree must be changed on the main thread, while this task runs on
                    // the Timer's thread, hence the post.
                    scrollView.post(() -> scrollView.getViewTreeObserver().removeOnScrollChangedListener(listener));
                }
            };
            if (timer == null) {
                timer = new Timer();
            }
            // The removal task fires on the Timer's background thread and posts the removal to the
            // main thread. One Timer is reused across calls and cancelled in onDestroy.
            timer.schedule(pendingTask, duration);
        }

        /**
         * Keeps the current horizontal position and restores only the vertical one.
         */
        private void scrollTo(int savedPos) {
            scrollView.scrollTo(scrollView.getScrollX(), savedPos);
        }
    }

    /**
     * Kind of selection popup shown for an appointment: it picks the dialog class in showPopup and
     * the listener type reattached in onCreateView.
     */
    public enum CompositeAppointmentSelectionPopupType {
        ECHECKIN, COPAY, QUESTIONNAIRE
    }

    /**
     * Checks whether or not this patient is capable of viewing future appointments.
     * @return True if appointments are accessible, false if not.
     */
    public static boolean isAvailable() {
        return checkAvailability(null);
    }

    /**
     * Checks whether or not this patient is capable of viewing future appointments
     * @param userIndex The index of the proxy user whose availability should be checked.
     * @return True if future appointments are accessible for this proxy. False if not.
     */
    public static boolean checkAvailability(@Nullable Integer userIndex) {
        // With no index, the screen counts as available when any patient of the current user has
        // one of the feature keys.
        if (userIndex == null) {
            ProxyUser user = ProxyUser.getCurrentUserOrNull();
            // No signed-in user means no access.
            if (user == null) {
                return false;
            }
            for (WpPatient person : user.getPatientList()) {
                if (MyChartPerson.hasAtLeastOneOf(featureKeys, person)) {
                    return true;
                }
            }
            return false;
        } else {
            ProxyUser proxy = ProxyUser.getCurrentUserOrNull();
            if (proxy == null) {
                return false;
            }
            // With an index, only the person at that index of the current user is checked.
            return MyChartPerson.hasAtLeastOneOf(featureKeys, proxy.getPersonAt(userIndex));
        }
    }

    /**
     * Returns null when the screen is unavailable; otherwise an intent with no appointment extras,
     * so onCreate sets no appointment parameters from it.
     */
    public static Intent getLaunchIntent(Context context) {
        if (!isAvailable()) {
            return null;
        }
        return ComponentActivity.makeIntent(context, FutureAppointmentFragment.newInstance());
    }

    public static FutureAppointmentFragment newInstance() {
        return new FutureAppointmentFragment();
    }

    /**
     * Both actions share statusReceiver, which tells them apart by name.
     */
    private IntentFilter buildStatusFilter() {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED");
        actions.add("epic.mychart.android.library.broadcast.FutureAppointmentFragment#ACTION_CLOSE_APPOINTMENT_DETAILS");
        return BroadcastGlobalsKt.intentFilterOf(actions);
    }

    /**
     * The setting broadcast gets its own receiver, locationRefreshReceiver, which refreshes
     * monitoring before reloading.
     */
    private IntentFilter buildSettingFilter() {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.AppointmentOnboarding#ACTION_APPOINTMENT_ARRIVAL_SETTING_ENABLED");
        return BroadcastGlobalsKt.intentFilterOf(actions);
    }

    /**
     * Called from onCreate and paired with unregisterReceivers in onDestroy, so the receivers live
     * as long as the fragment instance.
     */
    private void registerReceivers(Context context) {
        BroadcastManager.registerLocalReceiver(context, statusReceiver, buildStatusFilter());
        BroadcastManager.registerLocalReceiver(context, locationRefreshReceiver, buildSettingFilter());
    }

    private void unregisterReceivers(Context context) {
        BroadcastManager.unregisterReceiver(context, statusReceiver);
        BroadcastManager.unregisterReceiver(context, locationRefreshReceiver);
    }

    /**
     * Builds the launch intent from a loaded appointment, always passing its csn as not encrypted.
     */
    public static Intent buildIntent(Context context, Appointment appt) {
        return buildIntent(context, appt.getCsn(), false, appt.getOrganizationInfo(), appt.getWaitListEntry(), appt.getJustScheduledDetails());
    }

    /**
     * Returns null when the screen is unavailable. Each extra key here matches the one onCreate
     * reads back, so changing one side requires changing the other.
     */
    public static Intent buildIntent(Context context, String csn, boolean isEncrypted, @Nullable OrganizationInfo organizationInfo, @Nullable WaitListEntry waitListEntry, @Nullable JustScheduledDetails justScheduledDetails) {
        if (!isAvailable()) {
            return null;
        }
        Intent intent = ComponentActivity.makeIntent(context, FutureAppointmentFragment.newInstance());
        intent.putExtra("extras_csn", csn);
        intent.putExtra("extras_is_encrypted", isEncrypted);
        intent.putExtra("extras_organization_info", organizationInfo);
        intent.putExtra("extras_wait_list_entry", waitListEntry);
        intent.putExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS", justScheduledDetails);
        return intent;
    }

    /**
     * Section views are created through reflection: each section type names a View class
     * that must have a constructor taking a Context as its only parameter.
     */
    private void bindListEvents(FutureAppointmentViewModel viewModel) {
        // bindAndFire calls onChange at once with the current list, so the layout is built from
        // existing sections before any later insert, delete or replace arrives.
        viewModel.sectionManager.sectionList.bindAndFire(this, new IPEListEventListener() {
            @Override
            public void onChange(Object bindingOwner, List listBefore, List listAfter) {
                rebuildSections((FutureAppointmentFragment)bindingOwner, listBefore, listAfter);
            }
            @Override
            public void onInsert(Object bindingOwner, List listBefore, List listAfter, PEIndexRange affectedRowIndexes) {
                insertSections((FutureAppointmentFragment)bindingOwner, listBefore, listAfter, affectedRowIndexes);
            }
            @Override
            public void onDelete(Object bindingOwner, List listBefore, List listAfter, PEIndexRange affectedRowIndexes) {
                removeSections((FutureAppointmentFragment)bindingOwner, listBefore, listAfter, affectedRowIndexes);
            }

            @Override
            public void onReplace(Object bindingOwner, List listBefore, List listAfter, PEIndexRange affectedRowIndexesBefore, PEIndexRange affectedRowIndexesAfter) {
                replaceSections((FutureAppointmentFragment)bindingOwner, listBefore, listAfter, affectedRowIndexesBefore, affectedRowIndexesAfter);
            }

            // Builds a view for each new entry and adds it at the same index, so layout children
            // stay aligned one-to-one with the section list. Example: a range with lower bound 2
            // and length 3 adds views for after's entries 2, 3 and 4 at indexes 2, 3 and 4.
            private void insertSections(FutureAppointmentFragment owner, List before, List after, PEIndexRange range) {
                // Pinned before adding, so the snap-back listener is already attached when the
                // layout grows.
                owner.scrollRestorer.restoreScroll(100);
                for (int i = range.getLowerBound(); i < range.getLowerBound() + range.getLength(); i++) {
                    try {
                        FutureAppointmentViewModel.FutureDetailsSectionManager.SectionEntry sectionEntry = (FutureAppointmentViewModel.FutureDetailsSectionManager.SectionEntry)after.get(i);
                        View newSectionView = somethingMagical(sectionEntry, getContext());
                        newSectionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // A section without a view model still gets a hidden view, which keeps the
                        // indexes of later views matching the list.
                        if (sectionEntry.sectionViewModel == null) {
                            newSectionView.setVisibility(View.GONE);
                        }
                        else {
                            ((SectionViewModelReceiver) newSectionView).setViewModel(sectionEntry.sectionViewModel);
                        }
                        sectionsLayout.addView(newSectionView, i);
                    }
                    catch (Exception e) {
                        // Any failure while creating, casting or binding a section view is
                        // rethrown as an Error with the first stack frame of the cause.
                        throw new Error("FutureAppointmentFragment - The class that is implementing IFutureDetailsSectionView" +
                                " must extend from View. Also, it must contain the constructor that has Context as its only parameter." +
                                " That is not enforced, but we need that constructor to enable abstract instantiation via reflection." +
                                " Original exception: " + e.toString() + " at " + e.getStackTrace()[0].toString());
                    }
                }
            }

            // Removes the old range, then adds views for the new range at its own indexes,
            // following the same steps as insertSections.
            private void replaceSections(FutureAppointmentFragment owner, List before, List after, PEIndexRange rangeBefore, PEIndexRange rangeAfter) {
                // Removal runs from the highest index down so earlier indexes do not shift.
                // Example: a before range of 1 to 3 exclusive removes index 2, then index 1.
                for (int i = rangeBefore.getUpperBoundExclusive() - 1; i >= rangeBefore.getLowerBound(); i--) {
                    sectionsLayout.removeViewAt(i);
                }
                owner.scrollRestorer.restoreScroll(100);
                for (int i = rangeAfter.getLowerBound(); i < rangeAfter.getLowerBound() + rangeAfter.getLength(); i++) {
                    try {
                        FutureAppointmentViewModel.FutureDetailsSectionManager.SectionEntry sectionEntry = (FutureAppointmentViewModel.FutureDetailsSectionManager.SectionEntry)after.get(i);
                        View newSectionView = somethingMagical(sectionEntry, getContext());
                        newSectionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        if (sectionEntry.sectionViewModel == null) {
                            newSectionView.setVisibility(View.GONE);
                        }
                        else {
                            ((SectionViewModelReceiver) newSectionView).setViewModel(sectionEntry.sectionViewModel);
                        }
                        sectionsLayout.addView(newSectionView, i);
                    }
                    catch (Exception e) {
                        throw new Error("FutureAppointmentFragment - The class that is implementing IFutureDetailsSectionView" +
                                " must extend from View. Also, it must contain the constructor that has Context as its only parameter." +
                                " That is not enforced, but we need that constructor to enable abstract instantiation via reflection." +
                                " Original exception: " + e.toString() + " at " + e.getStackTrace()[0].toString());
                    }
                }
            }

            // Drops every section view and rebuilds the layout from the full list in order;
            // returns early, without clearing, when the fragment has no context.
            private void rebuildSections(FutureAppointmentFragment owner, List before, List after) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                sectionsLayout.removeAllViews();
                owner.scrollRestorer.restoreScroll(100);

                // Views are appended, so their order follows the list's order.
                for (Object obj : after) {
                    try {
                        FutureAppointmentViewModel.FutureDetailsSectionManager.SectionEntry sectionEntry = (FutureAppointmentViewModel.FutureDetailsSectionManager.SectionEntry)obj;
                        View newSectionView = somethingMagical(sectionEntry, context);
                        newSectionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        if (sectionEntry.sectionViewModel == null) {
                            newSectionView.setVisibility(View.GONE);
                        }
                        else {
                            ((SectionViewModelReceiver) newSectionView).setViewModel(sectionEntry.sectionViewModel);
                        }
                        sectionsLayout.addView(newSectionView);
                    }
                    catch (Exception e) {
                        throw new Error("FutureAppointmentFragment - The class that is implementing IFutureDetailsSectionView" +
                                " must extend from View. Also, it must contain the constructor that has Context as its only parameter." +
                                " That is not enforced, but we need that constructor to enable abstract instantiation via reflection." +
                                " Original exception: " + e.toString() + " at " + e.getStackTrace()[0].toString());
                    }
                }
            }

            // Removes from the highest index down; indexes below zero or without a child are
            // skipped rather than throwing.
            private void removeSections(FutureAppointmentFragment owner, List before, List after, PEIndexRange range) {
                for (int i = range.getUpperBoundExclusive() - 1; i >= range.getLowerBound(); i--) {
                    if (i >= 0 && sectionsLayout.getChildAt(i) != null) {
                        sectionsLayout.removeViewAt(i);
                    }
                }
            }

            // Creates the view class named by the entry's section type through its single Context
            // constructor. A class without that constructor, or one that cannot be called, throws
            // here, and the callers turn that into an Error.
            View somethingMagical(FutureAppointmentViewModel.FutureDetailsSectionManager.SectionEntry sectionEntry, Context context) throws Exception {
                return (View) sectionEntry.sectionType.getSectionViewClass().getDeclaredConstructor(Context.class).newInstance(context);
            }
        });

        // Shows the label only when the banner text resolves to something other than blank; a null
        // banner, a missing context or blank text hides it.
        viewModel.bannerMessage.bindAndFire(this, (FutureAppointmentFragment fragment, DisplayText before, DisplayText after) -> {
            if (after != null && getContext() != null && !StringUtils.isNullOrWhiteSpace(after.resolveString(getContext()))) {
                unavailableLabel.setText(after.resolveString(getContext()));
                unavailableLabel.setVisibility(View.VISIBLE);
            } else {
                unavailableLabel.setVisibility(View.GONE);
            }
        });
    }

    private void bindVideoEvents(FutureAppointmentViewModel viewModel) {
        // Shows the loading dialog while loading is true and hides it for false or null; onResume
        // repeats this check when the fragment returns.
        viewModel.loading.bindAndFire(this, (FutureAppointmentFragment fragment, Boolean before, Boolean after) -> {
            if (getContext() != null && after != null && after) {
                showLoadingDialog(getContext().getString(R.string.wp_generic_loading_info_message));
            } else {
                hideLoadingDialog();
            }
        });
        // A refresh event from the view model closes this screen.
        viewModel.refreshEvent.bind(this, FutureAppointmentFragment::closeFragmentOnEvent);
        viewModel.organizationInfoEvent.bind(this, this::showOrgInfo);
        viewModel.justScheduledEvent.bind(this, this::showScheduledDetails);
    }

    private void bindDetailEvents(FutureAppointmentViewModel viewModel) {
        // Opens a map for the event's location name and coordinates.
        viewModel.locationEvent.bind(this, FutureAppointmentFragment::openMap);
        // Offers to add the appointment to a calendar.
        viewModel.appointmentEvent.bind(this, this::checkLocationPermission);
        viewModel.stringEvent.bind(this, FutureAppointmentFragment::openWebPage);
        viewModel.textPairEvent.bind(this, FutureAppointmentFragment::showDialog);
    }

    private void bindNavigationEvents(FutureAppointmentViewModel viewModel) {
        // Offers the change appointment dialog; the chosen type goes back to the view model
        // through handleChangeRequest.
        viewModel.bannerDismissEvent.bind(this, FutureAppointmentFragment::showPopupChooser);
        // Starts scheduling for this appointment through a deep link and marks web scheduling as
        // in flight.
        viewModel.rescheduleEvent.bind(this, this::startSchedulingFlow);
        // Opens the cancel screen with its flag set to true; showOtherDialog reports back under
        // CLOSED_CODE_REQUEST.
        viewModel.cancelDirectEvent.bind(this, FutureAppointmentFragment::showOtherDialog);
        // Opens the cancel screen with its flag set to false, also reporting back under
        // CLOSED_CODE_REQUEST.
        viewModel.requestCancellationEvent.bind(this, FutureAppointmentFragment::startCancelWithoutFee);
        viewModel.callToCancelEvent.bind(this, FutureAppointmentFragment::showAppointmentDisplay);
        viewModel.cancelUnavailableEvent.bind(this, FutureAppointmentFragment::openDisplayManagerAppointment);
        // Starts the check-in screen built by the location manager for this appointment.
        viewModel.appointmentTappedEvent.bind(this, FutureAppointmentFragment::openArrivalLocation);
        // Starts the ticket scheduling workflow for this appointment and marks web scheduling as
        // in flight.
        viewModel.rescheduleRequestedEvent.bind(this, this::openSchedulingLink);
    }

    private void bindMessageEvents(FutureAppointmentViewModel viewModel) {
        viewModel.featureActionEvent.bind(this, this::launchCustomFeature);
    }

    private void bindActionEvents(FutureAppointmentViewModel viewModel) {
        // These three handlers ignore the service response and show a fixed error alert.
        viewModel.actionEvent.bind(this, FutureAppointmentFragment::showAppointmentDisplayDialog);
        viewModel.copayNavigationEvent.bind(this, FutureAppointmentFragment::onBillPaymentRequested);
        viewModel.copayListEvent.bind(this, FutureAppointmentFragment::showCopayPopup);
        viewModel.notStartedEvent.bind(this, FutureAppointmentFragment::onEcheckinRequested);
        viewModel.viewCompletedEvent.bind(this, FutureAppointmentFragment::onAdditionalStepsRequested);
        viewModel.conflictingCheckinEvent.bind(this, FutureAppointmentFragment::showEcheckinPopup);
        viewModel.messagesEvent.bind(this, FutureAppointmentFragment::showMessagesPopup);
        // Opens the arrival screen for the current user's context. NotificationPromptHandler binds
        // the same event separately, so both reactions run for one arrival event.
        viewModel.arrivalEvent.bind(this, (FutureAppointmentFragment fragment) -> {
            if (fragment.getContext() == null) {
                return;
            }
            // With no user context or no arrival intent, nothing is started.
            UserContext usercontext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull());
            if (usercontext != null) {
                Intent intent = AppointmentArrivalLauncher.createArrivalIntent(fragment.getContext(), usercontext);
                if (intent != null) {
                    fragment.startActivity(intent);
                }
            }
        });
        viewModel.detailsUpdatedEvent.bind(this, FutureAppointmentFragment::showToastMessage);
        viewModel.linkSelectedEvent.bind(this, FutureAppointmentFragment::showQuestionnaire);
        viewModel.viewResponseEvent.bind(this, FutureAppointmentFragment::showQuestionnairePopup);
        // Shows the visit guide loading dialog, giving it the appointment's csn as guide id when
        // one is known.
        viewModel.closedEvent.bind(this, (FutureAppointmentFragment fragment) -> {
            VisitGuideDialogFragment spinner = VisitGuideDialogFragment.newInstance();
            if (viewModel.getAppointment() != null && viewModel.getAppointment().getCsn() != null) {
                spinner.setGuideId(viewModel.getAppointment().getCsn());
            }
            spinner.show(requireActivity().getSupportFragmentManager(), "appointments.pvgloading");
        });
        viewModel.fdiLinksEvent.bind(this, FutureAppointmentFragment::loadCustomFeatures);
        viewModel.organizationEvent.bind(this, this::launchFeatureOrActivity);
        // A null appointment closes the popup; otherwise the open popup selects the given
        // appointment.
        viewModel.componentAppointmentsEvent.bind(this, this::updatePopup);
        viewModel.hardwareTestEvent.bind(this, FutureAppointmentFragment::onTelemedicineClick);
        viewModel.pfioEvent.bind(this, FutureAppointmentFragment::onInteropsClick);
    }

    private void bindSessionEvents(FutureAppointmentViewModel viewModel) {
        // Fired at once with the current visibility, so the button matches state as soon as the
        // views are bound.
        viewModel.startVideoButton.getVisibleObservable().bindAndFire(this, this::updateStartVideoButton);
        viewModel.checkInEvent.bind(this, FutureAppointmentFragment::joinVideoVisit);
        // Shows or hides the video card as arrival support changes.
        viewModel.arrivalEnabled.bind(this, this::updateVideoCard);
        viewModel.participantsEvent.bind(this, this::startVideoParticipants);
    }

    /**
     * Drops this fragment's earlier bindings first, so binding again after the view is recreated
     * does not leave two handlers on one event. The list is bound first so sections exist before
     * other bound values fire.
     */
    private void bindAllEvents(FutureAppointmentViewModel viewModel) {
        PEBindingManager.removeBindingsFromObserver(this);
        bindListEvents(viewModel);
        bindVideoEvents(viewModel);
        bindPopupEvents(viewModel);
        bindDetailEvents(viewModel);
        bindNavigationEvents(viewModel);
        bindActionEvents(viewModel);
        bindMessageEvents(viewModel);
        bindSessionEvents(viewModel);
        // The notification handler is its own observer and removes its own earlier bindings inside
        // bindStatus.
        notificationHandler.bindStatus(viewModel);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(FutureAppointmentViewModel.class);

        // Restored from instance state only when a previous instance saved it; otherwise a fresh
        // launch starts as not arrived.
        boolean successfulArrival = false;
        if (savedInstanceState != null && savedInstanceState.containsKey(FutureAppointmentFragment.APPOINTMENT_TRACKER)) {
            successfulArrival = savedInstanceState.getBoolean(FutureAppointmentFragment.APPOINTMENT_TRACKER);
            // Read with the same guard, so it is restored only when the arrival key was also
            // saved, which onSaveInstanceState always writes.
            webSchedulingInFlight = savedInstanceState.getBoolean(FutureAppointmentFragment.WEB_SCHEDULING_ACTIVITY_IN_FLIGHT);
        }


        Intent myIntent = getActivity() == null ? null : getActivity().getIntent();
        // Reset before parsing, so only a startVideoVisit parameter in this launch can set it.
        startVideoVisitPending = false;
        // Two launch routes exist: query parameters from a deep link, or typed extras from
        // buildIntent.
        if (myIntent != null && myIntent.hasExtra("queryparameters")) {
            ArrayList<Parameter> queryParameters = myIntent.getParcelableArrayListExtra("queryparameters");
            // Just-scheduled details are parsed from the same parameter list before the loop reads
            // the other values.
            JustScheduledDetails justScheduledDetails = JustScheduledDetails.Companion.fromParameters(queryParameters);

            String csn = null;
            boolean isEncrypted = false;
            String organizationID = null;
            boolean wasArrived = false;
            // Parameter names match without regard to case, and a later parameter overwrites an
            // earlier one. Example: ecsn=X followed by isCsnEncrypted=false leaves csn as X with
            // isEncrypted false.
            for (Parameter param : queryParameters) {
                String name = param.getName();
                if ("csn".equalsIgnoreCase(name)) {
                    csn = param.getValue();
                } else if ("isCsnEncrypted".equalsIgnoreCase(name)) {
                    isEncrypted = Boolean.parseBoolean(param.getValue());
                } else if ("ecsn".equalsIgnoreCase(name)) {
                    isEncrypted = true;
                    csn = param.getValue();
                } else if ("h2g_org_id".equalsIgnoreCase(name)) {
                    organizationID = param.getValue();
                } else if ("ArriveAppointment".equalsIgnoreCase(name)) {
                    // A value that is not an integer, including null or empty, counts as not
                    // arrived. Only the value 1 counts as arrived.
                    try {
                        wasArrived = Integer.parseInt(param.getValue()) == 1;
                    } catch (NumberFormatException e) {
                        wasArrived = false;
                    }
                } else if ("startVideoVisit".equalsIgnoreCase(name)
                        && Boolean.parseBoolean(param.getValue())
                        && (savedInstanceState == null || !savedInstanceState.containsKey("extras_startVideoVisit")
                        || savedInstanceState.getBoolean("extras_startVideoVisit"))) {
                    // Set only when the parameter parses as true and there is no saved state, no
                    // saved value, or a saved value of true; a saved false keeps a recreated
                    // fragment from starting the visit again.
                    startVideoVisitPending = true;
                }
            }

            // Without a non-blank csn nothing can be loaded, so the hosting activity is finished.
            if (!StringUtils.isNullOrWhiteSpace(csn)) {
                // An organization id alone builds the organization info; a blank id leaves it
                // null.
                OrganizationInfo organizationInfo = !StringUtils.isNullOrWhiteSpace(organizationID) ? new OrganizationInfo(organizationID, null, true) : null;
                // This route has no wait-list entry, so null is passed for it.
                viewModel.setAppointmentParams(csn, isEncrypted, organizationInfo, null, justScheduledDetails, wasArrived, successfulArrival);
            } else {
                // If we don't have a CSN, we can't load the appointment
                getActivity().finish();
            }
        } else if (myIntent != null) {
            Bundle myExtras = myIntent.getExtras();

            // Extras missing entirely leave the view model without appointment parameters.
            if (myExtras != null) {
                try {
                    String csn = myExtras.getString("extras_csn");
                    // A value of the wrong type throws ClassCastException, which is logged, and
                    // setAppointmentParams is then skipped.
                    OrganizationInfo organizationInfo = (OrganizationInfo)myExtras.get("extras_organization_info");
                    WaitListEntry waitListEntry = (WaitListEntry)myExtras.get("extras_wait_list_entry");
                    boolean isEncrypted = myExtras.getBoolean("extras_is_encrypted");
                    JustScheduledDetails justScheduledDetails = myExtras.getParcelable("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");

                    // This route always passes false for both arrival values, including the one
                    // restored from instance state.
                    viewModel.setAppointmentParams(csn, isEncrypted, organizationInfo, waitListEntry, justScheduledDetails, false, false);
                } catch (ClassCastException ex) {
                    Log.e("MyChartError", "FutureAppointmentFragment - Intent extra passed as the wrong type.");
                }
            }
        }

        // Receivers are registered only when a context is present; onDestroy unregisters under the
        // same condition.
        Optional.ofNullable(getContext()).ifPresent((context) -> registerReceivers(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_apt_future_appointment, container, false);

        // A theme for the current organization overrides the layout's background color; without
        // one the layout's own color stays.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        scrollView = rootView.findViewById(R.id.wp_future_appointment_scroll_view);
        sectionsLayout = rootView.findViewById(R.id.wp_future_appointment_sections_linear_layout);
        videoCardView = rootView.findViewById(R.id.wp_video_card_container);
        unavailableLabel = rootView.findViewById(R.id.wp_future_appointment_external_actions_unavailable_label);
        startVideoButton = rootView.findViewById(R.id.wp_start_video_button);
        videoConnectingView = rootView.findViewById(R.id.wp_video_connecting_view);

        View spacer = rootView.findViewById(R.id.wp_scrollview_bottom_spacer);
        videoCardView.setComponentHost(componentHost);
        // The spacer is recomputed after each layout pass of the button, since its height is known
        // only after layout.
        startVideoButton.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateBottomSpacer(spacer));

        // Views start hidden and empty, and bound values then show only what the current
        // appointment needs.
        resetViews();
        if (viewModel != null && getContext() != null) {
            if (savedInstanceState != null) {
                // A null popupType after recreation means no popup was recorded, and any restored
                // dialog is then dismissed.
                popupType = (CompositeAppointmentSelectionPopupType) savedInstanceState.getSerializable(BUNDLE_ACTIVE_COMPONENT_POPUP_TYPE_KEY);
            }

            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                // A dialog the fragment manager restored under the popup tag is either reattached
                // to this fragment or dismissed.
                Fragment dialogFragment = fragmentManager.findFragmentByTag(BUNDLE_ACTIVE_COMPONENT_POPUP_TAG);
                if (dialogFragment instanceof AppointmentSelectionDialog) {
                    AppointmentSelectionDialog dialog = (AppointmentSelectionDialog)dialogFragment;
                    if (popupType == null) {
                        dialog.dismiss();
                    } else {
                        // Points the restored dialog's listener at this fragment instance when the
                        // dialog class matches the recorded type.
                        switch (popupType) {
                            case ECHECKIN:
                                if (dialog instanceof EcheckinDetailDialog) {
                                    ((EcheckinDetailDialog)dialog).setListener(this);
                                }
                                break;
                            case COPAY:
                                if (dialog instanceof CopayDetailDialog) {
                                    ((CopayDetailDialog)dialog).setListener(this);
                                }
                                break;
                            case QUESTIONNAIRE:
                                if (dialog instanceof QuestionnaireDetailDialog) {
                                    ((QuestionnaireDetailDialog)dialog).setListener(this);
                                }
                                break;
                        }
                        // Tracked again so later events can update or dismiss it.
                        popupRef = new WeakReference<>(dialog);
                        // Clears any selection the dialog was showing before recreation.
                        dialog.clearSelection();
                    }
                }
            }

            bindAllEvents(viewModel);
            // Skipped while web scheduling is in flight, because the scheduling result decides
            // which appointment to load.
            if (viewModel != null && !webSchedulingInFlight) {
                viewModel.refreshAppointment(getContext());
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewModel != null) {
            // Reapplies the loading dialog on return, since it may have been hidden while the
            // fragment was paused.
            Boolean currentLoading = viewModel.loading.getValue();
            if (currentLoading != null && currentLoading) {
                if (getContext() != null) {
                    showLoadingDialog(getContext().getString(R.string.wp_generic_loading_info_message));
                }
            } else {
                hideLoadingDialog();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            // The title uses the appointments list feature's name.
            activity.setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(activity));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from forms and messages reload the appointment only on RESULT_OK; participants
        // and the interops portal reload on RESULT_OK or RESULT_CANCELED.
        if (requestCode == APPT_FORM_REQUEST && resultCode == Activity.RESULT_OK && viewModel != null && getContext() != null) {
            viewModel.refreshAppointment(getContext());
        }
        if (requestCode == MESSAGES_REQUEST && resultCode == Activity.RESULT_OK && viewModel != null && getContext() != null) {
            viewModel.refreshAppointment(getContext());
        }
        if (requestCode == VIDEO_VISIT_PARTICIPANTS_REQUEST && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) && viewModel != null && getContext() != null) {
            viewModel.refreshAppointment(getContext());
        }
        if (requestCode == INTEROPS_PORTAL_REQUEST && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) && viewModel != null && getContext() != null) {
            viewModel.refreshAppointment(getContext());
        }
    }

    /**
     * Stores whether arrival was already navigated to, which onCreate passes back to the view
     * model.
     */
    private static final String APPOINTMENT_TRACKER = "arrived_appointment";
    private static final String WEB_SCHEDULING_ACTIVITY_IN_FLIGHT = "web_scheduling_activity_in_flight";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_ACTIVE_COMPONENT_POPUP_TYPE_KEY, popupType);
        outState.putBoolean("extras_startVideoVisit", startVideoVisitPending);
        // Assumes the view model was created, which onCreate does before the state can be saved.
        outState.putBoolean(APPOINTMENT_TRACKER, viewModel.isArrivalNavigated());
        // Only a true value is stored; on restore, a missing key reads as false.
        if (webSchedulingInFlight) {
            outState.putBoolean(FutureAppointmentFragment.WEB_SCHEDULING_ACTIVITY_IN_FLIGHT, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any pending listener removal, and setting null lets a new Timer be made
        // if the fragment is reused.
        if (scrollRestorer.timer != null) {
            scrollRestorer.timer.cancel();
            scrollRestorer.timer = null;
        }
        Optional.ofNullable(getContext()).ifPresent((context) -> unregisterReceivers(context));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only hosts that implement IComponentHost are kept; any other host leaves componentHost
        // null.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost)context;
        }
    }

    @Override
    public void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        if (getContext() == null) {
            return;
        }

        // CLOSED_CODE_REQUEST comes from both cancel flows; TEST_SCHEDULING_REQUEST and
        // ECHECKIN_REQUEST share one handler; other codes are ignored.
        switch (requestCode) {
            case CLOSED_CODE_REQUEST:
                handleCloseCode(resultCode);
                break;
            case COPAY_PAYMENT_REQUEST:
                handleCopayResult(data);
                break;
            case APPT_DISPUTE_REQUEST:
            case APPT_FORM_REQUEST:
                // Dispute and form results only clear the popup's selection here; onActivityResult
                // handles the form reload.
                refreshPopup();
                break;
            case MESSAGES_REQUEST:
                refreshAppointmentList();
                refreshPopup();
                break;
            case TEST_SCHEDULING_REQUEST:
            case ECHECKIN_REQUEST:
                handleEcheckinResult(resultCode, data);
                break;
        }
    }

    /**
     * Called for check-in and test scheduling results, and it also closes a web scheduling flow
     * started from this screen.
     */
    private void handleEcheckinResult(int resultCode, Intent data) {
        if (getContext() == null) {
            return;
        }

        // On RESULT_OK the list screen is told to refresh, then a scheduling result swaps in the
        // appointment it names.
        if (resultCode == Activity.RESULT_OK) {
            refreshAppointmentList();
            if (viewModel == null) {
                return;
            }
            // Only a result that carries data while scheduling is in flight loads the appointment
            // named by the eCSN extra and adds the just-scheduled banner from the returned
            // details.
            if (data != null && webSchedulingInFlight) {
                viewModel.loadAppointment(getContext(), data.getStringExtra("eCSN"), true);
                JustScheduledDetails justScheduledDetails = data.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
                viewModel.setJustScheduledDetails(justScheduledDetails);
                viewModel.addJustScheduledBanner();
            }
            webSchedulingInFlight = false;
        } else {
            // On cancel or failure during web scheduling, the current appointment is reloaded and
            // the in-flight flag is cleared, so arrival broadcasts can reload again. On success
            // the flag is cleared as well.
            if (webSchedulingInFlight) {
                if (viewModel == null) {
                    return;
                }
                viewModel.refreshAppointment(getContext());
                webSchedulingInFlight = false;
            }
        }
    }


    /**
     * A null appointment closes the popup; otherwise an open popup moves its selection to that
     * appointment.
     */
    private void updatePopup(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment == null) {
            dismissPopup();
        } else if (fragment.popupRef != null && fragment.popupRef.get() != null) {
            fragment.popupRef.get().selectAppointment(appointment);
        }
    }

    /**
     * Bound to refreshEvent; closes this screen.
     */
    private static void closeFragmentOnEvent(FutureAppointmentFragment frag) {
        frag.finishFragment();
    }

    /**
     * Opens the check-in additional steps for the appointment through onDirectionsAction.
     */
    private static void onAdditionalStepsRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment != null) {
            fragment.onDirectionsAction(appointment);
        }
    }

    /**
     * Starts check-in for the appointment through onCheckinAction.
     */
    private static void onEcheckinRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment != null) {
            fragment.onCheckinAction(appointment);
        }
    }

    /**
     * Starts visit payment for the appointment through onDetailsSelected.
     */
    private static void onBillPaymentRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment != null) {
            fragment.onDetailsSelected(appointment);
        }
    }

    /**
     * Each of these popup handlers ignores a null appointment and otherwise opens the popup of the
     * given type.
     */
    private static void showCopayPopup(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment != null) {
            fragment.showPopup(appointment, CompositeAppointmentSelectionPopupType.COPAY);
        }
    }

    private static void showEcheckinPopup(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment != null) {
            fragment.showPopup(appointment, CompositeAppointmentSelectionPopupType.ECHECKIN);
        }
    }

    private static void showQuestionnairePopup(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment != null) {
            fragment.showPopup(appointment, CompositeAppointmentSelectionPopupType.QUESTIONNAIRE);
        }
    }

    /**
     * Opens messages; the appointment only gates the call and is not passed on.
     */
    private static void showMessagesPopup(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment != null) {
            fragment.openMessages(appointment);
        }
    }

    /**
     * Refreshes the time and wait list through the view model; used as the callback of the cancel
     * action dialog.
     */
    private static void resetViewModel(FutureAppointmentFragment fragment) {
        if (fragment.viewModel != null) {
            fragment.viewModel.refreshTimeAndWaitList();
        }
    }

    /**
     * Declines the wait-list offer for the given entry; nothing happens without a context, entry
     * or view model.
     */
    private static void offerWaitListEntry(FutureAppointmentFragment fragment, WaitListEntry entry) {
        Context context = fragment.getContext();
        if (context != null && entry != null && fragment.viewModel != null) {
            fragment.viewModel.declineWaitListOffer(context, entry);
        }
    }

    /**
     * Accepts the wait-list offer for the given entry under the same conditions.
     */
    private static void acceptWaitList(FutureAppointmentFragment frag, WaitListEntry entry) {
        Context context = frag.getContext();
        if (context != null && entry != null && frag.viewModel != null) {
            frag.viewModel.acceptWaitListOffer(context, entry);
        }
    }

    /**
     * Wait-list, cancel prompt and offer events; the two offer events call the view model back
     * with the entry.
     */
    private void bindPopupEvents(FutureAppointmentViewModel viewModel) {
        viewModel.waitListErrorEvent.bind(this, FutureAppointmentFragment::showSchedulingAlert);
        viewModel.offerResponseEvent.bind(this, FutureAppointmentFragment::showPendingAlert);

        viewModel.cancelEvent.bind(this, FutureAppointmentFragment::showPrompt);

        viewModel.actionSelectedEvent.bind(this, FutureAppointmentFragment::showDisplayManagerDialog);
        viewModel.secondaryActionSelectedEvent.bind(this, FutureAppointmentFragment::showAppointmentDialog);
        viewModel.acceptOfferEvent.bind(this, FutureAppointmentFragment::acceptWaitList);
        viewModel.declineOfferEvent.bind(this, FutureAppointmentFragment::offerWaitListEntry);
    }

    /**
     * Shows the action dialog, whose callback refreshes the time and wait list.
     */
    private static void showPrompt(FutureAppointmentFragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        AppointmentDialogHelper.showActionDialog(context, () -> resetViewModel(fragment));
    }

    /**
     * Works only when the host is a MyChartActivity and the event has a location; otherwise
     * nothing opens.
     */
    private static void openMap(FutureAppointmentFragment fragment, FutureAppointmentViewModel.LocationEventData location) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof MyChartActivity && location != null) {
            TextViewUtil.openMap((MyChartActivity)activity, location.name, null, location.location.latitude, location.location.longitude);
        }
    }

    /**
     * Opens the URL only when the host is a MyChartActivity.
     */
    private static void openWebPage(FutureAppointmentFragment fragment, String url) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof MyChartActivity) {
            TextViewUtil.openUrl((MyChartActivity)activity, url);
        }
    }

    /**
     * Shows a message dialog with the event's title and subtitle.
     */
    private static void showDialog(FutureAppointmentFragment fragment, FutureAppointmentViewModel.TextPairData data) {
        if (fragment.getContext() != null && data != null) {
            DialogUtil.showMessageDialog(fragment.getContext(), data.title, data.subtitle);
        }
    }

    /**
     * Shows the call-to-cancel dialog for the appointment.
     */
    private static void showAppointmentDisplay(FutureAppointmentFragment fragment, Appointment appt) {
        Context context = fragment.getContext();
        if (context != null && appt != null) {
            AppointmentDialogHelper.showCallToCancelDialog(context, appt);
        }
    }

    /**
     * Shows the wait-list add error alert; the response is not read.
     */
    private static void showDisplayManagerDialog(FutureAppointmentFragment fragment, ServiceResponse response) {
        if (fragment.getContext() != null) {
            AppointmentDisplayManager.getWaitListAddErrorAlert(fragment.getContext()).show(fragment.getContext());
        }
    }

    /**
     * Shows the wait-list removal error alert; the response is not read.
     */
    private static void showAppointmentDialog(FutureAppointmentFragment fragment, ServiceResponse response) {
        if (fragment.getContext() != null) {
            AppointmentDisplayManager.getWaitListRemovalErrorAlert(fragment.getContext()).show(fragment.getContext());
        }
    }

    /**
     * Shows the confirming error alert; the response is not read.
     */
    private static void showAppointmentDisplayDialog(FutureAppointmentFragment fragment, ServiceResponse response) {
        if (fragment.getContext() != null) {
            AppointmentDisplayManager.getConfirmingErrorAlert(fragment.getContext()).show(fragment.getContext());
        }
    }

    /**
     * Shows the offer error and refreshes the active patient's alerts, since the offer may no
     * longer apply.
     */
    private static void showSchedulingAlert(FutureAppointmentFragment fragment, ServiceResponse response) {
        if (fragment.getContext() != null) {
            AppointmentDialogHelper.showOfferError(fragment.getContext());
            AlertManager.getInstance().refreshPatient(fragment.getContext(), ProxyUser.getActivePatient());
        }
    }

    /**
     * Shows the offer result, then refreshes both the list screen and the active patient's alerts.
     */
    private static void showPendingAlert(FutureAppointmentFragment fragment, WaitListViewModel.OfferResponseData data) {
        if (fragment.getContext() != null && data != null) {
            AppointmentDialogHelper.showOfferResponseDialog(fragment.getContext(), data.response, data.accepted);
            fragment.refreshAppointmentList();
            AlertManager.getInstance().refreshPatient(fragment.getContext(), ProxyUser.getActivePatient());
        }
    }

    /**
     * Shows a short toast only when the message resolves to non-blank text.
     */
    private static void showToastMessage(FutureAppointmentFragment fragment, DisplayText message) {
        Context context = fragment.getContext();
        if (context != null && message != null && !StringUtils.isNullOrWhiteSpace(message.resolveString(context))) {
            ToastUtil.makeText(context, message.resolveString(context), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the cancel error dialog for the appointment.
     */
    private static void openDisplayManagerAppointment(FutureAppointmentFragment frag, Appointment appt) {
        Context context = frag.getContext();
        if (context != null && appt != null) {
            AppointmentDialogHelper.showCancelErrorDialog(context, appt);
        }
    }

    /**
     * Starts the check-in screen for the active patient with the appointment's csn and display
     * date.
     */
    private static void openArrivalLocation(FutureAppointmentFragment fragment, Appointment appt) {
        Context context = fragment.getContext();
        if (context != null && appt != null) {
            context.startActivity(AppointmentLocationManager.buildCheckInIntent(context, appt.getCsn(),
                    MonitoredForArrivalAppointment.getDisplayDate(appt), ProxyUser.getActivePatient(), false, true));
        }
    }

    /**
     * Adapts the bound event to showDetailsNotAvailableAlert; the fragment argument is this
     * instance.
     */
    private void showOrgInfo(FutureAppointmentFragment fragment, OrganizationInfo organizationInfo) {
        showDetailsNotAvailableAlert(organizationInfo);
    }

    /**
     * Adapts the bound event to showJustScheduledAlert.
     */
    private void showScheduledDetails(FutureAppointmentFragment fragment, JustScheduledDetails details) {
        showJustScheduledAlert(details);
    }

    /**
     * When the button becomes visible it gets its click listener and view model, and a pending
     * start-video request from launch is consumed here by joining once.
     */
    private void updateStartVideoButton(FutureAppointmentFragment fragment, Boolean before, Boolean after) {
        if (after != null && after) {
            fragment.startVideoButton.setVisibility(View.VISIBLE);
            startVideoButton.setOnClickListener(view -> onVideoButtonClicked(fragment, view));
            if (fragment.viewModel != null) {
                fragment.startVideoButton.setViewModel(fragment.viewModel.startVideoButton);
            }
            if (startVideoVisitPending) {
                // Cleared before joining, so another visible event does not join a second time.
                startVideoVisitPending = false;
                fragment.telemedicineJoiner.joinCurrentAppointment();
            }
        } else {
            fragment.startVideoButton.setVisibility(View.GONE);
        }
    }

    /**
     * When arrival is enabled the card shows at once if a video response was already set up;
     * otherwise the how-to link is loaded and onChanged decides.
     */
    private void updateVideoCard(FutureAppointmentFragment fragment, Boolean before, Boolean after) {
        if (after != null && after) {
            if (videoResponseAvailable) {
                videoCardView.setVisibility(View.VISIBLE);
            } else {
                loadVideoHowTo();
            }
        } else {
            videoCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the activity's VideoResponseViewModel and observes the result with the view lifecycle,
     * so onChanged stops when the view is destroyed.
     */
    private void loadVideoHowTo() {
        ViewModelProvider provider = new ViewModelProvider(getActivity());
        VideoResponseViewModel viewModel = provider.get(VideoResponseViewModel.class);
        viewModel.loadVideoLink(ProxyUser.getActivePatientContext(), "VideoVisitHowToMobile").observe(this.getViewLifecycleOwner(), this);
    }

    /**
     * The card is shown and the response marked available only when setupContext accepts the
     * response; otherwise the card stays hidden.
     */
    @Override
    public void onChanged(VideoResponse response) {
        if (videoCardView.setupContext(response)) {
            videoCardView.setVisibility(View.VISIBLE);
            videoResponseAvailable = true;
        } else {
            videoCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the ticket scheduling workflow for the appointment's ticket id; an external
     * organization with a non-blank id adds it as h2g_org_id.
     */
    private void openSchedulingLink(FutureAppointmentFragment fragment, Appointment appt) {
        Context context = fragment.getContext();
        if (context == null || appt == null) {
            return;
        }
        // Set before launching, so arrival broadcasts stop reloading until handleEcheckinResult
        // clears the flag.
        webSchedulingInFlight = true;

        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("workflow", "ticket");
        queryParams.put("tktId", appt.getTicketId());
        final OrganizationInfo organizationInfo = appt.getOrganizationInfo();
        if (organizationInfo != null && organizationInfo.isExternal() && !StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationID())) {
            queryParams.put("h2g_org_id", organizationInfo.getOrganizationID());
        }

        String deepLinkUrl = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, queryParams);
        DeepLinkManager.executeUrl(context, deepLinkUrl);
    }

    /**
     * Starts scheduling for the appointment's csn; a blank csn does nothing and leaves the flag
     * unset.
     */
    private void startSchedulingFlow(FutureAppointmentFragment fragment, Appointment appt) {
        if (fragment.getContext() == null || appt == null || StringUtils.isNullOrWhiteSpace(appt.getCsn())) {
            return;
        }
        webSchedulingInFlight = true;

        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("csn", appt.getCsn());

        final OrganizationInfo organizationInfo = appt.getOrganizationInfo();
        if (organizationInfo != null && organizationInfo.isExternal() && !StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationID())) {
            queryParams.put("h2g_org_id", organizationInfo.getOrganizationID());
        }

        String deepLinkUrl = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, queryParams);
        DeepLinkManager.executeUrl(fragment.getContext(), deepLinkUrl);
    }

    /**
     * Opens the cancel screen with false; its result comes back under CLOSED_CODE_REQUEST and is
     * handled by handleCloseCode.
     */
    private static void startCancelWithoutFee(FutureAppointmentFragment fragment, Appointment appt) {
        Context context = fragment.getContext();
        if (context != null && appt != null) {
            Intent cancelIntent = CancelAppointmentActivity.createIntent(context, appt, false);
            fragment.startActivityForResult(cancelIntent, CLOSED_CODE_REQUEST);
        }
    }

    /**
     * Opens the cancel screen with true, under the same request code and result handling.
     */
    private static void showOtherDialog(FutureAppointmentFragment fragment, Appointment appt) {
        Context context = fragment.getContext();
        if (context != null && appt != null) {
            Intent cancelIntent = CancelAppointmentActivity.createIntent(context, appt, true);
            fragment.startActivityForResult(cancelIntent, CLOSED_CODE_REQUEST);
        }
    }

    /**
     * Passes the change type chosen in the dialog to the view model.
     */
    private static void handleChangeRequest(FutureAppointmentFragment fragment, AppointmentService.ChangeAppointmentType type) {
        if (fragment.viewModel != null) {
            fragment.viewModel.handleChangeRequest(type);
        }
    }

    /**
     * Starts a custom link fetch that ends by calling the refreshable.
     */
    private static void loadCustomFeatures(FutureAppointmentFragment fragment, Refreshable refreshable) {
        fragment.customFeatureLoader.loadFeatures(refreshable);
    }

    /**
     * Launches the feature's own intent when it builds one, else launches it with the event's
     * actions; a non-activity context does nothing.
     */
    private void launchFeatureOrActivity(FutureAppointmentFragment fragment, FutureAppointmentViewModel.FeatureActionData data) {
        Context context = getContext();
        if (data != null && context instanceof Activity) {
            CustomFeature feature = data.feature;
            Intent fdiIntent = feature.createIntent(context);
            if (fdiIntent != null) {
                feature.launchIntent((Activity)context, fdiIntent);
            } else {
                feature.launch((Activity)context, data.actions, null);
            }
        }
    }

    /**
     * Same launch steps as launchFeatureOrActivity, bound to featureActionEvent.
     */
    private void launchCustomFeature(FutureAppointmentFragment fragment, FutureAppointmentViewModel.FeatureActionData data) {
        Context context = getContext();
        if (data != null && context instanceof Activity) {
            CustomFeature feature = data.feature;
            Intent fdiIntent = feature.createIntent(context);
            if (fdiIntent != null) {
                feature.launchIntent((Activity)context, fdiIntent);
            } else {
                feature.launch((Activity)context, data.actions, null);
            }
        }
    }

    /**
     * Starts the hardware test for the appointment using its hardware test fdi id.
     */
    private static void onTelemedicineClick(FutureAppointmentFragment fragment, Appointment appt) {
        if (appt == null) {
            return;
        }
        fragment.startTelemedicine(appt);
    }

    /**
     * Opens the interops portal for the appointment; a null appointment does nothing.
     */
    private static void onInteropsClick(FutureAppointmentFragment fragment, Appointment appt) {
        if (appt == null) {
            return;
        }
        fragment.openInteropsLink(appt);
    }

    /**
     * Called in onCreateView before binding, so nothing from a previous view shows before the
     * bound values apply.
     */
    private void resetViews() {
        // Make sure there isn't any residual detail sections from previous screens.
        sectionsLayout.removeAllViews();
        // Make sure there isn't any residual footer buttons from previous screens.
        startVideoButton.setVisibility(View.GONE);
        // Make sure there isn't any residual banner text from previous screens.
        unavailableLabel.setVisibility(View.GONE);
        videoConnectingView.setVisibility(View.GONE);
        videoCardView.setVisibility(View.GONE);
    }

    /**
     * Tells the list screen to reload future appointments and marks the host activity's result as
     * RESULT_OK for whoever launched it.
     */
    private void sendRefreshBroadcast(Context context) {
        BroadcastManager.sendLocalBroadcast(context, "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS");
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Only a result with CopayPaymentMade set to true clears the popup's selection and reloads the
     * appointment.
     */
    private void handleCopayResult(Intent intent) {
        if ((intent != null) && (viewModel != null) && (getContext() != null)) {
            Bundle addedValues = intent.getExtras();
            if (addedValues != null && addedValues.getBoolean("CopayPaymentMade")) {
                refreshPopup();
                viewModel.refreshAppointment(getContext());
            }
        }
    }

    /**
     * Result 101 refreshes the list and closes this screen; result 102 refreshes the list and
     * keeps the screen; other codes do nothing.
     */
    private void handleCloseCode(int resultCode) {
        if (resultCode == 101 && getContext() != null) {
            refreshAppointmentList();
            finishFragment();

        } else if (resultCode == 102 && getContext() != null) {
            refreshAppointmentList();
            // Reload the appointment
            viewModel.refreshAppointment(getContext());
        }
    }

    /**
     * Does nothing when no popup is tracked, so popupType is kept in that case.
     */
    private void dismissPopup() {
        if (popupRef != null && popupRef.get() != null) {
            popupRef.get().dismiss();
            popupRef = null;
            popupType = null;
        }
    }

    /**
     * Does nothing when the fragment has no context.
     */
    private void refreshAppointmentList() {
        Optional.ofNullable(getContext()).ifPresent((context) -> {
            sendRefreshBroadcast(context);
        });
    }

    /**
     * Clears the open popup's selection so it reflects refreshed data.
     */
    private void refreshPopup() {
        if (popupRef != null && popupRef.get() != null) {
            popupRef.get().clearSelection();
        }
    }

    /**
     * Shows the change appointment dialog; the selected type reaches the view model through
     * handleChangeRequest.
     */
    private static void showPopupChooser(FutureAppointmentFragment fragment) {
        if (fragment.getContext() != null) {
            AppointmentDialogHelper.showChangeAppointmentDialog(fragment.getContext(), type -> handleChangeRequest(fragment, type));
        }
    }

    /**
     * Closes any open popup first, so at most one selection popup is tracked at a time.
     */
    private void showPopup(Appointment appt, CompositeAppointmentSelectionPopupType type) {
        dismissPopup();

        DialogFragment dialog = null;
        switch (type) {
            case ECHECKIN:
                dialog = EcheckinDetailDialog.newInstance(appt, this);
                break;
            case QUESTIONNAIRE:
                dialog = QuestionnaireDetailDialog.newInstance(appt, this);
                break;
            case COPAY:
                dialog = CopayDetailDialog.newInstance(appt, this);
        }

        if (dialog != null) {
            // Without a fragment manager the dialog is not shown and nothing is tracked.
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                dialog.show(fragmentManager, BUNDLE_ACTIVE_COMPONENT_POPUP_TAG);
                // Tracking follows showing, so popupRef and popupType always describe the dialog
                // shown under the tag.
                popupRef = new WeakReference<>((AppointmentSelectionDialog)dialog);
                popupType = type;
            }
        }
    }

    /**
     * Sizes the spacer to the button's height plus a margin above and below. Example: a 120 px
     * button with a 16 px margin gives a 152 px spacer.
     */
    private void updateBottomSpacer(View spacer) {
        // Leave room below the content for the start video button
        if (startVideoButton.getVisibility() != View.VISIBLE || startVideoButton.getHeight() == 0) {
            spacer.setVisibility(View.GONE);
        } else {
            // With no context the margin counts as 0, so the spacer is just the button's height.
            int buttonMargin = getContext() != null ? Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin)) : 0;
            spacer.getLayoutParams().height = startVideoButton.getHeight() + (2 * buttonMargin);
            spacer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the questionnaire link named in the event; a blank name does nothing.
     */
    private static void showQuestionnaire(FutureAppointmentFragment fragment, FutureAppointmentViewModel.OrganizationEventData eventData) {
        if (eventData != null && !StringUtils.isNullOrWhiteSpace(eventData.name)) {
            fragment.onLinkSelected(eventData.name, eventData.organization);
        }
    }

    /**
     * Picks one of four messages: the proxy variants apply when the signed-in user is not a
     * patient or the active index is not 0, and each variant names the organization when its name
     * is not blank.
     */
    private void showDetailsNotAvailableAlert(OrganizationInfo organizationInfo) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (ProxyUser.getActivePatient() != null && ProxyUser.getCurrentUserOrNull() != null
                && (!ProxyUser.getCurrentUserOrNull().isPatient() || ProxyUser.getActiveIndex() != 0)) {
            if (organizationInfo != null && !StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationName())) {
                displayOkAlertForFragment(context.getString(R.string.wp_alert_message_appt_details_not_available_org_proxy,
                        organizationInfo.getOrganizationName(), ProxyUser.getActivePerson().getNickname()),
                        context.getString(R.string.wp_alert_title_details_not_available), true);
                return;
            }
            displayOkAlertForFragment(context.getString(R.string.wp_alert_message_appt_details_not_available_proxy,
                    ProxyUser.getActivePerson().getNickname()),
                    context.getString(R.string.wp_alert_title_details_not_available), true);
            return;
        }

        if (organizationInfo != null && !StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationName())) {
            displayOkAlertForFragment(context.getString(R.string.wp_alert_message_appt_details_not_available_org,
                    organizationInfo.getOrganizationName()), context.getString(R.string.wp_alert_title_details_not_available), true);
            return;
        }
        displayOkAlertForFragment(R.string.wp_alert_message_appt_details_not_available,
                R.string.wp_alert_title_details_not_available, true);
    }

    /**
     * Shows the alert only when the success message resolves to non-empty text.
     */
    private void showJustScheduledAlert(JustScheduledDetails details) {
        Context context = getContext();
        if (context != null) {
            AppointmentDisplayManager.ScheduledSuccessText alertContent = AppointmentDisplayManager.getScheduledSuccessText(details, false);
            DisplayText message = alertContent.message;
            if (message != null && !StringUtils.isNullOrEmpty(message.resolveString(context))) {
                displayOkAlertForFragment(alertContent.message.resolveString(context), alertContent.title.resolveString(context), true);
            }
        }
    }

    /**
     * Opens the interops portal for the appointment's csn and reports back under
     * INTEROPS_PORTAL_REQUEST; no intent means nothing starts.
     */
    public void openInteropsLink(Appointment appt) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("csn", appt.getCsn());

        final OrganizationInfo organizationInfo = appt.getOrganizationInfo();
        if (organizationInfo != null && organizationInfo.isExternal() && !StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationID())) {
            queryParams.put("h2g_org_id", organizationInfo.getOrganizationID());
        }

        String deepLinkUrl = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.PATIENT_FACING_INTEROPS, queryParams);
        Intent intent = DeepLinkManager.createIntentForUrl(deepLinkUrl, context);
        if (intent != null) {
            startActivityForResult(intent, INTEROPS_PORTAL_REQUEST);
        }
    }

    /**
     * Launches the hardware test video flow with the fragment's activity.
     */
    private void startTelemedicine(Appointment appt) {
        TelemedicineUtil.launchVideo(appt, appt.getHardwareTestFdiId(), getActivity());
    }

    /**
     * Ignores the event's appointment and shows the check-in prompt for the view model's current
     * appointment.
     */
    private static void joinVideoVisit(FutureAppointmentFragment fragment, Appointment appt) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }

        fragment.telemedicineJoiner.showEcheckinPrompt(context);
    }

    /**
     * The click joins the view model's current appointment, not one tied to the view.
     */
    private static void onVideoButtonClicked(FutureAppointmentFragment fragment, View view) {
        fragment.telemedicineJoiner.joinCurrentAppointment();
    }

    /**
     * Opens video visit participants for the appointment's csn, adding the organization's id, name
     * and logo URL when it is external; the result reloads the appointment.
     */
    private void startVideoParticipants(FutureAppointmentFragment fragment, Appointment appt) {
        Context context = fragment.getContext();
        if (context == null || appt == null || StringUtils.isNullOrWhiteSpace(appt.getCsn())) {
            return;
        }

        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("csn", appt.getCsn());

        final OrganizationInfo organizationInfo = appt.getOrganizationInfo();
        if (organizationInfo != null && organizationInfo.isExternal()) {
            queryParams.put("h2g_org_id", organizationInfo.getOrganizationID());
            queryParams.put("remoteOrgName", organizationInfo.getOrganizationName());
            queryParams.put("remoteOrgLogoUrl", organizationInfo.getImageURL());
        }

        String deepLinkUrl = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.VIDEO_VISIT_PARTICIPANTS, queryParams);
        Intent intent = DeepLinkManager.createIntentForUrl(deepLinkUrl, context);
        startActivityForResult(intent, VIDEO_VISIT_PARTICIPANTS_REQUEST);
    }

    /**
     * Decides how to join a video visit: it joins at once, checks provider status first, opens the
     * waiting room, or explains why joining is not possible.
     */
    public class TelemedicineJoiner {
        /**
         * Makes the conference-full alert and video refresh happen only once for this joiner.
         */
        private boolean joinAttempted = false;
        FutureAppointmentFragment owner;

        private TelemedicineJoiner(FutureAppointmentFragment owner) {
            this.owner = owner;
        }

        /**
         * Only a telemedicine appointment is joined; otherwise the call does nothing.
         */
        private void joinCurrentAppointment() {
            Appointment appt = (viewModel == null) ? null : viewModel.getAppointment();
            if (appt != null && appt.isTelemedicine()) {
                joinOrCheckIn(appt);
            }
        }

        /**
         * Hides the connecting view before leaving for the waiting room.
         */
        private void openWaitingRoom(Appointment appt) {
            videoConnectingView.setVisibility(View.GONE);
            Context context = owner.getContext();
            if (context == null) {
                return;
            }

            Intent intent = TelehealthWaitingRoomActivity.createIntent(context, appt);
            owner.startActivityForResult(intent, WAITING_ROOM_REQUEST);
        }

        private void joinTelemedicine(Appointment appt) {
            joinTelemedicineInBrowser(appt);
        }

        /**
         * Maps each cannot-join reason to its alert. For OUTSIDE_WINDOW, a true flag shows the
         * generic outside-window alert and false shows the display with the given minutes;
         * joinOrCheckIn always passes false with the appointment's duration.
         */
        private void handleCannotJoin(Appointment.TelemedicineCannotJoinReason reason, Context context, boolean useAssumedAppointmentMinutesLength, int assumedAppointmentMinutesLength) {
            if (reason == Appointment.TelemedicineCannotJoinReason.CONFERENCE_FULL) {
                showConferenceFull();
            } else if (reason == Appointment.TelemedicineCannotJoinReason.ECHECK_IN_INCOMPLETE) {
                showEcheckinPrompt(context);
            } else if (reason == Appointment.TelemedicineCannotJoinReason.OUTSIDE_WINDOW) {
                if (useAssumedAppointmentMinutesLength) {
                    AppointmentDialogHelper.showOutsideWindowAlert(context);
                } else {
                    AppointmentDialogHelper.showAppointmentDisplay(context, assumedAppointmentMinutesLength);
                }
            } else if (reason == Appointment.TelemedicineCannotJoinReason.HAS_DENY_JOINING_VISIT_SECURITY_POINT) {
                AppointmentDisplayManager.getNotAllowedToJoinVideoAlert(context).show(context);
            } else if (reason == Appointment.TelemedicineCannotJoinReason.RULE_PREVENTING_JOINING_VIDEO_VISIT) {
                AppointmentDialogHelper.showRuleBlockedAlert(context);
            } else {
                AppointmentDisplayManager.getCannotJoinVideoAlert(context).show(context);
            }
        }

        /**
         * Appointments that skip the status check join directly; otherwise a connected provider
         * leads to joining and one not connected leads to the waiting room.
         */
        private void joinWithProviderStatus(Appointment appt) {
            if (!appt.shouldCheckProviderStatus()) {
                joinTelemedicine(appt);
                return;
            }

            TelemedicineUtil.requestProviderStatus(appt, new TelemedicineUtil.ProviderStatusCallback() {
                @Override
                public void onSuccess(GetProviderStatusResponse info) {
                    if (info.isConnected()) {
                        joinTelemedicine(appt);
                    } else {
                        openWaitingRoom(appt);
                    }
                }

                @Override
                public void onError(ServiceResponse error) {
                    // Just Join on an error or a timeout.
                    joinTelemedicine(appt);
                }
            });

            // Shown after the request starts; both outcomes hide it again through
            // joinTelemedicineInBrowser or openWaitingRoom.
            videoConnectingView.setVisibility(View.VISIBLE);
        }

        /**
         * Joinable visits go through the provider status check; others get the alert for their
         * cannot-join reason.
         */
        private void joinOrCheckIn(Appointment appt) {
            Context context = owner.getContext();
            if (context == null) {
                return;
            }

            if (appt.isVideoVisitJoinable()) {
                joinWithProviderStatus(appt);
            } else {
                handleCannotJoin(appt.getCannotJoinReason(), context, false, appt.getDuration());
            }
        }

        /**
         * Needs a current appointment with a non-blank csn; the dialog's action starts check-in
         * through onCheckinAction.
         */
        private void showEcheckinPrompt(Context context) {
            Appointment currentAppointment = (viewModel == null) ? null : viewModel.getAppointment();
            if (currentAppointment == null || StringUtils.isNullOrWhiteSpace(currentAppointment.getCsn())) {
                return;
            }

            AppointmentDialogHelper.showEcheckinDialog(context, currentAppointment, FutureAppointmentFragment.this::onCheckinAction);
            videoConnectingView.setVisibility(View.GONE);
            videoConnectingView.setOnClickListener(null);
        }

        /**
         * After the first call, later conference-full results show nothing.
         */
        private void showConferenceFull() {
            if (!joinAttempted) {
                joinAttempted = true;
                if (viewModel != null) {
                    viewModel.refreshVideoVisit();
                    if (owner.getContext() != null) {
                        AppointmentDisplayManager.getVideoConferenceFullAlert(owner.getContext()).show(owner.getContext());
                    }
                }
            }
        }

        /**
         * Hides the connecting view and starts the video feature with the appointment's fdi id and
         * true.
         */
        private void joinTelemedicineInBrowser(Appointment appt) {
            videoConnectingView.setVisibility(View.GONE);
            FragmentActivity activity = owner.getActivity();
            if (activity != null) {
                TelemedicineUtil.launchVideoFeature(appt, appt.getFdiId(), activity, true);
            }
        }
    }

    /**
     * Responds to arrival events by checking notification permission and push settings, and offers
     * to enable them where needed.
     */
    public class NotificationPromptHandler {
        private final ActivityResultLauncher permissionLauncher;

        private NotificationPromptHandler() {
            // Any permission result goes to onPermissionResult.
            permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);
        }

        /**
         * Uses this handler as the binding owner, so its bindings are separate from the fragment's
         * and the fragment's arrival handler also runs.
         */
        private void bindStatus(FutureAppointmentViewModel viewModel) {
            PEBindingManager.removeBindingsFromObserver(this);
            viewModel.arrivalEvent.bind(this, (handler) -> {
                handler.requestNotificationPermission();
            });
        }

        /**
         * Three cases: notifications turned off lead to a permission request or a settings prompt;
         * push on for this device shows an informational dialog; otherwise the user is asked to
         * turn push on.
         */
        private void requestNotificationPermission() {
            Context context = getContext();
            if (context == null) {
                return;
            }
            Appointment appointment = viewModel.getAppointment();
            // Throws when there is no current appointment.
            Objects.requireNonNull(appointment);
            if (appointment.isVideoNotificationPromptDisabled()) {
                return;
            }

            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                PermissionGroup group = PermissionGroup.NOTIFICATION;
                // When the group lists no permissions to request, the settings prompt is offered
                // instead.
                if (group.getPermissions().length > 0) {
                    PermissionUtil.Companion.requestPermission(getContext(), group, permissionLauncher);
                } else {
                    showSettingsPrompt(context);
                }
            } else if (PushNotificationUtil.isPushNotificationEnabled(ThisDevice.getCurrentDevice())) {
                DialogUtil.showMessageDialog(context, R.string.wp_videovisit_notificationontitle, R.string.wp_videovisit_notificationontext);
            } else {
                DialogUtil.showConfirmDialog(context, R.string.wp_videovisit_notificationtitle, R.string.wp_videovisit_notificationtext, R.string.wp_generic_yes, R.string.wp_generic_no, new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        // The status is set locally before the device is saved; a toast reports
                        // whether saving worked, and errors show nothing.
                        ThisDevice.setPnStatus(Device.PnStatus.ON);
                        AccountSettingsManager.saveDevice(ThisDevice.getCurrentDevice(), false, new AccountSettingsManager.SaveDeviceCallback() {
                            @Override
                            public void onSaveSucceeded() {
                                ToastUtil.makeText(context, R.string.wp_videovisit_savesuccessfultoast, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSaveFailed() {
                                ToastUtil.makeErrorText(context, R.string.wp_videovisit_saveunsuccessfultoast, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(ServiceResponse error) {
                            }
                        });
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        }

        /**
         * If any permission was granted the check runs again, and notifications that are now
         * enabled lead to the push setting dialogs; otherwise the settings prompt is offered.
         */
        private void onPermissionResult(Map<String, Boolean> permissions) {
            if (permissions.containsValue(Boolean.TRUE)) {
                requestNotificationPermission();
            } else {
                showSettingsPrompt(getContext());
            }
        }

        /**
         * Offers to open the app's notification settings when notifications cannot be requested.
         */
        private void showSettingsPrompt(Context context) {
            DialogUtil.showConfirmDialog(context, R.string.wp_videovisit_notificationtitle, R.string.wp_videovisit_notificationonsblockedtext, R.string.wp_generic_yes, R.string.wp_generic_no, new DialogUtil.ConfirmDialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    // The extras cover both the older package and uid keys and the platform's
                    // APP_PACKAGE key for this settings action.
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", context.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                    startActivity(intent);
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Always true, so this screen is allowed to open in a remote organization's launch context.
     */
    @Override
    public boolean supportsH2GLaunchContext() {
        return true;
    }

    /**
     * Opens the questionnaire page for the URL, reporting under APPT_FORM_REQUEST so a completed
     * form reloads the appointment; no intent shows a server error toast.
     */
    @Override
    public void onLinkSelected(String url, OrganizationInfo organizationInfo) {
        Context context = getContext();

        if (context != null && !StringUtils.isNullOrWhiteSpace(url)) {
            Intent questionnaireIntent = WebAppointmentQuestionnairesActivity.createIntent(context, url, organizationInfo);
            if (questionnaireIntent != null) {
                startActivityForResult(questionnaireIntent, APPT_FORM_REQUEST);
            } else {
                ToastUtil.makeErrorText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts check-in through a deep link built from the appointment's csn, organization, e-visit
     * and admission values; a blank csn shows a server error toast.
     */
    @Override
    public void onCheckinAction(Appointment appt) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (StringUtils.isNullOrWhiteSpace(appt.getCsn())) {
            ToastUtil.makeErrorText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        } else {
            HashMap queryParams = EcheckinWebViewManager2.createQueryParams(appt.getCsn(), false, appt.getOrganizationInfo(), appt.hasEVisit(), appt.isUpcomingAdmissionType());
            String deepLinkUrl = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN, queryParams);
            DeepLinkManager.executeUrl(context, deepLinkUrl);
        }
    }

    /**
     * Opens the check-in additional steps for the csn, adding h2g_org_id for an external
     * organization with a non-blank id.
     */
    @Override
    public void onDirectionsAction(Appointment appt) {
        Context context = getContext();
        if (context == null || StringUtils.isNullOrWhiteSpace(appt.getCsn())) {
            return;
        }

        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("csn", appt.getCsn());
        final OrganizationInfo organizationInfo = appt.getOrganizationInfo();
        if (organizationInfo != null && organizationInfo.isExternal() && !StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationID())) {
            queryParams.put("h2g_org_id", organizationInfo.getOrganizationID());
        }

        String deepLinkUrl = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN_ADDITIONAL_STEPS, queryParams);
        DeepLinkManager.executeUrl(context, deepLinkUrl);
    }

    /**
     * Called when the popup closes, so a later save records no popup.
     */
    @Override
    public void onDismissed(AppointmentSelectionDialog dialog) {
        popupRef = null;
        popupType = null;
    }

    /**
     * Starts visit payment for the csn; the result comes back as COPAY_PAYMENT_REQUEST to
     * handleCopayResult.
     */
    @Override
    public void onDetailsSelected(Appointment appointment) {
        Context context = getContext();
        if (context == null || StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            return;
        }

        startActivityForResult(WebBillPaymentActivity.createVisitPaymentIntent(context, appointment.getCsn()), COPAY_PAYMENT_REQUEST);
    }

    /**
     * Opens the messages feature through its deep link; the appointment is not used.
     */
    public void openMessages(Appointment appointment) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        DeepLinkManager.executeUrl(context, new WPAPIActivityIdentifier.Messages().deepLinkUrl());
    }

    /**
     * Shows the add-to-calendar dialog for the appointment, with a callback that holds this
     * fragment and its activity.
     */
    private void checkLocationPermission(FutureAppointmentFragment fragment, Appointment appointment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || appointment == null) {
            return;
        }
        AppointmentCalendarUtil.showAddToCalendarDialog(activity, new FutureAppointmentCalendarCallback(this, activity, appointment, fragment));
    }

}
