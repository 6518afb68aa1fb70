/*
 * Hosts one AddFlowsheetReadingsFragment for adding, editing or viewing flowsheet readings.
 * onCreate reads the launch intent: a flowsheet, an optional date and readings map, a read-only
 * flag, and optional "queryparameters" whose "id" entry takes priority. initialize then picks the
 * title, reuses or creates the fragment, and adds it. Picker results, back presses and locale
 * restores are forwarded to the fragment only while it is added. Save and delete completion reload
 * web views and return RESULT_OK.
 */
package epic.mychart.android.library.trackmyhealth.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.TimePickerFragment;
import epic.mychart.android.library.trackmyhealth.fragments.AddFlowsheetReadingsFragment;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Class that contains the Flowsheet readings fragment for adding and editing flowsheet readings.
 */
public class AddFlowsheetReadingsActivity extends TitledMyChartActivity implements DatePickerFragment.DatePickerListener,
        TimePickerFragment.TimePickerListener,
        AddFlowsheetReadingsFragment.ReadingsListener {

    private AddFlowsheetReadingsFragment readingsFragment;
    private Flowsheet flowsheet;
    /**
     * This is -1 when the intent carries no date, and createFragment only uses it when it is
     * greater than zero.
     */
    private long dateMillis;
    /**
     * This is null when no map was passed, and also when an empty map was passed, because
     * createIntent skips empty maps; null gives the "add" title.
     */
    private HashMap readingMap;
    private String flowsheetId;
    /**
     * Set only when a non-empty "id" query parameter was found. In createFragment it outranks both
     * the flowsheet and the date.
     */
    private boolean hasFlowsheetId = false;
    private boolean readOnly;


    /**
     * The extra keys are prefixed with this class's full name so they cannot collide with other
     * extras on the same intent.
     */
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity#EXTRA_FLOWSHEET";
    private static final String EXTRA_DATE = "epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity#EXTRA_DATE";
    private static final String EXTRA_ROW_ID_READING_MAP = "epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity#EXTRA_ROW_ID_READING_MAP";
    private static final String EXTRA_ROW_READONLY = "epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity#EXTRA_ROW_READONLY";

    /**
     * date must be non-null because its time is read at once. readingsMap is stored only if
     * non-empty, so an empty map arrives as null.
     */
    public static Intent createIntent(Context context, Flowsheet flowsheet, Date date, HashMap readingsMap, boolean isReadOnly) {
        Intent intent = new Intent(context, AddFlowsheetReadingsActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);
        intent.putExtra(EXTRA_DATE, date.getTime());

        if (readingsMap != null && !readingsMap.isEmpty()) {
            intent.putExtra(EXTRA_ROW_ID_READING_MAP, readingsMap);
        }

        intent.putExtra(EXTRA_ROW_READONLY, isReadOnly);

        return intent;
    }

    /**
     * Get an intent that can be used to start this activity.
     *
     * @return An intent for this activity.
     */
    public static Intent createIntent(Context context, Flowsheet flowsheet) {
        // This intent has no date extra, so dateMillis reads back as -1 and createFragment uses
        // the plain newInstance(flowsheet).
        Intent intent = new Intent(context, AddFlowsheetReadingsActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);
        return intent;
    }

    @Override
    public boolean onDateSelected(DatePickerFragment fragment, int year, int month, int day) {
        // Calendar months are zero-based, so month may be 0 while year and day must be positive.
        // Calendar.set(year, month, day) keeps the current time of day from getInstance. The
        // method returns true even when nothing is forwarded.
        if (year > 0 && month >= 0 && day > 0 && readingsFragment != null && readingsFragment.isAdded()) {
            Calendar date = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            date.set(year, month, day);
            readingsFragment.onDateSelected(date.getTime());
        }
        return true;
    }

    @Override
    public void onDatePickerCancelled() {
        if (readingsFragment != null && readingsFragment.isAdded()) {
            // A cancelled date picker is reported to the fragment as a close that was not
            // accepted.
            readingsFragment.onPickerClosed(false);
        }
    }

    @Override
    public boolean onTimeSelected(TimePickerFragment fragment, int hour, int minute) {
        if (hour >= 0 && minute >= 0 && readingsFragment != null && readingsFragment.isAdded()) {
            readingsFragment.onTimeSet(hour, minute);
        }
        return true;
    }

    @Override
    public void onTimePickerDismissed(boolean wasAccepted) {
        if (readingsFragment != null && readingsFragment.isAdded()) {
            readingsFragment.onPickerClosed(wasAccepted);
        }
    }

    /**
     * A static accessor, used by the anonymous dialog callback in shouldInterceptBackPress to
     * reach the fragment field.
     */
    public static AddFlowsheetReadingsFragment getReadingsFragment(AddFlowsheetReadingsActivity mActivity) {
        return mActivity.readingsFragment;
    }

    /**
     * Order of precedence: a flowsheet id gives the episode form, then a positive date gives the
     * form with readings. For example, createIntent(context, flowsheet) leaves dateMillis at -1
     * and falls through to newInstance(flowsheet).
     */
    private AddFlowsheetReadingsFragment createFragment() {
        AddFlowsheetReadingsFragment newFragment;
        if (hasFlowsheetId) {
            newFragment = AddFlowsheetReadingsFragment.newInstanceForEpisode(flowsheetId);
        } else {
            if (dateMillis > 0) {
                // Use given date when provided
                newFragment = AddFlowsheetReadingsFragment.newInstanceWithReadings(flowsheet, new Date(dateMillis),
                        readingMap, readOnly);
            } else {
                newFragment = AddFlowsheetReadingsFragment.newInstance(flowsheet);
            }
        }
        return newFragment;
    }

    @Override
    public void initialize() {

        // A non-empty readings map means existing readings, so the title says edit, or read-only
        // edit when readOnly is set. Otherwise it says add.
        if (readingMap != null && !readingMap.isEmpty()) {
            if (readOnly) {
                setTitle(R.string.wp_flowsheet_edit_readings_title_readonly);
            } else {
                setTitle(R.string.wp_flowsheet_edit_readings_title);
            }
        } else {
            setTitle(R.string.wp_flowsheet_add_readings_title);
        }

        FragmentManager manager = getSupportFragmentManager();
        int resourceId = R.id.wp_general_fragment_container;

        // Get fragment if we're rotating
        readingsFragment = (AddFlowsheetReadingsFragment) manager.findFragmentById(resourceId);
        // A fragment is only built when the container holds none, so a recreated activity keeps
        // the fragment and its state.
        if (readingsFragment == null) {
            readingsFragment = createFragment();
        }

        // Add the fragment
        if (!readingsFragment.isAdded()) {
            // Skipping the add for an already-added fragment avoids committing it into the
            // container twice.
            manager.beginTransaction().add(resourceId, readingsFragment).commit();
        }
    }

    @Override
    public boolean shouldInterceptBackPress() {
        // With unsaved edits, back is consumed and a dialog is shown. The negative choice discards
        // the edits by finishing, and the positive choice runs validateAndSave on the fragment.
        // The dismiss handler does nothing, so the activity stays open.
        if (readingsFragment != null && readingsFragment.isAdded() && readingsFragment.hasEdits()) {
            // Discard edits check
            DialogUtil.showConfirmDialog(this, 0, R.string.wp_flowsheet_unsaved_changes,
                    R.string.wp_flowsheet_unsaved_changes_save, R.string.wp_flowsheet_unsaved_changes_discard, new DialogUtil.ConfirmDialogCallback() {
                        @Override
                        public void onNegativeClick(DialogInterface dialog, int which) {
                            finish();
                        }

                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which) {
                            getReadingsFragment(AddFlowsheetReadingsActivity.this).validateAndSave();
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Nothing to do
                        }
                    });
            return true;
        }
        // With no edits, or no added fragment, the base class decides about the back press.
        return super.shouldInterceptBackPress();
    }

    @Override
    public boolean handleRetainedObject(Object obj) {
        return false;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public void loadState(Bundle savedInstanceState) {

    }

    @Override
    public void saveState(Bundle outState) {

    }

    public void restoreLocale() {
        if (readingsFragment != null && readingsFragment.isAdded()) {
            readingsFragment.restoreLocale();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public void handleBackPressed(boolean hardwarePressed) {
        // If the fragment is not added there is nothing to delegate to, so the activity simply
        // closes.
        if (readingsFragment != null && readingsFragment.isAdded()) {
            readingsFragment.handleBackPressed(hardwarePressed);
        } else {
            finish();
        }
    }

    @Override
    public void onSaveFailed() {

    }

    @Override
    public void onSaveFinished() {
        // Web views are reloaded before RESULT_OK is set and the activity closes. onDeleteFinished
        // follows the same sequence.
        WebViewUtil.reloadWebViews(this);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDeleteFinished() {
        WebViewUtil.reloadWebViews(this);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a phone the orientation is locked to portrait; tablets keep the default.
        if (DeviceUtil.isNotTablet(this)) {
            // Phone only supports portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent navIntent = getIntent();
        this.flowsheet = navIntent.getParcelableExtra(EXTRA_FLOWSHEET);
        // -1 is the sentinel for "no date" that createFragment tests with dateMillis > 0.
        this.dateMillis = navIntent.getLongExtra(EXTRA_DATE, -1);
        this.readingMap = (HashMap) navIntent.getSerializableExtra(EXTRA_ROW_ID_READING_MAP);
        this.readOnly = navIntent.getBooleanExtra(EXTRA_ROW_READONLY, false);
        ArrayList<Parameter> parameters = navIntent.getParcelableArrayListExtra("queryparameters");
        if (parameters != null && !parameters.isEmpty()) {
            // Look for the "id" flowsheet query parameter.
            for (Parameter parameter : parameters) {
                // The match ignores case, and the loop does not break, so with duplicate "id"
                // entries the last one wins.
                if ("id".equalsIgnoreCase(parameter.getName())) {
                    this.flowsheetId = parameter.getValue();
                }
            }

            // An empty id does not count. The activity then needs the flowsheet extra and finishes
            // when neither source exists.
            if (flowsheetId != null && !flowsheetId.isEmpty()) {
                hasFlowsheetId = true;
            } else if (flowsheet == null) {
                // We need *some* way to load the flowsheet
                finish();
            }
        } else {
            if(flowsheet == null) {
                // We need *some* way to load the flowsheet
                finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the activity is finishing, not on an ordinary pause, is the fragment removed
        // from the manager.
        if (isFinishing() && readingsFragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction().remove(readingsFragment).commit();
        }
    }

    @Override
    public void onContentReady() {

    }

    @Override
    public void onContentUnavailable() {

    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }
}
