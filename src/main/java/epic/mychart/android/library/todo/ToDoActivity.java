/*
 * Hosts the to-do screen as two stacked tab containers, one for the task list fragment and one for
 * the changes fragment, with a bottom navigation bar to switch between them only when changes are
 * enabled for the selected patient. The shown tab comes from saved state through loadState, else
 * from the launching intent, and falls back to the task list. initViews lays out the containers
 * for that tab, and onPostLoginCreate then attaches the fragments. A headless retained fragment
 * holds the loaded tasks, change set, drafts and flags, and the activity relays the fragments'
 * callbacks to it. Results from launched screens reset that data and reload the list, and alert
 * updates fill the tab badges while the activity is resumed.
 */
package epic.mychart.android.library.todo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.BottomNavigationListener;
import epic.mychart.android.library.customviews.BottomNavigationView;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.todo.model.MedsBucketTask;
import epic.mychart.android.library.todo.model.ToDoChangeSet;
import epic.mychart.android.library.todo.model.ToDoTask;
import epic.mychart.android.library.todo.utilities.ToDoFeature;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Activity containing the Todo list and changes.
 */
public class ToDoActivity extends TitledMyChartActivity implements AlertManager.AlertListener, BottomNavigationListener, ToDoChangesFragment.Callbacks, ToDoRetainedFragment.TaskListener, ToDoRetainedFragment.ChangeSetListener, ToDoFragment.Callbacks {
    /**
     * Each tabId is used as the bottom-navigation item id, as the intent extra and as the
     * saved-state value, so the ids must stay unique for fromTabId to map them back.
     */
    public enum ToDoTab {
        UNKNOWN(0),
        TODO_ACTIVITY(1),
        TODO_CHANGES_ACTIVITY(2);

        private final int tabId;

        /**
         * Creates a new ToDoTab with the given tabId.
         *
         * @param tabId An integer identifying the tab.
         */
        ToDoTab(int tabId) {
            this.tabId = tabId;
        }

        public int getTabId() {
            return tabId;
        }

        /**
         * Gets the ToDoTab corresponding to the given tabId.
         *
         * @param tabId The tabId to search for.
         * @return The ToDoTab corresponding to the given tabId, if found. Otherwise, ToDoTab#UNKNOWN.
         */
        public static ToDoTab fromTabId(int tabId) {
            // Linear scan over the constants; an id with no match, such as 5 or a missing value
            // read as 0, yields UNKNOWN instead of throwing.
            for (ToDoTab toDoTab : ToDoTab.values()) {
                if (toDoTab.getTabId() == tabId) {
                    return toDoTab;
                }
            }
            return ToDoTab.UNKNOWN;
        }
    }

    /**
     * UNKNOWN means no tab has been chosen yet, which is what makes initViews fall back to the
     * intent.
     */
    private ToDoTab currentTab = ToDoTab.UNKNOWN;
    private BottomNavigationView toDoNavBar;
    private FrameLayout todoTabContainer;
    private FrameLayout changesTabContainer;
    private ToDoChangesFragment changesFragment;
    /**
     * Headless fragment found again by tag after recreation, so loaded tasks and change sets
     * survive a configuration change.
     */
    private ToDoRetainedFragment retainedFragment;
    private ToDoFragment todoFragment;

    public ToDoActivity() {
    }

    /**
     * Creates an intent with the appropriate API contract.
     *
     * @param context The context used to create this activity.
     * @return An intent for this activity, or null if the to-do feature is unavailable.
     */
    public static Intent createIntent(Context context) {
        return createIntentForTab(context, ToDoTab.TODO_ACTIVITY);
    }

    /**
     * Creates an intent with the appropriate API contract and the given ToDoTab
     *
     * @param context The context used to create this activity.
     * @param toDoTab The tab to go to in ToDoActivity
     * @return An intent for this activity with the given tab, or null if the to-do feature is unavailable.
     */
    public static Intent createIntentForTab(Context context, ToDoTab toDoTab) {
        if (ToDoFeature.isFeatureAvailable()) {
            Intent intent = new Intent(context, BaseFeatureType.TODO.getActivityClass());
            // Uses the same key and int encoding as saveState and loadState, so intent and saved
            // state are read the same way.
            intent.putExtra("ToDoActivity$ToDoTab", toDoTab.getTabId());
            return intent;
        }
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_2do_activity;
    }

    @Override
    protected void saveState(Bundle outState) {
        // An UNKNOWN tab is saved as 0, which loadState maps back to UNKNOWN.
        outState.putInt("ToDoActivity$ToDoTab", currentTab.getTabId());
    }

    @Override
    public void loadState(Bundle inState) {
        // Bundle.getInt returns 0 when the key is absent, which maps to UNKNOWN and lets initViews
        // pick the tab from the intent.
        currentTab = ToDoTab.fromTabId(inState.getInt("ToDoActivity$ToDoTab"));
    }

