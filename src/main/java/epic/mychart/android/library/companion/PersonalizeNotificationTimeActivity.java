package epic.mychart.android.library.companion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.companion.model.NotificationGroup;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.fragments.TimePickerFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Activity to personalize notification time.
 *
 */

public class PersonalizeNotificationTimeActivity extends TitledMyChartActivity implements TimePickerFragment.TimePickerListener
{
    private PersonalizeNotificationFragment personalizeFragment;

    /**
     * Personalize Notification Activity.
     *
     * @param state State bundle to recover.
     */
    @Override
    public void onPostLoginCreate(Bundle state)
    {
        super.onPostLoginCreate(state);
        Intent intent = getIntent();
        // The group comes from the "group" extra set by createIntent and is used only when no
        // fragment is found under the tag.
        NotificationGroup group = intent.getParcelableExtra("group");
        showFragment(group);
    }

    /**
     * Set the layout id for this activity.
     *
     * @return Layout id.
     */
    @Override
    public int getLayoutResource()
    {
        return R.layout.wp_cpn_reminders_personalize_activity;
    }

    /**
     * Setting the title of the activity.
     */
    @Override
    protected void initViews()
    {
        Context context = this;
        // Depends on personalizeFragment being set by showFragment, so onPostLoginCreate must run
        // before initViews.
        setTitle(TitleResolver.getTitle(personalizeFragment.getGroup(), context));
    }

    /**
     * When the activity used whenever back is pressed on the device.
     * Use the instance of back pressed and check if unsaved value exists so that confirm dialog is shown.
     */
    @Override
    public void onBackPressed()
    {
        // While the fragment is attached it decides whether back may leave, for example after an
        // unsaved-changes prompt. Without the fragment, back behaves normally.
        if (personalizeFragment != null && personalizeFragment.isAdded())
        {
            if (personalizeFragment.handleBackPressed())
            {
                super.onBackPressed();
            }
        } else
        {
            super.onBackPressed();
        }
    }

    /**
     * Check if user has unsaved changes.
     *
     * @return Boolean of whether changes exist or not.
     */
    protected boolean hasUnsavedChanges()
    {
        // Counts as unsaved only while the fragment is attached and reports that it has not saved.
        return personalizeFragment != null && personalizeFragment.isAdded() && !personalizeFragment.isSaved();
    }

    /**
     * Performs logout when person wants to logout without saving.
     */
    protected void confirmLogoutWithUnsavedChanges()
    {
        // Logs out only on the positive button. Cancel and the negative button leave the user on
        // this screen with the edits kept.
        DialogUtil.showConfirmDialog(this, 0, R.string.wp_fragment_personalize_alert_unsaved_change_logout, R.string.wp_titledmychartactivity_logout, R.string.wp_generic_goback,
                new DialogUtil.ConfirmDialogCallback()
                {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which)
                    {
                        PersonalizeNotificationTimeActivity.this.logout();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {

                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which)
                    {

                    }
                });
    }

    /**
     * Shows the container fragment
     *
     * @param group Group to personalize.
     */
    private void showFragment(NotificationGroup group)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Reuses a fragment already present under the tag, so a recreated activity keeps the
        // existing fragment and its state instead of building a new one from the intent.
        personalizeFragment = (PersonalizeNotificationFragment) fragmentManager.findFragmentByTag("companion.personalizeNotification");

        if (personalizeFragment == null)
        {
            personalizeFragment = PersonalizeNotificationFragment.newInstance(group);
        }

        if (!personalizeFragment.isAdded())
        {
            transaction.add(R.id.wp_reminders_personalize_notification_fragment, personalizeFragment, "companion.personalizeNotification");
        }
        // Commits only when an add was queued, then executes it at once so later calls find the
        // fragment attached.
        if (!transaction.isEmpty())
        {
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Returns intent to show this activity
     */
    public static Intent createIntent(Context context, NotificationGroup group)
    {
        Intent intent = new Intent(context, PersonalizeNotificationTimeActivity.class);
        intent.putExtra("group", group);
        return intent;
    }

    /**
     * Invoked when a new time is selected by the picker.
     *
     * @param picker    The time picker.
     * @param hourOfDay Hour of day selected.
     * @param minute    Minute selected.
     * @return Always true.
     */
    @Override
    public boolean onTimeSelected(TimePickerFragment picker, int hourOfDay, int minute)
    {
        // Negative hour or minute values are ignored; the return value is true either way.
        if (hourOfDay >= 0 && minute >= 0)
        {
            personalizeFragment.setTime(hourOfDay, minute);
        }
        return true;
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
    @Override
    protected void restoreState(Bundle state)
    {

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
     */
    @Override
    public void onTimePickerDismissed(boolean wasAccepted)
    {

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
