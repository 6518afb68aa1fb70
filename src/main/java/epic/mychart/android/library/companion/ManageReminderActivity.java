package epic.mychart.android.library.companion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.companion.model.NotificationGroup;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Activity to show the manage reminders activity
 *
 */

public class ManageReminderActivity extends TitledMyChartActivity
{
    private ReminderFragment reminderFragment;

    /**
     * Set the layout id for this activity.
     *
     * @return Layout id.
     */
    @Override
    public int getLayoutResource()
    {
        return R.layout.wp_cpn_manage_reminders_activity;
    }

    /**
     * Sets the title for the Manage Reminders activity
     */
    @Override
    protected void initViews()
    {
        setTitle(R.string.wp_personalize_reminder_act_title);
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        showReminderFragment();
    }

    /**
     * Shows the container fragment
     */
    private void showReminderFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Reuses a fragment already restored under this tag, for example after a configuration
        // change, so that no second copy is added.
        reminderFragment = (ReminderFragment) fragmentManager.findFragmentByTag(".companion.reminder");

        if (reminderFragment == null)
        {
            reminderFragment = ReminderFragment.newInstance();
        }

        if (!reminderFragment.isAdded())
        {
            transaction.add(R.id.wp_cpn_manage_reminders_fragment, reminderFragment, ".companion.reminder");
        }
        // Commits only if a fragment was actually added. executePendingTransactions runs the add
        // at once, so the fragment is attached before the method returns.
        if (!transaction.isEmpty())
        {
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * When the result is obtained from activity result.
     *
     * @param requestCode Code of the request.
     * @param resultCode  Code of the result.
     * @param data        The intent with the edited group.
     */
    @Override
    protected void onActivityResultReceived(int requestCode, int resultCode, Intent data)
    {
        // 1001: request code of the reminder edit screen
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK)
        {
            // The edited group comes back under the same "group" key the edit screen uses.
            NotificationGroup group = data.getParcelableExtra("group");
            reminderFragment.updateGroup(group);
            // Passes a successful result back to this activity's own caller, so that caller also
            // sees that a reminder changed.
            setResult(Activity.RESULT_OK, null);
        }
    }


    /**
     * Returns intent to show this activity
     */
    public static Intent createIntent(Context context)
    {
        return new Intent(context, ManageReminderActivity.class);
    }

    /**
     * NOT IMPLEMENTED.
     *
     * @return Always false.
     */
    protected boolean handleLoadedObject(Object retObjs)
    {
        return false;
    }

    /**
     * NOT IMPLEMENTED.
     */
    @Override
    protected void saveState(Bundle state)
    {

    }

    /**
     * NOT IMPLEMENTED.
     */
    @Override
    protected void restoreState(Bundle state)
    {

    }

    /**
     * NOT IMPLEMENTED.
     */
    @Override
    public void initialize()
    {

    }

    /**
     * NOT IMPLEMENTED.
     *
     * @return Always null.
     */
    protected Object loadData()
    {
        return null;
    }


    /**
     * NOT IMPLEMENTED.
     */
    protected void refreshViews()
    {

    }

    /**
     * NOT IMPLEMENTED
     */
    protected boolean shouldRefresh()
    {
        return false;
    }

    /**
     * NOT IMPLEMENTED.
     */
    @Override
    public boolean isContentAvailable()
    {
        return false;
    }

    /**
     * NOT IMPLEMENTED.
     *
     * @return Always false.
     */
    @Override
    public boolean handleRetainedObject(Object state)
    {
        return false;
    }

    /**
     * NOT IMPLEMENTED.
     */
    @Override
    public void loadState(Bundle state)
    {

    }

    /**
     * NOT IMPLEMENTED.
     */
    @Override
    public void onContentReady()
    {

    }

    /**
     * NOT IMPLEMENTED.
     */
    @Override
    public void onContentUnavailable()
    {

    }

    /**
     * NOT IMPLEMENTED.
     */
    @Override
    public boolean isContentLoaded()
    {
        return false;
    }

    /**
     * NOT IMPLEMENTED.
     *
     * @return Always null.
     */
    @Override
    public Object getRetainedState()
    {
        return null;
    }
}
