package epic.mychart.android.library.trackmyhealth;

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
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Hosts one AddFlowsheetReadingsFragment in the general container. The fragment starts in one of
 * three modes: from a query ID, from existing readings on a given date, or as a blank entry for a
 * flowsheet.
 */
public class AddFlowsheetReadingsActivity extends TitledMyChartActivity implements DatePickerFragment.DateSetListener, TimePickerFragment.OnTimeSetListener, AddFlowsheetReadingsFragment.AddFlowsheetReadingsCallbacks {

    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_FLOWSHEET";
    private static final String EXTRA_DATE = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_DATE";
    private static final String EXTRA_ROW_ID_READING_MAP = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_ROW_ID_READING_MAP";
    private static final String EXTRA_ROW_READONLY = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_ROW_READONLY";

    private Flowsheet flowsheet;
    private long date;
    private HashMap rowIdReadingMap;
    private AddFlowsheetReadingsFragment readingsFragment;

    private boolean hasQueryId = false;
    private String queryId;

    private boolean readOnly;

    /**
     * Not supported in this Activity.
     *
     * @return This method is not supported in this Activity, so false is returned.
     */
    @Override
    public boolean isLoading() {
        return false;
    }

    /**
     * Not supported in this Activity.
     *
     * @return This method is not supported in this Activity, so false is returned.
     */
    @Override
    public boolean hasChanges() {
        return false;
    }

    /**
     * Not supported in this Activity.
     *
     * @return This method is not supported in this Activity, so false is returned.
     */
    @Override
    public boolean canExit(Object data) {
        return false;
    }

    /**
     * Passes the loading state on to the readings fragment if it is still in effect.
     *
     * @param loading The new loading state.
     */
    @Override
    public void onLoadingChanged(boolean loading) {
        // The fragment may already be detached, for example after onPause removed it while
        // finishing. Forwarding state to it then is skipped.
        if ((readingsFragment != null) && (readingsFragment.isAdded())) {
            readingsFragment.setLoading(loading);
        }
    }

    /**
     * Not supported in this Activity.
     *
     * @param savedInstanceState Arbitrary Bundle of data needed to restore the Activity.
     */
    @Override
    public void loadState(Bundle savedInstanceState) {

    }

    /**
     * Not supported in this Activity.
     *
     * @param outState The Bundle of data needed to restore the Activity from a sleep state.
     */
    @Override
    public void saveState(Bundle outState) {

    }

    /**
     * Not supported in this Activity.
     *
     * @return This method is not supported in this Activity, so null is returned.
     */
    @Override
    public Object getExtraData() {
        return null;
    }

    /**
     * Sets the title and adds the readings fragment.
     */
    @Override
    public void setUpContent() {
        //In case of editing existing readings or only viewing them if readOnly flag set to true,
        //use edit title. In the other case use add title.

        setTitle(rowIdReadingMap == null || rowIdReadingMap.isEmpty() ?
                R.string.wp_flowsheet_add_readings_title :
                (readOnly ? R.string.wp_flowsheet_edit_readings_title_readonly :
                        R.string.wp_flowsheet_edit_readings_title));
        setUpReadingsFragment();
    }

    /**
     * Set up add/edit readings fragment
     */
    private void setUpReadingsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated, the FragmentManager restores the earlier fragment.
        // Reusing it avoids adding a second copy to the same container.
        readingsFragment = (AddFlowsheetReadingsFragment)fm.findFragmentById(R.id.wp_general_fragment_container);

