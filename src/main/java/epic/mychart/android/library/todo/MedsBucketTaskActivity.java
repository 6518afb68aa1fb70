/*
 * Hosts a medication task screen built from two fragments: a details fragment that shows the task,
 * and a fragment added without a container under a fixed tag that holds the task. setupFragments
 * runs after login. It finds or creates both fragments, loads the intent's task only into a
 * holding fragment that has none, and adds whichever fragment is not yet attached. Through the
 * Listener methods the details fragment reads the task, and through onTaskChanged it reports
 * edits, which become the activity result. The holding fragment is removed only when the activity
 * is finishing.
 */
package epic.mychart.android.library.todo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.todo.model.MedsBucketRetainedFragment;
import epic.mychart.android.library.todo.model.MedsBucketTask;
import epic.mychart.android.library.todo.model.ToDoTask;
import epic.mychart.android.library.utilities.ThemeColors;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class MedsBucketTaskActivity extends TitledMyChartActivity implements MedsBucketDetailsFragment.Listener {

    /**
     * Set in setupFragments, or found by tag in ensureRetainedFragment when still null.
     */
    private MedsBucketRetainedFragment retainedFragment;

    /**
     * Creates an intent for an activity to handle the medication task.
     *
     * @param context the context for this activity
     * @param task    the medication task
     *
     * @return an intent
     */
    public static Intent createIntent(Context context, MedsBucketTask task) {
        Intent intent = new Intent(context, MedsBucketTaskActivity.class);

        // The task is stored as a parcelable under the same key that getTaskFromIntent,
        // setupFragments and onTaskChanged use.
        intent.putExtra("MedsBucketTaskActivity#MedsBucketTask", task);

        return intent;
    }

    /**
     * Gets the Meds Bucket task found in an activity's intent extras.
     *
     * @param activityIntent the intent
     *
     * @return the medication task
     */
    public static MedsBucketTask getTaskFromIntent(Intent activityIntent) {
        // Returns null when the extra is absent, for example on a result intent that carries no
        // task.
        if (activityIntent.hasExtra("MedsBucketTaskActivity#MedsBucketTask")) {
            return activityIntent.getParcelableExtra("MedsBucketTaskActivity#MedsBucketTask");
        } else {
            return null;
        }
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
    }

    @Override
    public void onPostLoginCreate(Bundle savedInstanceState) {
        super.onPostLoginCreate(savedInstanceState);
        setupFragments();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_2do_medsbuckettask_activity;
    }

    @Override
    public void onContentReady() {
    }

    @Override
    public void onContentUnavailable() {
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return true;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public boolean handleRetainedObject(Object savedInstanceState) {
        return false;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.wp_medscoach_title);
        findViewById(R.id.wp_root).setBackgroundColor(ThemeColors.getBackgroundColor());
        // Loads nothing here: the task is already in the holding fragment.
        onContentReady();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removal happens only when finishing, so recreation keeps the fragment and its task.
        if (isFinishing() && retainedFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(retainedFragment).commit();
        }
    }

    @Override
    public MedsBucketTask getMedsBucketTask() {
        // If the field is still null the fragment is looked up by tag; null is returned when none
        // is attached.
        ensureRetainedFragment();
        if (retainedFragment == null) {
            return null;
        }
        return retainedFragment.getMedsBucketTask();
    }

    @Override
    public ToDoTask getToDoTask() {
        ensureRetainedFragment();
        if (retainedFragment == null) {
            return null;
        }
        return retainedFragment.getToDoTask();
    }

    @Override
    public void onTaskChanged() {
        // Each change puts the current task into the result with RESULT_OK, so the caller receives
        // the latest version.
        Intent data = new Intent();
        data.putExtra("MedsBucketTaskActivity#MedsBucketTask", getMedsBucketTask());
        setResult(RESULT_OK, data);
    }

    private void setupFragments() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        retainedFragment = (MedsBucketRetainedFragment) manager.findFragmentByTag(".todo.MedsBucketRetainedFragment");
        if (retainedFragment == null) {
            retainedFragment = MedsBucketRetainedFragment.newInstance();
        }
        if (getIntent() != null && retainedFragment.getMedsBucketTask() == null) {
            MedsBucketTask task = getIntent().getParcelableExtra("MedsBucketTaskActivity#MedsBucketTask");
            // The task from the intent is loaded only into a fragment that holds none (a new one,
            // or one restored after the process was killed), so a reused fragment keeps its state.
            retainedFragment.loadTask(task, this);
        }
        // When neither the existing fragment nor the intent supplied a task, the error is reported
        // through handleError.
        if (retainedFragment.getMedsBucketTask() == null) {
            handleError(null, true);
        }

        MedsBucketDetailsFragment detailsFragment = (MedsBucketDetailsFragment) manager.findFragmentByTag(MedsBucketDetailsFragment.tag());
        if (detailsFragment == null) {
            detailsFragment = MedsBucketDetailsFragment.newInstance();
        }

        if (!detailsFragment.isAdded()) {
            transaction.add(R.id.wp_todo_medbucket_details_fragment, detailsFragment, MedsBucketDetailsFragment.tag());
        }
        if (!retainedFragment.isAdded()) {
            transaction.add(retainedFragment, ".todo.MedsBucketRetainedFragment");
        }
        // Committing and executing at once makes the added fragments visible right away to later
        // tag lookups and isAdded checks.
        if (!transaction.isEmpty()) {
            transaction.commit();
            manager.executePendingTransactions();
        }
    }

    private void ensureRetainedFragment() {
        if (retainedFragment == null) {
            retainedFragment = (MedsBucketRetainedFragment) getSupportFragmentManager().findFragmentByTag(".todo.MedsBucketRetainedFragment");
        }
    }
}
