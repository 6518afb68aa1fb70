package epic.mychart.android.library.todo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.todo.model.ToDoChange;
import epic.mychart.android.library.todo.utilities.ToDoFeature;
import epic.mychart.android.library.utilities.ThemeColors;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Activity containing the details of a todo change.
 */

public class ToDoChangeDetailsActivity extends TitledMyChartActivity {

    private ToDoChangeDetailFragment detailFragment;
    private ToDoChange change;

    public ToDoChangeDetailsActivity() {
    }

    /**
     * Creates an intent with the appropriate API contract.
     *
     * @param context The context used to create this activity.
     * @param change  The change to show.
     * @return An intent for this activity, or null if the to-do feature is unavailable or no change is given.
     */
    public static Intent createIntent(Context context, ToDoChange change) {

        // Nothing to show without the to-do feature or a change.
        if (!ToDoFeature.isFeatureAvailable() || change == null) {
            return null;
        }

        Intent intent = new Intent(context, ToDoChangeDetailsActivity.class);
        intent.putExtra("ToDoChangeDetailsActivity$ToDoChange", change);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_2do_change_details_activity;
    }

    @Override
    public void initialize() {
    }

    @Override
    public boolean handleRetainedObject(Object o) {
        return false;
    }

    @Override
    public void onContentReady() {

    }

    @Override
    public void onContentUnavailable() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void saveState(Bundle saveState) {
        // The change is saved so it survives recreation without rereading the intent.
        saveState.putParcelable("ToDoChangeDetailsActivity$ToDoChange", change);
    }

    @Override
    public void loadState(Bundle savedState) {
        change = savedState.getParcelable("ToDoChangeDetailsActivity$ToDoChange");
    }

    @Override
    protected void initViews() {
        // Set the title.
        setTitle(getResources().getString(R.string.wp_todo_changes_activity));

        // Set the theme color.
        findViewById(R.id.wp_root).setBackgroundColor(ThemeColors.getBackgroundColor());
    }

    @Override
    public void onPostLoginCreate(Bundle savedInstanceState) {
        super.onPostLoginCreate(savedInstanceState);

        // Fall back to the change passed in the intent.
        if (change == null) {
            Intent intent = getIntent();
            if (intent != null) {
                change = intent.getParcelableExtra("ToDoChangeDetailsActivity$ToDoChange");
            }
        }

        setUpFragment();
    }

    private void setUpFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        // Find the fragment.
        detailFragment = (ToDoChangeDetailFragment) supportFragmentManager.findFragmentByTag("ToDoChangeDetailsActivity$ToDoChangeDetailFragment");
        // An existing fragment is reused by tag, keeping the arguments it was first created with.
        if (detailFragment == null) {
            detailFragment = ToDoChangeDetailFragment.newInstance(change);
        }
        if (!detailFragment.isAdded()) {
            transaction.add(
                    R.id.wp_todo_change_details_fragment,
                    detailFragment, "ToDoChangeDetailsActivity$ToDoChangeDetailFragment");
        }

        // The transaction is only run when the fragment was actually added.
        if (!transaction.isEmpty()) {
            transaction.commit();
            supportFragmentManager.executePendingTransactions();
        }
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
}