        if (readingsFragment == null) {
            readingsFragment = createReadingsFragment();
        }
        // A fragment that is already attached must not be added again, or the transaction would
        // fail.
        if (!readingsFragment.isAdded()) {
            fm.beginTransaction().add(R.id.wp_general_fragment_container, readingsFragment).commit();
        }
    }

    private AddFlowsheetReadingsFragment createReadingsFragment() {
        AddFlowsheetReadingsFragment readingsFragment;
        // The query ID takes precedence over a date. The date is -1 when EXTRA_DATE is absent, as
        // with createIntentForFlowsheet, so only a positive epoch time selects the
        // existing-readings mode.
        if (hasQueryId) {
            // Create a instance of readingsFragment based on query ID.
            readingsFragment = AddFlowsheetReadingsFragment.newInstanceForQueryId(queryId);

        } else if (date > 0) {
            // Create a instance of readingsFragment based on the existing readings, date, and readOnly flag.
            readingsFragment = AddFlowsheetReadingsFragment.newInstanceForReadings(
                    flowsheet,
                    new Date(date),
                    rowIdReadingMap,
                    readOnly
            );

        } else {
            // Create a instance of readingsFragment based on flowsheet model object.
            readingsFragment = AddFlowsheetReadingsFragment.newInstance(flowsheet);
        }
        return readingsFragment;
    }

    /**
     * Web views left on the back stack are reloaded before finishing so they show the newly saved
     * readings.
     */
    @Override
    public void onReadingsSaved() {
        // Reload webViews that may be left on the stack.
        WebViewUtil.reloadWebViews(this);
        // Set activity result after getting a call back when readings are saved
        setResult(RESULT_OK);
        // Close activity after readings have been saved
        finish();
    }

    /**
     * Returns an intent to start AddFlowsheetReadingsActivity with the given existing data.
     * @param context Context to start the activity with.
     * @param flowsheet Flowsheet object used to render component rows and the recentFlowsheetValues
     * @param day Date of recorded readings
     * @param rowIdReadingMap Map of row IDs to existing readings
     * @param isReadOnly Boolean flag of edit reading mode and read only mode.
     * @return Returns an intent to start AddFlowsheetReadingsActivity with the given existing data.
     */
    public static Intent createIntent(Context context, Flowsheet flowsheet, Date day,
                                      HashMap rowIdReadingMap, boolean isReadOnly) {
        Intent i = new Intent(context, AddFlowsheetReadingsActivity.class);
        i.putExtra(EXTRA_FLOWSHEET, flowsheet);
        // day must be non-null. A day at or before the epoch (getTime() <= 0) makes onCreate fall
        // back to the blank flowsheet mode.
        i.putExtra(EXTRA_DATE, day.getTime());
        // An empty map is left out, so onCreate reads null. setUpContent treats null and empty the
        // same way and shows the add title.
        if ((rowIdReadingMap != null) && !rowIdReadingMap.isEmpty()) {
            i.putExtra(EXTRA_ROW_ID_READING_MAP, rowIdReadingMap);
        }
        i.putExtra(EXTRA_ROW_READONLY, isReadOnly);

        return i;
    }

    /**
     * Returns an intent to start AddFlowsheetReadingsActivity with the given flowsheet.
     * @param context Context to start the activity with.
     * @param flowsheet Flowsheet object used to render component rows and the recentFlowsheetValues
     * @return Returns an intent to start AddFlowsheetReadingsActivity with the given flowsheet.
     */
    public static Intent createIntentForFlowsheet(Context context, Flowsheet flowsheet) {
        Intent i = new Intent(context, AddFlowsheetReadingsActivity.class);
        i.putExtra(EXTRA_FLOWSHEET, flowsheet);
        return i;
    }

    /**
     * Called when the date is set via the DatePickerFragment
     *
     * @param datePickerFragment The fragment that needs to set the date
     * @param year The new year
     * @param month The new month
     * @param day The new day
     * @return Always true
     */
    @Override
    public boolean onDateSet(DatePickerFragment datePickerFragment, int year, int month, int day) {
        // Only update when a valid date is returned.
        if ((year > 0) && (month >= 0) && (day > 0)) {
            // If readingsFragment still in effect.
            if ((readingsFragment != null) && (readingsFragment.isAdded())) {
                // The calendar starts at the current instant, and set(year, month, day) replaces
                // only the date fields. The time of day is therefore kept, and month is 0-based,
                // so January is 0 and passes the check above.
                Calendar calendar = Calendar.getInstance(LocaleUtil.getCurrentLocale());
                calendar.set(year, month, day);
                readingsFragment.setReadingDate(calendar.getTime());
            }
        }
        // The event is reported as handled even when the date was rejected or no fragment was
        // attached.
        return true;
    }

    /**
     * Use latest values in readingsFragment to save its readings.
     */
    @Override
    public void onSave() {
        //Extra protection -- Return if readingsFragment is null.
        if (readingsFragment == null || !readingsFragment.isAdded()) {
            return;
        }

        readingsFragment.saveReadings();
    }

    /**
     * Sets the time for the reading to the selected value
     *
     * @param timePicker The picker that was visible for the user
     * @param hour The selected hour
     * @param minute The selected minute
     * @return Always true
     */
    @Override
    public boolean onTimeSet(TimePickerFragment timePicker, int hour, int minute) {
        // Only update when a valid time is returned.
        if ((hour >= 0) && (minute >= 0)) {
            //If readingsFragment still in effect.
            if ((readingsFragment != null) && (readingsFragment.isAdded())) {
                // Hour and minute are passed through unchanged. Only negative values are filtered
                // above.
                readingsFragment.setReadingTime(hour, minute);
            }
        }
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.wp_general_fragment_container;
    }

    /**
     * Extract flowsheet from intent so that it can be set on fragment later
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On devices where portrait is required, orientation is locked before the content is
        // built.
        if (DeviceUtil.shouldLockPortrait(this)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set flowsheet, date, existing readings and readOnly flag from intent
        Intent intent = getIntent();
        flowsheet = (Flowsheet)intent.getParcelableExtra(EXTRA_FLOWSHEET);
        // -1 marks "no date", which createReadingsFragment reads as the non-edit mode.
        date = intent.getLongExtra(EXTRA_DATE, -1);
        rowIdReadingMap = (HashMap)intent.getSerializableExtra(EXTRA_ROW_ID_READING_MAP);
        readOnly = intent.getBooleanExtra(EXTRA_ROW_READONLY, false);

        // Query parameters are an alternative way to launch the activity, in which the readings
        // are identified by an "id" parameter instead of a flowsheet.
        ArrayList<Parameter> queryParameters = intent.getParcelableArrayListExtra("queryparameters");

        // Without query parameters a flowsheet is required
        if (queryParameters == null || queryParameters.isEmpty()) {
            // The activity finishes only when there is neither a query nor a flowsheet. Otherwise
            // hasQueryId stays false and the flowsheet modes are used.
            if (flowsheet == null) {
                // End Add Reading Activity
                finish();
            }
            return;
        }

        for (Parameter param : queryParameters) {
            // The name is matched without regard to case. If several "id" parameters are present,
            // the last one wins.
            if ("id".equalsIgnoreCase(param.getName())) {
                queryId = param.getValue();
            }
        }
        // A missing or empty ID is handled like having no query parameters at all.
        if (queryId == null || queryId.isEmpty()) {
            if (flowsheet == null) {
                // End Add Reading Activity
                finish();
            }
            return;
        }
        // If there's a queryId, set hasQueryId as true to trigger create readingsFragment with a query ID.
        hasQueryId = true;

    }

    /**
     * Removes the readings fragment when the activity is finishing.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The fragment is removed only when the activity is really finishing, so it survives
        // configuration changes and can be found again in setUpReadingsFragment.
        if (isFinishing() && readingsFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().remove(readingsFragment).commit();
        }
    }

    @Override
    public boolean onBackRequested() {
        // Back is intercepted only when the attached fragment reports unsaved changes. Returning
        // true consumes the back press while the dialog is shown.
        if (readingsFragment != null && readingsFragment.isAdded() && readingsFragment.hasUnsavedChanges()) {
            //Show dialog asking user to save or discard
            DialogUtil.ConfirmDialogCallback listener = new DialogUtil.ConfirmDialogCallback() {
                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                    // Discard closes the activity without saving and without setting a result.
                    finish();
                }

                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    // Save and close
                    getReadingsFragment(AddFlowsheetReadingsActivity.this).saveAndClose();
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    //Do nothing
                }
            };
            DialogUtil.showConfirmDialog(this, 0, R.string.wp_flowsheet_unsaved_changes, R.string.wp_flowsheet_unsaved_changes_save, R.string.wp_flowsheet_unsaved_changes_discard, listener);
            return true;
        } else {
            return super.onBackRequested();
        }
    }

    /**
     * Returns the readings fragment of the given activity.
     */
    public static AddFlowsheetReadingsFragment getReadingsFragment(AddFlowsheetReadingsActivity instance) {
        // May return null before setUpContent has run.
        return instance.readingsFragment;
    }

    @Override
    public void onError() {
        //Override only for fragments that need to deal directly with errors
    }

    @Override
    public void onCancelled() {
        // Not used by this activity
    }

    /**
     * Like onReadingsSaved, this reports RESULT_OK and refreshes web views on the stack before
     * closing.
     */
    @Override
    public void onClosed() {
        // Reload webViews that may be left on the stack.
        WebViewUtil.reloadWebViews(this);

        // Set activity result after getting a call back when dialog is closed
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDataChanged() {
        // Not used by this activity
    }
}
