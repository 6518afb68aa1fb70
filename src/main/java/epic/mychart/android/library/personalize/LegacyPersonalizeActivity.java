package epic.mychart.android.library.personalize;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.WpPatient;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Hosts the legacy personalize fragment.
 */
public class LegacyPersonalizeActivity extends TitledMyChartActivity
        implements LegacyPersonalizeFragment.SaveCallback {
    private LegacyPersonalizeFragment personalizeFragment;
    /**
     * Sized from the patient list so it can hold one index per patient; it keeps every index
     * reported across saves, not just the latest.
     */
    private HashSet changedIndexes = new HashSet(WpPatient.getPatientList().size());

    @Override
    public boolean handleRetainedObject(Object retainedObject) {
        return false;
    }

    public boolean shouldShowRefusalTitle() {
        return false;
    }

    @Override
    public boolean isPatientHeaderMode()
    {
        return true;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    /**
     * Creates an intent to be launched to this activity.
     *
     * @param context The context.
     * @return The intent.
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, LegacyPersonalizeActivity.class);
    }

    /**
     * Implements the {@link LegacyPersonalizeFragment.SaveCallback} interface, merging the set of changes into the
     * array of changes, and setting this activity's result, so that the previous one can do the same.
     */
    @Override
    public void onChangesSaved(HashSet changedPatientIndexes) {
        // Changes are merged rather than replaced, so several saves in one visit all reach the
        // caller in the result.
        changedIndexes.addAll(changedPatientIndexes);

        Intent intent = new Intent();
        // The extra needs an ArrayList of Integer, so the set is copied into one.
        ArrayList<Integer> changedIndexList = new ArrayList<>(changedIndexes);
        intent.putIntegerArrayListExtra(".springboard.LegacyPersonalizeFragment#changedPtNdxs", changedIndexList);
        // The result is reset after every save, so the caller sees the union of all saves even if
        // this activity closes without another call.
        setResult(RESULT_OK, intent);
    }

    @Override
    public void saveState(Bundle bundle) { }
    @Override
    public void loadState(Bundle bundle) { }
    @Override
    public void onContentReady() { }
    @Override
    public boolean isContentAvailable() { return false; }
    @Override
    public boolean isContentLoaded() { return false; }
    @Override
    public void onContentUnavailable() { }

    /**
     * Handles other action bar menu items by asking the user to confirm logging out with unsaved updates.
     */
    @Override
    public void onOtherMenuItemSelected(MenuItem item) {
        // A positive answer logs out at once and the unsaved updates are lost; the negative and
        // dismiss paths do nothing.
        DialogUtil.showConfirmDialog(this,
                0,
                R.string.wp_personalize_unsaved_updates_message,
                R.string.wp_core_generic_log_out,
                R.string.wp_generic_goback,
                new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onNegativeClick(final DialogInterface dialog, final int id) {
                    }

                    @Override
                    public void onPositiveClick(final DialogInterface dialog, final int id) {
                        logout();
                    }

                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                    }
                });
    }

    /**
     * Sets the title of this activity.
     */
    @Override
    public void initialize() {
        setTitle(getString(R.string.wp_personalize_title));
    }

    /**
     * Tells if the behavior of the back button should be intercepted and confirm discarding changes.
     *
     * @return True if the back button should be intercepted.
     */
    @Override
    public boolean shouldInterceptBackPress() {
        // The fragment is checked for being added because before onAfterCreate it may exist but
        // not be attached.
        if (personalizeFragment != null && personalizeFragment.isAdded()) {
            // Intercept the back press unless the fragment confirms discarding its changes.
            return !personalizeFragment.confirmDiscardChanges() || super.shouldInterceptBackPress();
        } else {
            // If there's no fragment in place, then just defer to the parent.
            return super.shouldInterceptBackPress();
        }
    }

    /**
     * Tells if the activity should confirm the logout.
     */
    public boolean shouldConfirmLogout() {
        if (personalizeFragment != null && personalizeFragment.isAdded()) {
            // Confirmation is asked only when the fragment reports unsaved changes.
            return personalizeFragment.hasUnsavedChanges();
        } else {
            return false;
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_legacy_personalize_activity;
    }

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        // This relies on onPostLoginCreate having set personalizeFragment first; if it is still
        // null this line throws.
        if (!personalizeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.wp_personalize_root, personalizeFragment, ".springboard.WPPersonalizeActivity#_personalizeFragment")
                    .commit();
        }
    }

    @Override
    public void onPostLoginCreate(Bundle savedInstanceState) {
        super.onPostLoginCreate(savedInstanceState);

        // The fragment restored by the fragment manager after recreation is reused before a new
        // one is made, so no duplicate is created.
        if (personalizeFragment == null) {
            personalizeFragment = (LegacyPersonalizeFragment) getSupportFragmentManager().findFragmentByTag(".springboard.WPPersonalizeActivity#_personalizeFragment");
        }
        if (personalizeFragment == null) {
            personalizeFragment = LegacyPersonalizeFragment.newInstance();
        }
    }

}
