/*
 * Hosts the personalization fragment and reports the patient indexes it changed back to the
 * caller. onPostLoginCreate finds or creates the fragment and onAfterCreate attaches it, so that
 * order matters: onAfterCreate dereferences the field. Each onPatientsChanged callback merges the
 * indexes into a set seeded from ThemeColors and rewrites the RESULT_OK intent. Back navigation
 * and the logout prompt defer to the fragment about unsaved changes.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.tasks.TaskManager;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.ThemeColors;

import java.util.ArrayList;
import java.util.HashSet;

public class PersonalizeActivity extends TitledMyChartActivity implements TaskManager.Listener, PersonalizeFragment.Listener {

    public static final String CHANGED_PT_INDEXES = ".springboard.PersonalizeFragment#changedPtNdxs";
    private static final String PERSONALIZE_FRAG_TAG = ".springboard.WPPersonalizeActivity#_personalizeFragment";
    private PersonalizeFragment personalizeFragment;

    /**
     * Seeded at construction with the indexes ThemeColors already records, so each result written
     * by onPatientsChanged includes them too; the set drops duplicates.
     */
    private HashSet<Integer> changedIndexes = new HashSet<>(ThemeColors.getChangedPatientIndexes());

    public static Intent createIntent(Context context) {
        return new Intent(context, PersonalizeActivity.class);
    }

    @Override
    public void onPostLoginCreate(Bundle savedInstanceState) {
        super.onPostLoginCreate(savedInstanceState);
        // Checks the tag first so a fragment restored by the FragmentManager after recreation is
        // reused instead of a second copy being created.
        if (personalizeFragment == null) {
            personalizeFragment = (PersonalizeFragment) getSupportFragmentManager().findFragmentByTag(PERSONALIZE_FRAG_TAG);
        }

        if (personalizeFragment == null) {
            // A new fragment gets the context for the current organization and user.
            personalizeFragment = PersonalizeFragment.newInstance(ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser()));
        }
    }

    @Override
    public void onBackPressed() {
        // With no attached fragment there is nothing to ask, so back proceeds normally.
        if (personalizeFragment != null && personalizeFragment.isAdded()) {
            // The fragment decides whether back may leave; returning true (it prompts about unsaved
            // changes) keeps the user on this screen.
            if (!personalizeFragment.handleBackNavigation()) {
                super.onBackPressed();
            }
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        // add our personalize fragment
        if (!personalizeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.wp_personalize_root, personalizeFragment, PERSONALIZE_FRAG_TAG)
                    .commit();
        }
    }

    @Override
    public void initialize() {
        setTitle(getString(R.string.wp_personalize_title));
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_personalize;
    }

    @Override
    public void onPatientsChanged(HashSet<Integer> changedPtNdx) {
        // Every call replaces the result with the whole accumulated set, not just the latest
        // change: seeded with {1}, a call with {1, 3} gives a result list holding 1 and 3.
        changedIndexes.addAll(changedPtNdx);
        Intent result = new Intent();
        result.putIntegerArrayListExtra(CHANGED_PT_INDEXES, new ArrayList<>(changedIndexes)); // when deserialized, the order between elements is not guaranteed.
        setResult(RESULT_OK, result);
    }

    protected boolean hasUnsavedChanges() {
        // Unsaved changes exist only when an attached fragment reports that it cannot discard
        // them; without an attached fragment this returns false.
        if (personalizeFragment != null && personalizeFragment.isAdded()) {
            return !personalizeFragment.canDiscardChanges(); // convert to NOT DiscardChanges
        }
        return false;
    }

    protected void confirmLogout() {
        // Asks before logging out with unsaved changes. Only the positive button calls logout,
        // while go-back and dismiss leave the user on this screen.
        DialogUtil.showConfirmDialog(
                this,
                0,
                R.string.wp_fragment_personalize_alert_unsaved_change_logout,
                R.string.wp_titledmychartactivity_logout,
                R.string.wp_generic_goback,
                new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        logout(); // logout
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                }
        );
    }

    @Override
    public void saveState(Bundle outState) { }

    @Override
    public void loadState(Bundle savedInstanceState) { }

    @Override
    public void onContentUnavailable() { }

    @Override
    public void onContentReady() { }

    @Override
    public boolean isContentLoaded() { return false; }

    @Override
    public boolean isContentAvailable() { return false; }

    @Override
    public Object getRetainedState() { return null; }

    /**
     * Not refreshable; the content-state callbacks around this are empty stubs returning false or
     * null.
     */
    protected boolean isRefreshable() { return false; }

    @Override
    public boolean handleRetainedObject(Object caller) {
        return false;
    }
}
