package com.brivitra.patientengagement.todo.tasks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.AnimRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.bottomsheet.BottomSheetController;
import com.brivitra.patientengagement.todo.bottomsheet.BottomSheetItem;
import com.brivitra.patientengagement.todo.changes.ToDoChangesFragment;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceLocator;
import com.brivitra.patientengagement.todo.models.DialogResult;
import com.brivitra.patientengagement.todo.models.FrequencyInfo;
import com.brivitra.patientengagement.todo.models.HostType;
import com.brivitra.patientengagement.todo.models.ListEntry;
import com.brivitra.patientengagement.todo.models.MedicationItem;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstanceList;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.SessionCache;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.progress.ProgressDetailFragment;
import com.brivitra.patientengagement.todo.progress.ProgressFragment;
import com.brivitra.patientengagement.todo.ptcreatedtasks.PatientCreatedTaskFragment;
import com.brivitra.patientengagement.todo.ptcreatedtasks.PatientCreatedTasksFragment;
import com.brivitra.patientengagement.todo.questionnaires.QuestionnaireListFragment;
import com.brivitra.patientengagement.todo.reminders.ManageReminderHostFragment;
import com.brivitra.patientengagement.todo.reminders.ManageScheduleHostFragment;
import com.brivitra.patientengagement.todo.shared.BottomNavigationView;
import com.brivitra.patientengagement.todo.shared.TabSelectionListener;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;

/**
 * The implemented interfaces make this fragment the single go-between for its children: the data
 * fragment reports loads and errors here, and the display fragments ask here for data. Most
 * overrides below therefore just forward to dataFragment, changeFragment, progressDataFragment or
 * progressFragment, then update badges or the task header.
 */