    @Override
    protected void initViews() {
        // Set the title.
        setTitle(BaseFeatureType.TODO.getName(this));

        // Determine which tab to display.
        if (currentTab == ToDoTab.UNKNOWN) {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing extra defaults to id 1, the task list; an unrecognised id gives
                // UNKNOWN, which the switch below treats as the task list.
                currentTab = ToDoTab.fromTabId(intent.getIntExtra("ToDoActivity$ToDoTab",
                        ToDoTab.TODO_ACTIVITY.getTabId()));
            }
        }

        // Grab the in-xml views.
        toDoNavBar = (BottomNavigationView) findViewById(R.id.wp_bottom_navigation);
        todoTabContainer = (FrameLayout) findViewById(R.id.wp_todo_fragment);
        changesTabContainer = (FrameLayout) findViewById(R.id.wp_todo_changes_fragment);

        // Set the theme color.
        findViewById(R.id.wp_main).setBackgroundColor(ThemeColors.getBackgroundColor());

        // The same check guards creation of changesFragment in setUpFragments, so the changes
        // container and its fragment exist together or not at all.
        if (ToDoFeature.isChangesEnabled(AppConfig.getSelectedPatient())) {
            switch (currentTab) {
                case TODO_CHANGES_ACTIVITY:
                    // INVISIBLE rather than GONE keeps both containers laid out, so selectTab can
                    // fade one over the other.
                    todoTabContainer.setVisibility(View.INVISIBLE);
                    changesTabContainer.setVisibility(View.VISIBLE);
                    break;
                case TODO_ACTIVITY:
                default:
                    todoTabContainer.setVisibility(View.VISIBLE);
                    changesTabContainer.setVisibility(View.INVISIBLE);
                    currentTab = ToDoTab.TODO_ACTIVITY;
                    break;
            }

            // Add items to the bottom bar.
            List<BottomNavigationView.NavigationItem> items = new ArrayList<>();
            items.add(new BottomNavigationView.NavigationItem(ToDoTab.TODO_ACTIVITY.getTabId(),
                    ContextCompat.getDrawable(this, R.drawable.wp_icon_general_task),
                    getString(R.string.wp_todo),
                    0)); // No badge to start.
            items.add(new BottomNavigationView.NavigationItem(ToDoTab.TODO_CHANGES_ACTIVITY.getTabId(),
                    ContextCompat.getDrawable(this, R.drawable.wp_icon_changes_tab_bar),
                    getString(R.string.wp_todo_changes),
                    0)); // No badge to start.
            // Item ids are tab ids, so the id the bar later passes to selectTab converts back
            // through fromTabId.
            toDoNavBar.setItems(items, currentTab.getTabId());

            // Set the listener.
            toDoNavBar.setListener(this);
        }
        else {
            // Hide the bottom bar.
            toDoNavBar.setVisibility(View.GONE);

            // Always show the todos tab.
            todoTabContainer.setVisibility(View.VISIBLE);
            // With no bar there is no switching, so the changes container is removed from layout
            // entirely.
            changesTabContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPostLoginCreate(Bundle savedInstanceState) {
        super.onPostLoginCreate(savedInstanceState);
        // The saved tab is read before initViews shows one (the base restores state after it).
        restoreState(savedInstanceState);
        // With changes disabled, changesFragment is never assigned here and stays null.
        setUpFragments();
    }

    /**
     * Find or create the appropriate fragments, and add them to the activity.
     */
    private void setUpFragments() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        // Find the retained fragment.
        retainedFragment = (ToDoRetainedFragment) supportFragmentManager.findFragmentByTag(".todo.ToDoRetainedFragment");
        // A fragment found by tag is reused with its data; a new one is created only on first
        // launch.
        if (retainedFragment == null) {
            retainedFragment = new ToDoRetainedFragment();
        }
        // Adding only when not yet added keeps a reused fragment from being added twice.
        if (!retainedFragment.isAdded()) {
            transaction.add(retainedFragment, ".todo.ToDoRetainedFragment");
        }

        // Find or create the Todo fragment.
        todoFragment = (ToDoFragment) supportFragmentManager.findFragmentByTag("todo.fragment");
        if (todoFragment == null) {
            todoFragment = ToDoFragment.newInstance();
        }
        if (!todoFragment.isAdded()) {
            transaction.add(R.id.wp_todo_fragment, todoFragment, "todo.fragment");
        }

        // Find or create the Todo Changes fragment.
        if (ToDoFeature.isChangesEnabled(AppConfig.getSelectedPatient())) {
            changesFragment = (ToDoChangesFragment) supportFragmentManager.findFragmentByTag("todo.changes.fragment");
            if (changesFragment == null) {
                changesFragment = ToDoChangesFragment.newInstance();
            }
            if (!changesFragment.isAdded()) {
                transaction.add(R.id.wp_todo_changes_fragment, changesFragment, "todo.changes.fragment");
            }
        }

        // All adds go in one transaction; executePendingTransactions runs it at once, so the
        // fragments are attached when this method returns, and an empty transaction is never
        // committed.
        if (!transaction.isEmpty()) {
            transaction.commit();
            supportFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void initialize() {
        // Intentionally blank.
    }

    @Override
    public boolean handleRetainedObject(Object customData) {
        return false;
    }

    @Override
    public void onContentReady() {
        // Intentionally blank.
    }

    @Override
    public void onContentUnavailable() {
        // Intentionally blank.
    }

    @Override
    public boolean isContentLoaded() {
        return true;
    }

    @Override
    public boolean isContentAvailable() {
        return true;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    protected boolean hasCustomToolbar() {
        return false;
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive before setUpFragments has run; with no list fragment there is
        // nothing to reload.
        if (todoFragment == null) {
            return;
        }

        switch (requestCode) {
            // Request 1 reloads only on RESULT_OK, while the next group reloads on any result
            // other than RESULT_CANCELED, custom result codes included.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    retainedFragment.reset();
                    todoFragment.reload();
                }
                break;
            case 3:
            case 1001:
            case 1002:
            case 1003:
                if (resultCode != Activity.RESULT_CANCELED && retainedFragment != null) {
                    retainedFragment.reset();
                    todoFragment.reload();
                }
                break;
            // The updated task comes back in the result intent and is merged into the retained
            // tasks, and the list is redrawn from them without a full reload.
            case ToDoFragment.REQUEST_MEDS_BUCKET:
                if (resultCode == Activity.RESULT_OK) {
                    MedsBucketTask task = MedsBucketTaskActivity.getTaskFromIntent(data);
                    if (task != null && retainedFragment != null) {
                        retainedFragment.getTasks().updateTask(task);
                        todoFragment.setTasks(retainedFragment.getTasks());
                    }
                }
                break;
            // This case reloads whatever the result code and also asks AlertManager to refresh the
            // patient, so the tab badges are recounted.
            case ToDoChangesFragment.REQUEST_CHANGE_DETAILS:
                if (retainedFragment != null) {
                    retainedFragment.reset();
                    todoFragment.reload();
                    AlertManager.getInstance().refreshPatient(this, AppConfig.getSelectedPatient());
                }
                break;
        }
    }

    @Override
    public void selectTab(int tabId) {
        // An unrecognised id becomes UNKNOWN, which fades out the current container without
        // showing another and leaves currentTab UNKNOWN.
        ToDoTab selectedTab = ToDoTab.fromTabId(tabId);
        if (currentTab != selectedTab) {
            // Update the visibility of each view.
            if (currentTab == ToDoTab.TODO_ACTIVITY) {
                // The outgoing container fades and only becomes INVISIBLE once the animation ends,
                // through the listener in animateViewSwitch.
                animateViewSwitch(
                        R.anim.wp_2do_fade_out,
                        todoTabContainer,
                        View.INVISIBLE);
            }
            else if (currentTab == ToDoTab.TODO_CHANGES_ACTIVITY) {
                animateViewSwitch(
                        R.anim.wp_2do_fade_out,
                        changesTabContainer,
                        View.INVISIBLE);
            }

            if (selectedTab == ToDoTab.TODO_ACTIVITY) {
                // Made visible before the fade-in starts so the animation is drawn; the listener
                // sets VISIBLE again when it ends.
                todoTabContainer.setVisibility(View.VISIBLE);
                animateViewSwitch(R.anim.wp_2do_fade_in, todoTabContainer, View.VISIBLE);
            }
            else if (selectedTab == ToDoTab.TODO_CHANGES_ACTIVITY) {
                changesTabContainer.setVisibility(View.VISIBLE);
                animateViewSwitch(R.anim.wp_2do_fade_in, changesTabContainer, View.VISIBLE);
            }

            // Update the current tab.
            currentTab = selectedTab;
            // Tells the list fragment whether its tab is now the one showing.
            todoFragment.setTabSelected(currentTab == ToDoTab.TODO_ACTIVITY);
        }
    }

    /**
     * Loads the animation and sets up the listener to change visibility once finished.
     *
     * @param animationId     The xml resource to apply to the view.
     * @param view            The main view the animation will apply to.
     * @param finalVisibility The visibility of the view when the animation is finished.
     */
    private void animateViewSwitch(int animationId, final View view, final int finalVisibility) {

        // Get the animation, and set the listener to set the visibility once finished.
        Animation animation = AnimationUtils.loadAnimation(this, animationId);
        // Visibility is deferred to onAnimationEnd, so a fading-out view stays drawn for the whole
        // fade.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Intentionally blank.
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(finalVisibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Intentionally blank.
            }
        });

        // Start the animation on the view.
        view.clearAnimation();
        // The preceding clearAnimation drops any animation still set on this view, so the new fade
        // starts from its beginning.
        view.startAnimation(animation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for the selected patient's alerts, then asks for a refresh so the badges fill
        // at once; onPause removes the listener, so updates stop while paused.
        AlertManager.getInstance().addListener(this, AppConfig.getSelectedPatient());
        AlertManager.getInstance().refreshForListener(this, this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The retained fragment is removed only when the activity is really finishing; on a
        // configuration change it stays so its data survives recreation.
        if (isFinishing()) {
            // Remove the retained fragment once the activity is finishing.
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(retainedFragment)
                    .commit();
        }
        AlertManager.getInstance().removeListener(this);
    }

    @Override
    public void showTask(ToDoTask toDoTask) {
        // Tasks may be delivered before the list fragment is attached, in which case they are
        // dropped here and loadTasks can show them later.
        if (todoFragment != null && todoFragment.isAdded()) {
            todoFragment.setTasks(toDoTask);
        }
    }

    @Override
    public void refreshTodoFragment() {
        // Passes true only when the changes tab is disabled for the selected patient.
        todoFragment.refreshTasks(!ToDoFeature.isChangesEnabled(AppConfig.getSelectedPatient()));
    }

    @Override
    public boolean isRetainedFlagSet() {
        // These retained-flag accessors delegate to the retained fragment, reading false and
        // ignoring writes until setUpFragments has assigned it.
        return retainedFragment != null && retainedFragment.isRetainedFlagSet();
    }

    @Override
    public void setRetainedFlag(boolean active) {
        if (retainedFragment != null) {
            retainedFragment.setRetainedFlag(active);
        }
    }

    @Override
    public boolean isRetainedEnabled() {
        return retainedFragment != null && retainedFragment.isRetainedEnabled();
    }

    @Override
    public void setRetainedEnabled(boolean enabled) {
        if (retainedFragment != null) {
            retainedFragment.setRetainedEnabled(enabled);
        }
    }

    @Override
    public boolean isRetainedVisible() {
        return retainedFragment != null && retainedFragment.isRetainedVisible();
    }

    @Override
    public void setRetainedVisible(boolean visible) {
        if (retainedFragment != null) {
            retainedFragment.setRetainedVisible(visible);
        }
    }

    @Override
    public boolean isTodoTab() {
        // Both UNKNOWN and the changes tab give false.
        return currentTab == ToDoTab.TODO_ACTIVITY;
    }

    @Override
    public void showChangeSet(ToDoChangeSet toDoChangeSet) {
        // These calls rely on changesFragment, which setUpFragments assigns only when changes are
        // enabled for the selected patient.
        changesFragment.showChangeSet(toDoChangeSet);
    }

    @Override
    public void refreshChanges() {
        changesFragment.refreshChanges();
    }

    @Override
    public ToDoChangeSet getRetainedChangeSet() {
        // Relies on setUpFragments having assigned retainedFragment before the fragments ask for
        // retained data.
        return retainedFragment.getChangeSet();
    }

    @Override
    public void saveDraft(String key, String draft) {
        retainedFragment.saveDraft(key, draft);
    }

    @Override
    public void onAlertsFailed(WpPatient failedAccess) {
        // Intentionally blank.
    }

    @Override
    public void onAlertsUpdated(WpPatient updatedAccess, List alerts) {
        int totalTasks = 0;
        int changedTasks = 0;
        // The raw list is cast per element, so it must hold only AbstractAlert items.
        for (AbstractAlert alert : (List<AbstractAlert>) alerts) {
            if (alert.getAlertType().equals(AlertType.TODO_TASKS)
                    || alert.getAlertType().equals(AlertType.HEALTH_REMINDERS)) {
                totalTasks += alert.getCount();
            }
            else if (alert.getAlertType().equals(AlertType.TODO_CHANGE_TASKS)) {
                changedTasks += alert.getCount();
            }
        }
        // Badges are updated even when the bar was hidden because changes are disabled.
        toDoNavBar.updateBadge(ToDoTab.TODO_ACTIVITY.getTabId(), totalTasks);
        toDoNavBar.updateBadge(ToDoTab.TODO_CHANGES_ACTIVITY.getTabId(), changedTasks);
    }

    @Override
    public void loadTasks() {
        // Tasks are shown only once the retained fragment has finished loading; while it is
        // loading nothing is pushed here.
        if (retainedFragment != null && !retainedFragment.isLoading()) {
            showTask(retainedFragment.getTasks());
        }
    }
}
