/*
 * Lets the user record the date a health advisory topic was done. Either intent factory packs four
 * strings into extras. onPostLoginCreate or loadState copies them into fields, and initialize
 * shows them and sets up a date picker capped at today. The accept click formats the picked date
 * and sends it with the topic to HealthAdvisoryTasks.markComplete. The shared responseCallback
 * then either finishes with an OK result, or re-enables the button and explains a rejected date.
 */
package epic.mychart.android.library.healthadvisories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HealthAdvisoryMarkCompleteActivity extends TitledMyChartActivity implements DatePicker.OnDateChangedListener {
    private String title;
    private String status;
    private String lastDone;
    private String topic;
    private static final String TITLE_KEY = "epic.mychart.android.healthadvisories$title";
    private static final String STATUS_KEY = "epic.mychart.android.healthadvisories$status";
    private static final String LAST_DONE_KEY = "epic.mychart.android.healthadvisories$lastdone";
    private static final String TOPIC_KEY = "epic.mychart.android.healthadvisories$topic";

    private DatePicker datePicker;
    private CustomButton acceptButton;
    private Date selectedDate;
    private CustomAsyncTask updateTask;

    /**
     * Each argument is stored under its key in one Bundle, and onPostLoginCreate reads them back
     * by the same keys. Any new extra needs a matching read there and in saveState and loadState.
     */
    public static Intent newIntent(Context context, String topic, String stdStatus, String lastDone, String stdTitle) {
        Intent i = new Intent(context, HealthAdvisoryMarkCompleteActivity.class);

        Bundle b = new Bundle();
        b.putString(TITLE_KEY, stdTitle);
        b.putString(STATUS_KEY, stdStatus);
        b.putString(LAST_DONE_KEY, lastDone);
        b.putString(TOPIC_KEY, topic);
        i.putExtras(b);

        return i;
    }

    /**
     * Returns a well-formed Intent that will show the Mark Complete action, or null if it is not available
     *
     * @param context The current context, for use in creating the Intent.
     * @param advisoryName The name of the Health Advisory to be marked complete
     * @return An intent that shows the Mark Complete screen for the health advisory, or null.
     */
    public static Intent newIntentIfAvailable(Context context, String advisoryName, String guid, String dateCompleted, String picToken) {
        if (context == null || StringUtils.isNullOrWhiteSpace(advisoryName)) {
            return null;
        }

        // Both the person's security point and the server feature must be present, the same pair
        // that HealthAdvisoryUtils.getActionFor checks.
        if (HealthAdvisoryUtils.hasMarkCompleteSecurityPoint() && HealthAdvisoryUtils.isMarkCompleteServiceAvailable()) {
            Intent i;

            Bundle b = new Bundle();
            b.putString(TITLE_KEY, advisoryName);
            b.putString(STATUS_KEY, guid);
            b.putString(LAST_DONE_KEY, dateCompleted);
            b.putString(TOPIC_KEY, picToken);
            i = new Intent(context, HealthAdvisoryMarkCompleteActivity.class);
            i.putExtras(b);
            return i;
        }

        return null;
    }

    /**
     * Handles the reply to the request started in AcceptClickListener. It reads selectedDate,
     * which the click sets before the request begins.
     */
    private HealthAdvisoryTasks.MarkCompleteListener responseCallback = new HealthAdvisoryTasks.MarkCompleteListener() {
        @Override
        public void onSuccess(MarkCompleteResponse result) {
            if (result.isSuccess()) {
                Toast.makeText(getBaseContext(), R.string.wp_advisory_toast_marked_complete, Toast.LENGTH_LONG).show();
                Intent i = new Intent(getBaseContext(), HealthAdvisoriesActivity.class);
                setResult(1, i);
                setResult(Activity.RESULT_OK, i);
                finish();
            } else {
                // A rejected request re-enables the button so that a different date can be
                // submitted.
                acceptButton.setEnabled(true);

                List errorCodes = result.getErrorCodes();
                if (errorCodes != null) {
                    // DATE_BEFORE_DOB is checked first, so if both codes come back only the
                    // date-of-birth message is shown. Its text includes the picked date formatted
                    // for display.
                    if (errorCodes.contains("DATE_BEFORE_DOB")) {
                        showAlertDialog(getBaseContext().getString(R.string.wp_advisory_invalid_date_message, DateUtil.formatDateOfType(getBaseContext(), selectedDate, DateUtil.DateFormatType.DATE)), getBaseContext().getString(R.string.wp_advisory_invalid_date_title), false);
                    } else if (errorCodes.contains("DATE_DUPLICATE")) {
                        showAlertDialog(getBaseContext().getString(R.string.wp_advisory_invalid_date_duplicate_message), getBaseContext().getString(R.string.wp_advisory_invalid_date_title), false);
                    }

                    // Whenever error codes are present the button is pseudo-disabled, and
                    // onDateChanged pseudo-enables it again once the user picks another date.
                    acceptButton.setPseudoEnabled(false);
                }
            }
        }

        @Override
        public void onError(ServiceResponse errorObj) {
            // The accept button is turned back on so the user can retry; a null error object
            // shows no message.
            acceptButton.setEnabled(true);
            if (errorObj != null) {
                showError(errorObj, false);
            }
        }
    };

    /**
     * These content hooks report nothing loaded or available and do nothing. The screen's data
     * comes only from the intent extras or saved state.
     */
    @Override
    public boolean isContentAvailable() {
        return false;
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
    public int getLayoutResource() { return R.layout.wp_had_mark_as_complete; }

    @Override
    public void initialize() {
        // Shows the title, status and lastDone fields, so those must already hold values from the
        // intent extras or saved state. Null values leave the views empty.
        setTitle(getString(R.string.wp_mark_complete_title));

        //Application vitals: populate the advisory title, overdue status, and last done date if applicable
        TextView advisoryTitle = (TextView) findViewById(R.id.wp_advisory_title);
        advisoryTitle.setText(title);
        advisoryTitle.setVisibility(View.VISIBLE);
        TextView statusView = (TextView) findViewById(R.id.wp_advisory_overdue_status);
        statusView.setText(status);
        statusView.setVisibility((View.VISIBLE));
        TextView lastDoneView = (TextView) findViewById(R.id.wp_advisory_last_done_status);
        lastDoneView.setText(lastDone);
        lastDoneView.setVisibility((View.VISIBLE));

        //Vital views
        TextView dateCompletedTitle = (TextView) findViewById(R.id.wp_advisory_date_completed);
        datePicker = (DatePicker) findViewById(R.id.wp_advisory_date_picker);
        acceptButton = (CustomButton) findViewById(R.id.wp_advisory_accept_button);

        //Application vitals: Show views
        acceptButton.setVisibility(View.VISIBLE);
        // acceptButton is assigned before initDatePicker registers this activity as the listener,
        // because onDateChanged uses the button.
        initDatePicker(datePicker);

        InstrumentationCallbacks.setOnClickListenerCalled(acceptButton, new AcceptClickListener());

        //Set header color
        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme the texts keep their layout colors, and the last-done line is not tinted
        // in either case.
        if (currentTheme != null) {
            int headerColor = currentTheme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            advisoryTitle.setTextColor(headerColor);
            statusView.setTextColor((headerColor));
            dateCompletedTitle.setTextColor(headerColor);
        }
    }

    @Override
    public void onPostLoginCreate(Bundle savedInstanceState) {
        super.onPostLoginCreate(savedInstanceState);
        Bundle params = getIntent().getExtras();

        //Load params from intent
        if (params != null) {
            title = params.getString(TITLE_KEY);
            status = params.getString(STATUS_KEY);
            lastDone = params.getString(LAST_DONE_KEY);
            topic = params.getString(TOPIC_KEY);
        }
    }

    /**
     * saveState and loadState use the same keys as the intent, so the four fields survive
     * recreation in the same form as they arrive.
     */
    @Override
    public void saveState(Bundle outState) {
        outState.putString(TITLE_KEY, title);
        outState.putString(STATUS_KEY, status);
        outState.putString(LAST_DONE_KEY, lastDone);
        //Save topic
        outState.putString(TOPIC_KEY, topic);
    }

    @Override
    public void loadState(Bundle savedState) {
        title = savedState.getString(TITLE_KEY);
        status = savedState.getString(STATUS_KEY);
        lastDone = savedState.getString(LAST_DONE_KEY);

        //Restore topic
        topic = savedState.getString(TOPIC_KEY);
    }

    @Override
    public boolean handleRetainedObject(Object retainedObject) {
        return false;
    }

    /**
     * Nothing is kept across recreation as a retained object, so the task in updateTask is not
     * carried over and the bundle from saveState holds all restored state.
     */
    @Override
    public Object getRetainedState() {
        return null;
    }


    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Any change of date makes the button look enabled again after an error has
        // pseudo-disabled it.
        acceptButton.setPseudoEnabled(true);
    }

    /**
     * Starts from the current instant and overwrites only year, month and day, so the time of day
     * stays the current one. DatePicker and Calendar both count months from zero, so picker month
     * 2 becomes March.
     */
    private Date getDateFromPicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    private void initDatePicker(DatePicker picker) {
        // The max date is the current instant, so future days cannot be picked. The picker then
        // starts on today with this activity as its onDateChanged listener.
        picker.setMaxDate(System.currentTimeMillis());
        picker.setEnabled(true);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        picker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), this);
        picker.setVisibility(View.VISIBLE);
    }

    public class AcceptClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Disabling the button first blocks a second submission. The callback re-enables it on
            // failure or finishes the activity on success.
            acceptButton.setEnabled(false);

            //Pull date value out of picker
            selectedDate = getDateFromPicker(datePicker);
            // The date is sent in SERVER_DATE format along with the topic string, and the reply
            // goes to the shared responseCallback field.
            updateTask = HealthAdvisoryTasks.markComplete(topic, DateUtil.formatDateOfType(getBaseContext(), selectedDate, DateUtil.DateFormatType.SERVER_DATE), responseCallback);
        }


    }
}