public class ToDoComponentHostFragment extends Fragment implements ToDoFragment.TaskSummaryListener, TabSelectionListener,
        ToDoFragment.ChangesListener, ToDoChangesFragment.ChangesHost, ProgressFragment.ProgressListener, ProgressFragment.ProgressDataProvider,
        ProgressDetailFragment.ProgressDetailHost, TaskHostResultListener, BottomSheetController.ActionListener, ToDoFragment.ToDoDataRefreshListener,
        QuestionnaireListFragment.QuestionnaireHost {

    /**
     * Stores only the patient context, so onCreateView finds no tab key and falls to the tasks
     * tab. applyPendingData finds no deep-link or overdue keys and opens nothing.
     */
    public static ToDoComponentHostFragment newInstance(PatientContext patientContext) {
        ToDoComponentHostFragment instance = new ToDoComponentHostFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ToDo_PatientContext", patientContext);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Opens the tasks tab with an empty task id and instant and with overdue set to true. The
     * empty id fails the blank check in applyPendingData, so the first applied summary calls
     * showOverdueTasks(true) once.
     */
    public static Fragment newDefaultInstance(PatientContext patientContext) {
        return newDeepLinkInstance(patientContext, ToDoTab.TODO_ACTIVITY, "", "", true);
    }

    /**
     * Works like the default instance but with overdue false, so the first applied summary calls
     * showOverdueTasks(false) on the chosen tab.
     */
    public static Fragment newTabInstance(PatientContext patientContext, ToDoTab tab) {
        return newDeepLinkInstance(patientContext, tab, "", "", false);
    }

    /**
     * Everything goes into the arguments Bundle so it survives recreation. The tab is stored as
     * its int value and read back with fromInt in onCreateView, so tab must not be null here. A
     * deep link only fires when both taskId and instant are non-blank; otherwise the overdue flag
     * is used.
     */
    public static Fragment newDeepLinkInstance(PatientContext patientContext, ToDoTab tab, String taskId, String instant, Boolean overdue) {
        Fragment instance = new ToDoComponentHostFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("ToDo_PatientContext", patientContext);
        arguments.putInt(TODO_TAB_BUNDLE_KEY, ToDoTab.toInt(tab));
        arguments.putString(DEEPLINK_TASK_ID, taskId);
        arguments.putString(DEEPLINK_TASK_INSTANT, instant);
        arguments.putBoolean(DEEPLINK_TASK_OVERDUE_KEY, overdue);
        instance.setArguments(arguments);
        return instance;
    }

    // Tag Identifiers
    private static final String TODO_DATA_FRAGMENT_TAG = "ToDo.tasks.ToDoDataFragment";
    /**
     * Together with the data fragment tag above, these tags let setupFragments find children that
     * the child FragmentManager restored. Each child then exists at most once per tag instead of
     * being added again after recreation.
     */
    private static final String TODO_TASK_FRAGMENT_TAG = "ToDo.tasks.ToDoTaskFragment";
    private static final String TODO_CHANGE_FRAGMENT_TAG = "ToDo.tasks.ToDoChangeFragment";
    private static final String TODO_PROGRESS_DATA_FRAGMENT_TAG = "ToDo.progress.ToDoProgressDataFragment";
    private static final String TODO_PROGRESS_FRAGMENT_TAG = "ToDo.tasks.ToDoProgressFragment";

    // Request Codes
    private static final int REQUEST_CODE_REMINDER_ACTIVITY = 1001;
    /**
     * Results for this code and for the reminder-activity code are accepted by onActivityResult
     * but cause no reload.
     */
    private static final int REQUEST_CODE_TASK_SUMMARY_MANAGE_REMINDERS = 1002;
    /**
     * Package-visible. launchQuestionnaire starts the questionnaire activity with this code, and
     * onActivityResult reloads tasks and changes when the result is not cancelled.
     */
    static final int REQUEST_CODE_QUESTIONNAIRE = 1003;
    private static final int REQUEST_CODE_MANAGE = 1004;
    private static final int REQUEST_CODE_MEDS = 1005;

    // Views
    private FrameLayout taskContainer;
    /**
     * Looked up in onCreateView. progressContainer is only assigned when progressEnabled, so it
     * stays null otherwise, and setContentImportant checks it before use.
     */
    private FrameLayout changesContainer;
    private FrameLayout progressContainer;

    private BottomNavigationView bottomNavigation;

    /**
     * Built in setupMoreMenu during onCreate, and only when a context exists. onCreateView binds
     * it to the view, onStart and onStop register and unregister it, and its dismiss listener
     * reselects currentTab.
     */
    private BottomSheetController bottomSheet;

    // Fragments
    private ToDoFragment dataFragment;
    /**
     * dataFragment is added with no container and only loads data. taskFragment sits in the task
     * container and displays that data; it is fed through onTaskModelUpdated from applyPendingData
     * and from the update paths.
     */
    private ToDoFragment2 taskFragment;
    private ToDoChangesFragment changeFragment;

    /**
     * Both are only set up when progressEnabled. progressDataFragment has no view and serves
     * responses, while progressFragment shows them in the progress container.
     */
    private ProgressFragment progressDataFragment;
    private ProgressDetailFragment progressFragment;

    // Tab data
    private ToDoTab currentTab = ToDoTab.UNKNOWN;

    // State
    private WeakReference<IComponentHost> hostReference;
    /**
     * Held weakly so a dismissed banner dialog can be released. onLoadError reads it to close a
     * banner that is still showing before it finishes the activity.
     */
    private WeakReference<AlertDialog> alertDialogReference;

    // Change Receiver
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast delivered to this receiver only re-reads the badge counts from the
            // child fragments; the intent contents are ignored.
            updateBadges();
        }
    };

    // Flags
    private boolean timeZoneCustomizationEnabled = false;
    /**
     * hasCheckedTimeZone, hasDisplayedAdmissionBanner and hasDeepLinked are written in
     * onSaveInstanceState and restored in onCreateView, so none of these one-time actions repeats
     * after recreation. The two feature flags are recomputed in onCreate instead.
     */
    private boolean hasCheckedTimeZone = false;
    private boolean hasDisplayedAdmissionBanner = false;
    private boolean progressEnabled = false;
    private boolean hasDeepLinked = false;

    /**
     * Set by applyData when data arrives after onSaveInstanceState. onResume then calls
     * applyPendingData, which clears it.
     */
    private boolean pendingResume = false;

    // Pending value tracking
    @Nullable
    private ListEntry pendingTodo = null;
    /**
     * The pair is filled by applyData, read by applyPendingData and cleared to null at its end. A
     * later applyData overwrites both values, so only the newest summary is ever applied.
     */
    @Nullable
    private TimeZoneSetting pendingTimeZone = null;

    // Bundle Values
    static final String DEEPLINK_TASK_ID = "ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID";
    /**
     * The three deep-link keys and the tab key are package-visible. SHOW_MANAGE_REMINDERS is set
     * by setShowManageReminders and consumed once by applyPendingData.
     */
    static final String DEEPLINK_TASK_INSTANT = "ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant";
    static final String DEEPLINK_TASK_OVERDUE_KEY = "ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue";
    private static final String SHOW_MANAGE_REMINDERS = "ToDo.tasks.ToDoComponentHostFragment.showManageReminders";
    /**
     * The three keys below hold the one-time flags in the saved instance state.
     */
    private static final String HAS_CHECKED_TIMEZONE_KEY = "ToDo.tasks.ToDoComponentHostFragment.HasCheckedTimeZoneFlag";
    private static final String HAS_DISPLAYED_ADMISISON_BANNER_KEY = "ToDo.tasks.ToDoComponentHostFragment.HasDisplayedAdmisisonBAnner";
    private static final String HAS_DEEPLINK_TRIGGERED_KEY = "ToDo.tasks.ToDoComponentHostFragment.HasDeepLinkTriggered";
    // Values
    static final String TODO_TAB_BUNDLE_KEY = "ToDo.tasks.ToDoComponentHostFragment.ToDoTabKey";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a patient context or organization, both feature flags stay false, which leaves
        // out the progress tab and skips the time-zone check.
        if (this.getPatientContext() != null && this.getPatientContext().getOrganization() != null) {
            progressEnabled = this.getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS);
            timeZoneCustomizationEnabled = this.getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MYC3_TIMEZONE_CUSTOMIZATION);
        }

        // Setup the fragments if necessary
        setupFragments();

        // Runs after setupFragments because isPersonalizationEnabled, used here to decide on the
        // manage-reminders item, reads dataFragment through isDataLoaded.
        setupMoreMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching activity must implement IComponentHost, and any other context fails here
        // with a RuntimeException. The host is held weakly and checked for null before each
        // drill-down launch.
        if (context instanceof IComponentHost) {
            hostReference = new WeakReference<>((IComponentHost) context);
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    /**
     * Read from the arguments on every call rather than cached. Returns null when there are no
     * arguments or the key was never set, and callers guard for that.
     */
    private PatientContext getPatientContext() {
        return getArguments() != null && getArguments().containsKey("ToDo_PatientContext") ? (PatientContext) getArguments().getParcelable("ToDo_PatientContext") : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The title is reset for every result, even when taskFragment is missing and the result is
        // otherwise ignored.
        getActivity().setTitle(ToDoUtils.getToDoTitle(getContext()));
        if (taskFragment != null) {
            switch (requestCode) {
                // Request code 1 reloads only on RESULT_OK, while codes 2 and 3 reload on any
                // result except RESULT_CANCELED.
                case 1: {
                    if (resultCode == Activity.RESULT_OK && dataFragment != null) {
                        refreshTasks();
                    }
                    break;
                }
                case 2:
                case 3: {
                    if (resultCode != Activity.RESULT_CANCELED && dataFragment != null) {
                        refreshTasks();
                    }
                    break;
                }
                case REQUEST_CODE_REMINDER_ACTIVITY:
                case REQUEST_CODE_TASK_SUMMARY_MANAGE_REMINDERS:
                    break;
                // A non-cancelled questionnaire result reloads tasks and changes after a delay; a
                // cancelled result leaves the list as it is.
                case REQUEST_CODE_QUESTIONNAIRE: {
                    if (resultCode != Activity.RESULT_CANCELED && dataFragment != null) {
                        // The reload is delayed by 2000 ms and runs on the main thread, only while
                        // this fragment is still added. The task list shows its loading state
                        // right away, below.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    ToDoComponentHostFragment.this.dataFragment.resetAndReload();
                                    ToDoComponentHostFragment.this.dataFragment.refreshChanges();
                                    ToDoUtils.invalidateMyChartAlerts(getContext());
                                }
                            }
                        }, 2000);

                        // Runs at once, so the list shows its loading state during the two-second
                        // wait before the delayed reload.
                        taskFragment.resetToLoading();

                        // Only a result whose intent carries the persistent-questionnaire extra as
                        // true shows the submitted toast; a missing intent or extra shows none.
                        if (data != null && data.getBooleanExtra("RESULT_EXTRA_IS_PERSISTENT_QUESTIONNAIRE", false)) {
                            ToastUtil.makeText(getContext(), R.string.wp_todo_questionnaire_submitted, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                // Reloads tasks and changes whatever the resultCode, including RESULT_CANCELED.
                case REQUEST_CODE_MANAGE: {
                    if (dataFragment != null) {
                        dataFragment.resetAndReload();
                        dataFragment.refreshChanges();
                        taskFragment.resetToLoading();
                        ToDoUtils.invalidateMyChartAlerts(getContext());
                    }
                    break;
                }
                // Reloads only the task data. Unlike the questionnaire and manage paths, it
                // neither refreshes changes nor invalidates alerts.
                case REQUEST_CODE_MEDS: {
                    if (resultCode != Activity.RESULT_CANCELED && dataFragment != null) {
                        dataFragment.resetAndReload();
                        taskFragment.resetToLoading();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // Without a context no view is created and none of the setup below runs.
        if (context == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.wp_todo_fragment, container, false);

        // The tab comes from the arguments only while currentTab is still UNKNOWN, so a tab this
        // instance chose earlier is kept when only its view is recreated.
        if (currentTab == ToDoTab.UNKNOWN) {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey(TODO_TAB_BUNDLE_KEY)) {
                currentTab = ToDoTab.fromInt(bundle.getInt(TODO_TAB_BUNDLE_KEY, ToDoTab.toInt(ToDoTab.TODO_ACTIVITY)));
            }
        }

        // Restores the one-time flags so the banner, the time-zone check and the deep link do not
        // run again after recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(HAS_CHECKED_TIMEZONE_KEY)) {
                hasCheckedTimeZone = savedInstanceState.getBoolean(HAS_CHECKED_TIMEZONE_KEY, false);
            }
            if (savedInstanceState.containsKey(HAS_DISPLAYED_ADMISISON_BANNER_KEY)) {
                hasDisplayedAdmissionBanner = savedInstanceState.getBoolean(HAS_DISPLAYED_ADMISISON_BANNER_KEY, false);
            }
            if (savedInstanceState.containsKey(HAS_DEEPLINK_TRIGGERED_KEY)) {
                hasDeepLinked = savedInstanceState.getBoolean(HAS_DEEPLINK_TRIGGERED_KEY, false);
            }
        }

        bottomNavigation = view.findViewById(R.id.wp_bottom_navigation);

        // Colors
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme for the current organization, the bar and the background keep their
        // layout colors.
        if (theme != null) {
            bottomNavigation.setTintColor(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
            view.findViewById(R.id.wp_main).setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        taskContainer = view.findViewById(R.id.wp_todo_fragment);
        changesContainer = view.findViewById(R.id.wp_todo_changes_fragment);
        if (progressEnabled) {
            progressContainer = view.findViewById(R.id.wp_todo_progress_fragment);
        }
        // Shows exactly one content container for the starting tab and hides the others with
        // INVISIBLE rather than GONE, so the hidden ones keep their space in the layout.
        switch (currentTab) {
            case TODO_CHANGES_ACTIVITY: {
                if (progressEnabled) {
                    progressContainer.setVisibility(View.INVISIBLE);
                }
                taskContainer.setVisibility(View.INVISIBLE);
                changesContainer.setVisibility(View.VISIBLE);
                break;
            }
            case TODO_PROGRESS_ACTIVITY: {
                if (progressEnabled) {
                    changesContainer.setVisibility(View.INVISIBLE);
                    taskContainer.setVisibility(View.INVISIBLE);
                    progressContainer.setVisibility(View.VISIBLE);
                    break;
                }
            }
            default: {
                taskContainer.setVisibility(View.VISIBLE);
                if (progressEnabled) {
                    progressContainer.setVisibility(View.INVISIBLE);
                }
                changesContainer.setVisibility(View.INVISIBLE);
                currentTab = ToDoTab.TODO_ACTIVITY;
                break;
            }
        }
        ArrayList<BottomNavigationView.Tab> tabs = new ArrayList<>();
        tabs.add(new BottomNavigationView.Tab(ToDoTab.TODO_ACTIVITY.getValue(), AppCompatResources.getDrawable(context, R.drawable.wp_icon_general_task), getString(R.string.wp_todo_tasks_title), 0));
        if (progressEnabled) {
            tabs.add(new BottomNavigationView.Tab(ToDoTab.TODO_PROGRESS_ACTIVITY.getValue(), AppCompatResources.getDrawable(context, R.drawable.wp_icon_progress_tab_bar), getString(R.string.wp_todo_progress_title), 0));
        }
        tabs.add(new BottomNavigationView.Tab(ToDoTab.TODO_CHANGES_ACTIVITY.getValue(), AppCompatResources.getDrawable(context, R.drawable.wp_icon_changes_tab_bar), getString(R.string.wp_todo_changes_title), 0));
        tabs.add(new BottomNavigationView.Tab(ToDoTab.TODO_MORE_MENU.getValue(), AppCompatResources.getDrawable(context, R.drawable.wp_icon_more_horizontal), getString(R.string.wp_todo_more_tab_title), 0));

        bottomNavigation.setItems(tabs, currentTab.getValue());

        // Registered each time a view is created and unregistered in onDestroy; each delivered
        // broadcast runs updateBadges.
        BroadcastManager.registerLocalReceiver(context, refreshReceiver, "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED");

        updateBadges();

        bottomNavigation.setListener(this);

        showBanners(view.findViewById(R.id.wp_todo_container));

        // Applies whatever the data fragment holds now. Before its first load the summary can be
        // null, and applyPendingData then hides the bottom navigation until a summary arrives.
        applyData(dataFragment.getTaskSummary(), dataFragment.getTimeZoneSetting());

        // Uses the bottom sheet built by setupMoreMenu in onCreate.
        bottomSheet.bindView(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver only when a context is still available at this point.
        Optional.ofNullable(getContext()).ifPresent((context) -> unregisterReceiver(context));
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();

        // Data that arrived while state was saved is applied here first, so the badges below count
        // the updated list.
        if (pendingResume) {
            applyPendingData();
        }

        // While the data fragment is still loading, the badges are left unchanged here.
        if (!dataFragment.isLoading()) {
            onDataChanged();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the three one-time flags are saved; the tab and the pending data are not written to
        // outState.
        outState.putBoolean(HAS_CHECKED_TIMEZONE_KEY, hasCheckedTimeZone);
        outState.putBoolean(HAS_DISPLAYED_ADMISISON_BANNER_KEY, hasDisplayedAdmissionBanner);
        outState.putBoolean(HAS_DEEPLINK_TRIGGERED_KEY, hasDeepLinked);
    }

    private void unregisterReceiver(Context context) {
        BroadcastManager.unregisterReceiver(context, refreshReceiver);
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
        // Paired with unregister in onStop, so the bottom sheet is registered only while this
        // fragment is started.
        bottomSheet.register();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
        bottomSheet.unregister();
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    /**
     * Stores the values, then applies them now or defers them. For example, a summary that arrives
     * after onSaveInstanceState sees isStateSaved return true, sets pendingResume and waits for
     * onResume; otherwise applyPendingData runs immediately and clears the flag.
     */
    private void applyData(@Nullable ListEntry todo, @Nullable TimeZoneSetting timeZoneSetting) {
        pendingTodo = todo;
        pendingTimeZone = timeZoneSetting;

        if (isStateSaved()) {
            pendingResume = true;
        } else {
            pendingResume = false;
            applyPendingData();
        }
    }

    /**
     * True only when there is a patient context whose organization has personalization, the
     * patient may personalize assigned task time, and isDataLoaded returns true. Any missing part
     * gives false.
     */
    public boolean isPersonalizationEnabled() {
        PatientContext pc = getPatientContext();
        if (pc != null) {
            IPEOrganization organization = pc.getOrganization();
            return organization != null &&
                    organization.isFeatureAvailable(SupportedFeature.MYC3_PERSONALIZATION) &&
                    ToDoUtils.canPersonalizeAssignedTaskTime(pc) &&
                    isDataLoaded();
        }
        return false;
    }

    /**
     * Sets a flag so that manage reminders will be opened the next time data is applied.
     */
    public void setShowManageReminders() {
        // Writes into the fragment's existing arguments Bundle. applyPendingData resets the flag
        // before opening manage reminders, so each call opens it once. Without arguments the
        // request is dropped.
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putBoolean(SHOW_MANAGE_REMINDERS, true);
            setArguments(arguments);
        }
    }

    private void selectCurrentTab() {
        bottomNavigation.onTabSelected(currentTab.getValue());
    }

    /**
     * Show finished tasks is always listed first. Create task and manage created tasks need
     * patient task creation, and manage reminders needs personalization at onCreate time.
     * Questionnaire items are added later in onDataRefreshed.
     */
    private void setupMoreMenu() {
        if (getContext() != null) {
            List<BottomSheetItem.ItemType> items = new ArrayList<>();
            items.add(BottomSheetItem.ItemType.SHOW_FINISHED_TASKS);
            if (ToDoUtils.canCreateTaskAsPatient(getPatientContext())) {
                items.add(BottomSheetItem.ItemType.CREATE_TASK);
                items.add(BottomSheetItem.ItemType.MANAGE_CREATED_TASKS);
            }
            if (isPersonalizationEnabled()) {
                items.add(BottomSheetItem.ItemType.MANAGE_REMINDERS);
            }

            // Built with the parent fragment manager and this fragment as its action listener;
            // without a context no bottom sheet exists.
            bottomSheet = new BottomSheetController(items, getContext(), getFragmentManager(), this);
            bottomSheet.setDismissListener(() -> selectCurrentTab());
        }
    }

    /**
     * Reloads all task data.
     */
    public void reloadData() {
        // Does nothing before setupFragments has run.
        if (dataFragment != null) {
            dataFragment.resetAndReload();
        }
    }

    /**
     * The result comes back through onChangesLoaded or onChangesError.
     */
    public void syncData() {
        dataFragment.refreshChanges();
    }

    public void updateTaskView() {
        if (taskFragment != null) {
            // The header shows only when there are tasks and the change fragment reports no
            // changes for today; with no change fragment it stays hidden.
            taskFragment.setHeaderVisible(taskFragment.hasTasks() && changeFragment != null && !changeFragment.getHasTodayChanges());
        }
    }

    @Override
    public void onTabSelected(int viewId) {
        ToDoTab tab = ToDoTab.fromInt(viewId);

        // The more tab only opens the bottom sheet and returns, leaving currentTab and the visible
        // container unchanged.
        if (tab == ToDoTab.TODO_MORE_MENU) {
            bottomSheet.show();
            bottomSheet.requestAccessibilityFocus();
            return;
        } else if (bottomSheet.isExpanded()) {
            bottomSheet.collapse();
        }
        // Reselecting the current tab does nothing beyond collapsing the sheet. For example, going
        // from tasks to changes fades the task container out to INVISIBLE, then makes the changes
        // container visible before fading it in.
        if (currentTab != tab) {
            if (currentTab == ToDoTab.TODO_ACTIVITY) {
                animateFade(R.anim.wp_2do_fade_out, taskContainer, View.INVISIBLE);
            } else if (currentTab == ToDoTab.TODO_CHANGES_ACTIVITY) {
                animateFade(R.anim.wp_2do_fade_out, changesContainer, View.INVISIBLE);
            } else if (currentTab == ToDoTab.TODO_PROGRESS_ACTIVITY) {
                animateFade(R.anim.wp_2do_fade_out, progressContainer, View.INVISIBLE);
                // Progress errors are shown only while the progress tab is visible, so they are
                // turned off as it leaves.
                progressFragment.setShowErrors(false);
            }

            if (tab == ToDoTab.TODO_ACTIVITY) {
                taskContainer.setVisibility(View.VISIBLE);
                animateFade(R.anim.wp_2do_fade_in, taskContainer, View.VISIBLE);
            } else if (tab == ToDoTab.TODO_CHANGES_ACTIVITY) {
                changesContainer.setVisibility(View.VISIBLE);
                animateFade(R.anim.wp_2do_fade_in, changesContainer, View.VISIBLE);
            } else if (tab == ToDoTab.TODO_PROGRESS_ACTIVITY) {
                progressContainer.setVisibility(View.VISIBLE);
                progressFragment.setShowErrors(true);
                // Called directly so the progress detail refreshes each time its tab is shown, not
                // only on a lifecycle resume.
                progressFragment.onResume();
                animateFade(R.anim.wp_2do_fade_in, progressContainer, View.VISIBLE);
            }

            // Set only after both animations have started; the outgoing container stays visible
            // until its fade-out ends.
            currentTab = tab;
        }
    }

    /**
     * The final visibility is applied in onAnimationEnd, so a view fading out stays visible for
     * the length of the fade.
     */
    private void animateFade(@AnimRes int animRes, View target, int visibility) {
        Animation fade = AnimationUtils.loadAnimation(getContext(), animRes);
        fade.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // Clears any running animation on the view before starting the new one, so repeated tab
        // switches restart the fade on that container.
        target.clearAnimation();
        target.startAnimation(fade);
    }

    /**
     * Updates the navigation bar badges based on what to-dos were
     * loaded for today.
     */
    private void updateBadges() {
        // The tasks badge shows taskFragment.getTodayCount() and the changes badge shows the
        // unread count. Each count is 0 when its fragment is missing, and nothing is set before
        // the bottom navigation exists.
        int overdueCount = 0;
        int unreadCount = 0;
        if (taskFragment != null) {
            overdueCount = taskFragment.getTodayCount();
        }
        if (changeFragment != null) {
            unreadCount = changeFragment.getUnreadCount();
        }

        if (bottomNavigation != null) {
            bottomNavigation.setTabCount(ToDoTab.TODO_ACTIVITY.getValue(), overdueCount);
            bottomNavigation.setTabCount(ToDoTab.TODO_CHANGES_ACTIVITY.getValue(), unreadCount);
        }
    }

    @Override
    public void onChangesLoaded(GetToDoChangesServiceResponse response) {
        changeFragment.onChangesLoaded(response);
        // Runs after the change fragment has the response, because the task header depends on
        // whether there are changes today.
        updateTaskView();
    }

    @Override
    public void onChangesError(WebServiceFailedException wfEx) {
        changeFragment.onChangesError(wfEx);
    }

    public void refreshTasks() {
        if (dataFragment != null && taskFragment != null) {
            dataFragment.resetAndReload();
            taskFragment.resetToLoading();
        }

        // Alerts are invalidated even when a fragment is missing and no reload happens.
        ToDoUtils.invalidateMyChartAlerts(getContext());
    }

    @Override
    public void onLoadError() {
        taskFragment.showError();

        // If tasks can't be viewed, dismiss any banner and close the activity.
        if (!ToDoUtils.canViewTasksFeature(getPatientContext())) {
            // Before the activity finishes, a banner dialog that is still showing is dismissed;
            // the weak reference may already be empty.
            if (alertDialogReference != null && alertDialogReference.get() != null && alertDialogReference.get().isShowing()) {
                alertDialogReference.get().dismiss();
            }
            getActivity().finish();
        }
    }

    /**
     * Asks progressDataFragment to reload; nothing happens when progress is disabled.
     */
    @Override
    public void refreshData() {
        if (progressDataFragment != null) {
            progressDataFragment.refresh();
        }
    }

    /**
     * Range results are forwarded to the detail fragment, which owns their display.
     */
    @Override
    public void onRangeLoaded(boolean wasPartial, ProgressDetailFragment.ProgressRange range) {
        progressFragment.onRangeLoaded(wasPartial, range);
    }

    @Override
    public void onRangeFailed(boolean wasPartial, ProgressDetailFragment.ProgressRange range) {
        progressFragment.onRangeFailed(wasPartial, range);
    }

    /**
     * These provider methods answer from the data fragments. The progress ones need
     * progressDataFragment, which setupFragments sets only when progress is enabled.
     */
    @Override
    public GetToDoChangesServiceResponse getChangesResponse() {
        return dataFragment.getChangesResponse();
    }

    @Override
    public GetProgressServiceResponse getResponse(ProgressDetailFragment.ProgressRange range) {
        return progressDataFragment.getResponse(range);
    }

    @Override
    public String consumeError(ProgressDetailFragment.ProgressRange range) {
        return progressDataFragment.consumeError(range);
    }

    @Override
    public int getTaskCount(Task.TaskType type) {
        return progressDataFragment.getTaskCount(type);
    }

    /**
     * Answers with progressDataFragment.isLoadInProgress(), a flag that onTaskHostResult resets to
     * false after reminder, schedule or created-task changes.
     */
    @Override
    public boolean isDataReady() {
        return progressDataFragment.isLoadInProgress();
    }

    @Override
    public TaskInstanceList getTaskProvider() {
        return dataFragment.getTaskInstances();
    }

    /*
     * -------------------------------------------------------------------------------------------
     * View Logic
     * -------------------------------------------------------------------------------------------
     */

    /**
     * Sets whether this fragment's content should be important
     * for accessibility purposes.
     *
     * @param isImportant True if the content of this fragment is important for accessibility, false if it is not.
     */
    public void setContentImportant(boolean isImportant) {
        // Called with false when a drill-down opens over this screen, and with true from
        // onTaskHostResult. AUTO lets the system decide, while NO_HIDE_DESCENDANTS hides each
        // container and all its children. Each view is null-checked because this can run before
        // the view exists.
        if (isImportant) {
            if (taskContainer != null) {
                taskContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (changesContainer != null) {
                changesContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (progressContainer != null) {
                progressContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (bottomNavigation != null) {
                bottomNavigation.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        } else {
            if (taskContainer != null) {
                taskContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (changesContainer != null) {
                changesContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (progressContainer != null) {
                progressContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (bottomNavigation != null) {
                bottomNavigation.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    private void showBanners(@Nullable View view) {
        if (view != null) {
            // A patient for whom isInED is true gets the ED banner string; otherwise an admitted
            // patient gets the admission banner. At most one banner is shown, and none without a
            // view or patient.
            if (getPatientContext() != null && getPatientContext().getPatient() != null && getPatientContext().getPatient().isInED()) {
                showDialog(this.getContext().getString(R.string.wp_todo_ed_banner));
            } else if (getPatientContext() != null && getPatientContext().getPatient() != null && getPatientContext().getPatient().isAdmitted()) {
                showDialog(this.getContext().getString(R.string.wp_todo_admission_banner));
            }
        }
    }

    private void showDialog(String text) {
        // One flag covers both banners and is saved with the instance state, so a banner shows
        // once per fragment, even across recreation.
        if (!hasDisplayedAdmissionBanner) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // show() returns the dialog, which is kept weakly for onLoadError.
            alertDialogReference = new WeakReference<>(builder.setMessage(text).setCancelable(true)
                    .setPositiveButton(R.string.wp_generic_ok, null).show());
            hasDisplayedAdmissionBanner = true;
        }
    }

    /*
     * -------------------------------------------------------------------------------------------
     * Time Zone
     * -------------------------------------------------------------------------------------------
     */

    private void checkTimeZone(@Nullable TimeZoneSetting setting) {
        // Runs only when the organization allows time-zone customization and no earlier check has
        // finished. Example: the patient zone has a raw offset of -5h and the device -6h, and
        // isAlertWhenTimeZoneDiffers is true. With loaded data and personalization allowed, a
        // dialog offers to switch; otherwise a long toast names both zones.
        if (timeZoneCustomizationEnabled && !hasCheckedTimeZone) {
            // The patient's zone is the listed zone that best matches the device zone, as chosen
            // by findMatchingTimeZone.
            TimeZoneInfo patientTimeZone = findMatchingTimeZone(setting.getAvailableTimeZoneTitles());
            TimeZoneInfo deviceTimeZone = setting.getNotificationTimeZone();

            if (patientTimeZone != null) {

                // Only raw offsets are compared, so two differently named zones with the same raw
                // offset raise no alert.
                if (setting.isAlertWhenTimeZoneDiffers() && patientTimeZone.getZone().getRawOffset() != deviceTimeZone.getZone().getRawOffset()) {
                    if (isDataLoaded() && (ToDoUtils.canPersonalizeAssignedTaskTime(getPatientContext()))) {
                        // A proxy viewer gets the variant messages that include the patient's
                        // nickname, and in the dialog the dismiss button takes focus.
                        if (!getPatientContext().isPatientProxy()) {
                            showTimeZoneDialog(String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff),
                                    patientTimeZone.getLongName()), patientTimeZone, deviceTimeZone, false);
                        } else {
                            showTimeZoneDialog(String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_subject),
                                    patientTimeZone.getLongName(), getPatientContext().getPatient().getNickname()), patientTimeZone, deviceTimeZone, true);
                        }
                    } else {
                        if (!getPatientContext().isPatientProxy()) {
                            ToastUtil.makeText(getContext(), String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_toast),
                                    patientTimeZone.getLongName(), deviceTimeZone.getLongName()), Toast.LENGTH_LONG).show();
                        } else {
                            ToastUtil.makeText(getContext(), String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_toast_subject),
                                    patientTimeZone.getLongName(), getPatientContext().getPatient().getNickname(), deviceTimeZone.getLongName()), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Set only when a matching zone was found, whether or not anything was shown. With
                // no match, the check runs again on the next summary that needs it.
                hasCheckedTimeZone = true;
            }
        }
    }

    /**
     * Finds the {@link TimeZoneInfo} for <code>tzStrings</code> that matches the device time zone.
     * The match will prefer an equal {@link TimeZoneInfo}. Failing that,
     * it will attempt to find a {@link TimeZoneInfo} with equal {@link TimeZoneInfo#getStandardName() standardName}.
     * Failing that, it will attempt to find a {@link TimeZoneInfo} with equal {@link TimeZoneInfo#getStandardOffset() standardOffset}.
     *
     * @param tzStrings A list of time zone identifier strings.
     * @return The matching {@link TimeZoneInfo} or <code>null</code> if not found.
     */
    @Nullable
    private TimeZoneInfo findMatchingTimeZone(List<String> tzStrings) {
        // A null list gives null at once; an empty list gives null after all three passes find
        // nothing.
        if (tzStrings == null) {
            return null;
        }

        List<TimeZoneInfo> allZones = new ArrayList<>();
        for (String tzs : tzStrings) {
            allZones.add(new TimeZoneInfo(tzs));
        }

        // search by equality
        TimeZoneInfo deviceZone = ToDoUtils.getDeviceTimeZone();
        // Each pass returns the first match in list order, and a later pass runs only when every
        // zone failed the earlier test.
        for (TimeZoneInfo tzInfo : allZones) {
            if (tzInfo.equals(deviceZone)) {
                return tzInfo;
            }
        }

        // search by standard name
        for (TimeZoneInfo tzInfo : allZones) {
            // This pass compares the getLongName values of the listed zones with the device
            // zone's.
            if (tzInfo.getLongName().equals(deviceZone.getLongName())) {
                return tzInfo;
            }
        }

        // search by standard offset
        for (TimeZoneInfo tzInfo : allZones) {
            // Last resort: any listed zone with the same raw offset, for example the first of
            // several zones that share the device's offset.
            if (tzInfo.getZone().getRawOffset() == deviceZone.getZone().getRawOffset()) {
                return tzInfo;
            }
        }

        return null;
    }

    /**
     * Builds one of two dialogs. With personalization it has an update button naming the patient
     * zone and a dismiss button naming the device zone; otherwise it has only a dismiss button.
     * Neither dialog closes on an outside touch.
     */
    private void showTimeZoneDialog(String message, final TimeZoneInfo patientTimeZone, TimeZoneInfo deviceTimeZone, boolean forProxy) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.wp_todo_alert_timezone_diff_header);
        builder.setMessage(message);
        String updateButtonText = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_update), patientTimeZone.getLongName());
        String dismissButtonText = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_dismiss), deviceTimeZone.getLongName());

        if (ToDoUtils.canPersonalizeAssignedTaskTime(getPatientContext())) {
            builder.setNegativeButton(dismissButtonText, null);
            builder.setPositiveButton(updateButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateTimeZone(patientTimeZone);
                }
            });

            AlertDialog dialog = builder.show();
            // Buttons exist only after show(), so caps and focus are set on the shown dialog.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            // The update button gets focus for the patient's own account, and the dismiss button
            // for a proxy.
            if (!forProxy) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
            } else {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
            }
            dialog.setCanceledOnTouchOutside(false);

        } else {
            // This dismiss button uses the raw resource text, not formatted with a zone name.
            builder.setNegativeButton(R.string.wp_todo_alert_timezone_diff_dismiss, null);
            AlertDialog dialog = builder.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Shows loading, then sends the zone's title through the service. On success the data fragment
     * takes the new zone and reloads its summary, and the task view is redrawn with it. On a
     * service error the view is redrawn with the current summary. Each outcome shows a long toast.
     */
    private void updateTimeZone(final TimeZoneInfo timeZoneInfo) {
        taskFragment.showLoading();
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            // The service call only runs when a patient is present.
            ToDoWebServiceLocator.getInstance().getToDoTask(getPatientContext(), timeZoneInfo.getTitle())
                    .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                @Override
                public void onWebServiceComplete(SingleWebServiceResponse response) {
                    if (response.getSuccess()) {
                        dataFragment.setTimeZone(timeZoneInfo);
                        dataFragment.reloadTaskSummary();
                        taskFragment.onTaskModelUpdated(dataFragment.getTaskSummary());
                        String notificationText = String.format(ToDoComponentHostFragment.this.getContext()
                                .getString(R.string.wp_todo_service_puttimezone_notification_succeed), timeZoneInfo.getLongName());
                        ToastUtil.makeText(getContext(), notificationText, Toast.LENGTH_LONG).show();
                    } else {
                        ToastUtil.makeText(getContext(), R.string.wp_todo_service_puttimezone_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(@NonNull WebServiceFailedException wfEx) {
                    taskFragment.onTaskModelUpdated(dataFragment.getTaskSummary());
                    ToastUtil.makeText(getContext(), R.string.wp_todo_service_puttimezone_failed, Toast.LENGTH_LONG).show();
                }
            }).run();
        }
    }

    /*
     * -------------------------------------------------------------------------------------------
     * Listener Methods
     * -------------------------------------------------------------------------------------------
     */

    /**
     * Handles response from TaskHost to update the TaskSummary and TaskFragment if necessary.
     */
    @Override
    public void onTaskHostResult(HostType type, DialogResult result, @Nullable Intent data) {
        // The title and accessibility are restored first for every result, since a drill-down has
        // closed.
        getActivity().setTitle(ToDoUtils.getToDoTitle(getContext()));
        setContentImportant(true);
        if (taskFragment != null) {
            switch (type) {
                // An OK meds-bucket result updates that medication inside the cached summary and
                // redraws without reloading from the service; a missing item or summary changes
                // nothing.
                case MEDS_BUCKET_TASK_HOST: {
                    if (result == DialogResult.OK) {
                        MedicationItem returnedMed = MedsBucketTaskHostFragment.bucketFromIntent(data);
                        if (returnedMed != null && dataFragment != null && dataFragment.getTaskSummary() != null) {
                            dataFragment.getTaskSummary().updateMedication(returnedMed);
                            taskFragment.onTaskModelUpdated(dataFragment.getTaskSummary());
                        }
                    }
                    break;
                }
                // OK results from reminders, schedules or patient-created tasks reload the task
                // list and reset the progress loading flag.
                case MANAGE_REMINDER_HOST:
                case MANAGE_REMINDER_SCHEDULE_HOST:
                case PATIENT_CREATED_TASK: {
                    if (result == DialogResult.OK) {
                        refreshTasks();
                        if (progressDataFragment != null) {
                            progressDataFragment.setLoadInProgress(false);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Called when a {@link ToDoChangesFragment} action is taken that could mark a change viewed.
     */
    public void onChangeSelected(ToDoChange change) {
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            // Sends the change id and date with false through updateToDoTask. Alerts are
            // invalidated only on a successful response, and service errors are ignored.
            ToDoWebServiceLocator.getInstance().updateToDoTask(getPatientContext(),
                    change.getChangeId(),
                    change.getChangeDat(),
                    false)
                    .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(SingleWebServiceResponse response) {
                            if (response.getSuccess()) {
                                ToDoUtils.invalidateMyChartAlerts(getContext());
                            }
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(@NonNull WebServiceFailedException wfEx) {

                }
            }).run();
        }
    }

    @Override
    public void onTaskAction(String contextId, String dateCode) {
        // Marks the change viewed through the data fragment, keyed by context id and date code.
        dataFragment.markChangeViewed(contextId, dateCode);
    }

    /**
     * Opens the questionnaire of the given type directly when there is one, or the list when there are several.
     */
    @Override
    public void startQuestionnaire(QuestionnaireSeries.QuestionnaireType type) {
        // Counts the instances of the type: exactly one opens that task's questionnaire directly,
        // two or more open the list, and zero does nothing. Example: one symptom check-in task
        // leads to onTaskSelected, and three lead to openQuestionnaire.
        int instanceCount = dataFragment.getTaskInstances().countTasksOfType(type);
        if (instanceCount == 1) {
            // Takes the first task of that type, which is the only one when the count is 1.
            Task dummy = (Task) dataFragment.getTaskInstances().getTasksByType(type).get(0);
            onTaskSelected(dummy);
        } else if (instanceCount > 1) {
            openQuestionnaire(type);
        }
    }

    @Override
    public void openCreateTask() {
        PatientContext pc = this.getPatientContext();
        // Needs the host activity and a patient context; otherwise nothing opens.
        if (hostReference != null && hostReference.get() != null && pc != null) {
            PatientCreatedTask task = new PatientCreatedTask(new FrequencyInfo());
            // A new patient-created task starts active (one occurrence) with default frequency info.
            task.setOccurrences(1);
            Fragment newFragment = PatientCreatedTaskFragment.newInstance(pc, task);
            // The new screen targets this fragment, like the other drill-downs launched here.
            newFragment.setTargetFragment(this, 0);
            hostReference.get().launchComponentFragment(newFragment, NavigationType.DRILLDOWN);
        }
    }

    @Override
    public void openManageReminders() {
        PatientContext pc = this.getPatientContext();
        if (hostReference != null && hostReference.get() != null && pc != null) {
            IPEOrganization org = pc.getOrganization();
            IPEPerson pat = pc.getPatient();

            if (org != null && pat != null) {
                String identifier = pat.getIdentifier();
                // Before launching, the current summary and the notification time zone are put in
                // SessionCache under these keys for this patient's identifier.
                SessionCache.put("ToDo.ToDoDataHolder#KEY_TO_DO_TASKS", dataFragment.getTaskSummary(), identifier);
                SessionCache.put("ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE", dataFragment.getTimeZoneSetting().getNotificationTimeZone(), identifier);
                // Hides this screen from accessibility while the drill-down is on top;
                // onTaskHostResult restores it.
                setContentImportant(false);
                Fragment newFragment;
                // Organizations with notification settings get ManageReminderHostFragment, and the
                // others get ManageScheduleHostFragment.
                if (org.isFeatureAvailable(SupportedFeature.MYC3_NOTIFICATION_SETTINGS)) {
                    newFragment = ManageReminderHostFragment.newInstance(pc);

                } else {
                    // not all organizations support manage reminder type
                    newFragment = ManageScheduleHostFragment.newInstance(pc);
                }
                newFragment.setTargetFragment(this, 0);
                hostReference.get().launchComponentFragment(newFragment, NavigationType.DRILLDOWN);
            }
        }
    }

    @Override
    public void onShowFinishedChanged(boolean isChecked) {
        if (this.dataFragment != null) {
            // Acts only when the value changes. The task list shows loading only when finished
            // tasks are being turned on.
            if (this.dataFragment.isIncludeCompleted() != isChecked) {
                taskFragment.setLoading(isChecked);
                this.dataFragment.setIncludeCompleted(isChecked);
            }
        }
    }

    @Override
    public boolean isShowFinishedChecked() {
        // False when there is no data fragment.
        return this.dataFragment != null && this.dataFragment.isIncludeCompleted();
    }

    /*
     * -------------------------------------------------------------------------------------------
     * ToDoTaskFragment Work
     * -------------------------------------------------------------------------------------------
     */

    /**
     * Called when the summary information is loaded. Applies the summary and time zone setting.
     */
    @Override
    public void onTaskSummaryLoaded(@Nullable ListEntry summary, @Nullable TimeZoneSetting timeZone) {
        // Goes through applyData, so a summary that arrives after state was saved is held until
        // onResume.
        applyData(summary, timeZone);
    }

    @Override
    public void onDataChanged() {
        // Badges are the only thing refreshed when the data fragment reports a change.
        updateBadges();
    }

    /**
     * Passes the given list on to the data fragment.
     *
     * @param list The list to pass on.
     */
    public void setTasks(List list) {
        // The list is handed to the data fragment, which logs the viewed tasks.
        dataFragment.logViewedTasks(list);
    }

    /**
     * Passes the given state on to the more menu.
     *
     * @param enabled the state to pass on.
     */
    public void setMenuEnabled(boolean enabled) {
        // Sets the checked state of the show-finished item in the bottom sheet.
        bottomSheet.setShowFinishedChecked(enabled);
    }

    /**
     * Returns the data fragment's state, or {@code true} if there is no data fragment.
     */
    public boolean isDataLoaded() {
        // Used as a gate by isPersonalizationEnabled and checkTimeZone; otherwise it answers with
        // getHasMore() from the data fragment.
        return this.dataFragment == null || this.dataFragment.getHasMore();
    }

    public ListEntry getTodoData() {
        // As a side effect, reapplies the current data when the data fragment is not loading, then
        // returns the summary, which is null without a data fragment.
        if (dataFragment != null && !dataFragment.isLoading()) {
            applyData(dataFragment.getTaskSummary(), dataFragment.getTimeZoneSetting());
        }

        return dataFragment != null ? dataFragment.getTaskSummary() : null;
    }

    @Override
    public Hashtable getTaskCounts() {
        // Returns the data fragment's task map as a raw Hashtable.
        return dataFragment.getTaskMap();
    }

    public void openQuestionnaire(QuestionnaireSeries.QuestionnaireType type) {
        // Launch the questionnaire list for the given type.
        if (hostReference == null || hostReference.get() == null) {
            return;
        }
        // Launched with whatever getPatientContext returns, which may be null.
        Fragment newFragment;
        newFragment = QuestionnaireListFragment.newInstance(getPatientContext(), type);
        newFragment.setTargetFragment(this, 0);
        hostReference.get().launchComponentFragment(newFragment, NavigationType.DRILLDOWN);
    }

    @Override
    public void onTaskSelected(Task task) {
        // The task details key serves as csn, and the questionnaire is launched with an empty
        // date.
        String csn = task.getTaskDetails().getKey();
        // The questionnaire is picked from the task's series for the task with no occurrence.
        String originalLogin = task.getTaskDetails().getQuestionnaireSeries().generateQuestionnaireId(csn, "");
        launchQuestionnaire(csn, "", originalLogin);
    }

    @Override
    public void onDataRefreshed(TaskInstanceList list) {
        // Adds the answer-questionnaire and record-symptom menu items when the refreshed list has
        // tasks of those types.
        if (list.hasTasksOfType(QuestionnaireSeries.QuestionnaireType.GENERAL)) {
            bottomSheet.addItem(BottomSheetItem.ItemType.ANSWER_QUESTIONNAIRE);
        }

        if (list.hasTasksOfType(QuestionnaireSeries.QuestionnaireType.SYMPTOM_CHECK_IN)) {
            bottomSheet.addItem(BottomSheetItem.ItemType.RECORD_SYMPTOM);
        }
    }

    @Override
    public void openManageCreatedTasks() {
        PatientContext pc = this.getPatientContext();
        // Uses the same guards as openCreateTask and, like openManageReminders, hides this screen
        // from accessibility first.
        if (hostReference != null && hostReference.get() != null && pc != null) {
            setContentImportant(false);
            Fragment newFragment = PatientCreatedTasksFragment.newInstance(pc);
            newFragment.setTargetFragment(this, 0);
            hostReference.get().launchComponentFragment(newFragment, NavigationType.DRILLDOWN);
        }
    }

    /**
     * Launches the given questionnaire.
     */
    public void launchQuestionnaire(String originalCsn, String date, String wpId) {
        // Looks up the questionnaires bridging API; if the API or its intent is missing, nothing
        // starts. The intent call takes wpId before originalCsn and date.
        IQuestionnairesBridgingComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.QuestionnairesBridging, IQuestionnairesBridgingComponentAPI.class);
        if (componentAPI != null) {
            Intent intent = componentAPI.getPatientAssignedQuestionnaireActivityIntent(getPatientContext(), getContext(), wpId, originalCsn, date);
            if (intent != null) {
                // The result returns to onActivityResult with REQUEST_CODE_QUESTIONNAIRE.
                startActivityForResult(intent, REQUEST_CODE_QUESTIONNAIRE);
            }
        }
    }

    /*
     * -------------------------------------------------------------------------------------------
     * Fragment work
     * -------------------------------------------------------------------------------------------
     */

    /**
     * Finds or creates the child fragments and adds any that are not yet added.
     */
    private void setupFragments() {

        // First, in the parent FragmentManager, removes any fragments under two other tags, then
        // pops the back stack. The commit and the pop run only when something was removed.
        FragmentManager parentManager = getFragmentManager();
        if (parentManager != null) {
            // Remove the future and overdue task fragments if present.
            FragmentTransaction oldTransaction = parentManager.beginTransaction();
            Fragment oldFragment = parentManager.findFragmentByTag("ToDo.tasks.ToDoFutureTaskFragment");
            if (oldFragment != null) {
                oldTransaction.remove(oldFragment);
            }
            oldFragment = parentManager.findFragmentByTag("ToDo.tasks.ToDoOverdueTaskFragment");
            if (oldFragment != null) {
                oldTransaction.remove(oldFragment);
            }
            if (!oldTransaction.isEmpty()) {
                oldTransaction.commit();
                parentManager.popBackStack();
            }
        }

        // Next, each child is found by tag in the child manager or created, and only those not yet
        // added are added, all in one transaction.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Set up the data fragment
        dataFragment = (ToDoFragment) fragmentManager.findFragmentByTag(TODO_DATA_FRAGMENT_TAG);
        if (dataFragment == null) {
            dataFragment = ToDoFragment.newInstance(getPatientContext());
        }
        if (!dataFragment.isAdded()) {
            // Added without a container, so the data fragment has no view.
            transaction.add(dataFragment, TODO_DATA_FRAGMENT_TAG);
        }

        // Set up the task display fragment
        taskFragment = (ToDoFragment2) fragmentManager.findFragmentByTag(TODO_TASK_FRAGMENT_TAG);
        if (taskFragment == null) {
            taskFragment = ToDoFragment2.newInstance(getPatientContext());
        }
        if (!taskFragment.isAdded()) {
            transaction.add(R.id.wp_todo_fragment, taskFragment, TODO_TASK_FRAGMENT_TAG);
        }

        // Set up the change fragment, reusing an existing one.
        changeFragment = (ToDoChangesFragment) fragmentManager.findFragmentByTag(TODO_CHANGE_FRAGMENT_TAG);
        if (changeFragment == null) {
            changeFragment = ToDoChangesFragment.newInstance(getPatientContext());
        }
        if (!changeFragment.isAdded()) {
            transaction.add(R.id.wp_todo_changes_fragment, changeFragment, TODO_CHANGE_FRAGMENT_TAG);
        }

        // Recomputed here in the same way as in onCreate.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            progressEnabled = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS);
        }
        if (progressEnabled) {
            progressDataFragment = (ProgressFragment) fragmentManager.findFragmentByTag(TODO_PROGRESS_DATA_FRAGMENT_TAG);
            if (progressDataFragment == null) {
                progressDataFragment = ProgressFragment.newInstance(getPatientContext());
            }
            if (!progressDataFragment.isAdded()) {
                transaction.add(progressDataFragment, TODO_PROGRESS_DATA_FRAGMENT_TAG);
            }

            progressFragment = (ProgressDetailFragment) fragmentManager.findFragmentByTag(TODO_PROGRESS_FRAGMENT_TAG);
            if (progressFragment == null) {
                progressFragment = ProgressDetailFragment.newInstance(getPatientContext());
            }
            if (!progressFragment.isAdded()) {
                transaction.add(R.id.wp_todo_progress_fragment, progressFragment, TODO_PROGRESS_FRAGMENT_TAG);
            }
        }

        if (!transaction.isEmpty()) {
            // commitNow adds the children synchronously, so they are attached before onCreateView
            // reads them. An empty transaction, as after restoration, is skipped.
            transaction.commitNow();
        }
    }

    private void applyPendingData() {
        // Cleared first, so a call from either onResume or applyData consumes the deferred state.
        pendingResume = false;

        Bundle bundle = getArguments();
        // A non-null summary shows the bottom navigation and feeds the task fragment; a null one
        // hides the bar.
        if (pendingTodo != null) {
            if (bottomNavigation != null) {
                bottomNavigation.setVisibility(View.VISIBLE);
            }
            // Only summaries flagged for a check start the time-zone check.
            if (pendingTodo.needsTimeZoneCheck()) {
                checkTimeZone(pendingTimeZone);
            }
            // Deep links are skipped when the task fragment is not yet added.
            if (taskFragment != null && taskFragment.isAdded()) {
                taskFragment.onTaskModelUpdated(pendingTodo);
                // A task deep link needs both id and instant non-blank; otherwise the overdue flag
                // is used. Either runs once, guarded by hasDeepLinked, which is saved across
                // recreation.
                if (bundle != null && getArguments().containsKey(DEEPLINK_TASK_ID) && !StringUtils.isNullOrWhiteSpace(bundle.getString(DEEPLINK_TASK_ID))
                        && bundle.containsKey(DEEPLINK_TASK_INSTANT) && !StringUtils.isNullOrWhiteSpace(getArguments().getString(DEEPLINK_TASK_INSTANT))) {
                    if (!hasDeepLinked) {
                        taskFragment.onTaskAction(bundle.getString(DEEPLINK_TASK_ID),
                                bundle.getString(DEEPLINK_TASK_INSTANT));
                        hasDeepLinked = true;
                    }
                } else {
                    // Example: newDefaultInstance stores an empty id, so it lands here and calls
                    // showOverdueTasks(true). newInstance stores no overdue key, so nothing
                    // happens.
                    if (null != bundle && bundle.containsKey(DEEPLINK_TASK_OVERDUE_KEY) && !hasDeepLinked) {
                        taskFragment.showOverdueTasks(bundle.getBoolean(DEEPLINK_TASK_OVERDUE_KEY));
                        hasDeepLinked = true;
                    }
                }
            }
        } else {
            if (bottomNavigation != null) {
                bottomNavigation.setVisibility(View.GONE);
            }
        }

        // If requested, open manage reminders once.
        if (bundle != null && bundle.getBoolean(SHOW_MANAGE_REMINDERS, false)) {
            // Reset before opening, so later applications do not open manage reminders again; this
            // runs even with a null summary.
            bundle.putBoolean(SHOW_MANAGE_REMINDERS, false);
            openManageReminders();
        }

        // Cleared so the same data is not applied twice.
        pendingTodo = null;
        pendingTimeZone = null;
    }

    /**
     * Possible Tab Options.
     */
    public enum ToDoTab {
        /**
         * The int values serve as bottom navigation tab ids and as the tab stored in the arguments
         * Bundle.
         */
        UNKNOWN(0),
        TODO_ACTIVITY(1),
        TODO_CHANGES_ACTIVITY(2),
        TODO_PROGRESS_ACTIVITY(3),
        TODO_MORE_MENU(4);

        private final int value;

        ToDoTab(int value) {
            this.value = value;
        }

        /**
         * Equals tab.getValue(); a null tab throws a NullPointerException.
         */
        public static int toInt(ToDoTab tab) {
            return tab.value;
        }

        public static ToDoTab fromInt(int value) {
            for (ToDoTab tab : ToDoTab.values()) {
                if (tab.getValue() == value) {
                    return tab;
                }
            }
            return UNKNOWN;
        }

        public int getValue() {
            return value;
        }
    }
}
