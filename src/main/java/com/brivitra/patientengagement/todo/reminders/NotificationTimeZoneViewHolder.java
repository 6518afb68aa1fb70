/*
 * Binds the reminder-settings row that shows the notification time zone as "city (GMT label)",
 * together with a switch for being alerted when the time zone differs. bind fills the text and the
 * switch from a TimeZoneSetting, and swaps in the patient's nickname for proxies. It makes each
 * row tappable only when its personalization check passes and an organization theme exists.
 * showLoading and showTimeZone toggle a progress bar against the time zone text while a zone is
 * being fetched. Taps go to the ReminderSettingsModel listener unless it reports a save in
 * progress, and updateAlertSwitch settles the switch after a toggle.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

/**
 * Holds info for the current time zone used for to-do notifications and the option to
 * be alerted when the time zone differs.
 */
public class NotificationTimeZoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private View view;
    private LinearLayout timeZoneRow;
    private TextView timeZoneText;
    /**
     * Supplies isSaveInProgress and the current TimeZoneSetting, and receives the time zone and
     * alert updates that taps trigger.
     */
    private ReminderSettingsFragment.ReminderSettingsModel listener;
    private LinearLayout alertWhenDiffersRow;
    private Switch alertWhenDiffersSwitch;
    private TextView alertWhenDiffersLabel;
    private TextView alertWhenDiffersFooter;
    private ProgressBar timeZoneLoadingIcon;
    private ProgressBar alertSwitchLoadingIcon;
    private ImageView alertSwitchIcon;
    private PatientContext patientContext;

    //---------------------------------------------------------------------------------------------
    //      Public & Package-visible Methods
    //---------------------------------------------------------------------------------------------

    public void bind(TimeZoneSetting timeZoneSetting, boolean isTimeZoneLoading) {
        // theme stays null when there is no session context or organization, and a null theme
        // forces both rows below into their disabled branch even when personalization is allowed.
        IPETheme theme = null;
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            theme = ContextProvider.get().getContext().getOrganization().getTheme();
        }

        TimeZoneInfo info = new TimeZoneInfo(timeZoneSetting.getNotificationTimeZoneTitle());
        // For a city "Paris" and a GMT label "L", the text becomes "Paris (L)"; showTimeZone
        // builds the same format.
        String tzDisplayText = info.getCityName()+" ("+info.getGmtLabel()+")";
        timeZoneText.setText(tzDisplayText);
        // The switch mirrors the saved setting; any spinner a pending toggle left visible is
        // cleared further down.
        alertWhenDiffersSwitch.setChecked(timeZoneSetting.isAlertWhenTimeZoneDiffers());

        // check if target patient is proxy for someone
        if (patientContext.isPatientProxy()) {
            // Each resource string is used as a format pattern with the patient's nickname as its
            // only argument, so the footer and label name the person the proxy acts for.
            String label = getContext().getString(R.string.wp_todo_toggle_alertwhentimezonediffers_footer_subject);
            alertWhenDiffersFooter.setText(String.format(label, patientContext.getPatient().getNickname()));
            label = getContext().getString(R.string.wp_todo_toggle_alertwhentimezonediffers_subject);
            alertWhenDiffersLabel.setText(String.format(label, patientContext.getPatient().getNickname()));
        }

        // Only this branch registers the holder as the time zone row's click handler (through
        // InstrumentationCallbacks) and brands the text with the theme tint.
        if (ToDoUtils.canPersonalizeAssignedTaskTime(patientContext) && theme != null) {
            timeZoneText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            InstrumentationCallbacks.setOnClickListenerCalled(timeZoneRow, this);
            timeZoneRow.setEnabled(true);
        } else {
            // Greyed text and a non-clickable row mark the time zone as fixed for this patient.
            timeZoneText.setTextColor(getContext().getResources().getColor(R.color.wp_Grey));
            timeZoneRow.setClickable(false);
            timeZoneText.setEnabled(false);
        }

        // The alert row uses a different permission check than the time zone row, so one row can
        // be enabled while the other is not.
        if (ToDoUtils.canPersonalizeTaskTimeForUser(patientContext) && theme != null) {
            alertWhenDiffersRow.setEnabled(true);
            InstrumentationCallbacks.setOnClickListenerCalled(alertWhenDiffersRow, this);
        } else {
            alertWhenDiffersLabel.setEnabled(false);
            alertWhenDiffersRow.setClickable(false);
        }

        // Rebinding always returns the alert switch to its settled look, replacing a spinner shown
        // by onClick.
        alertSwitchLoadingIcon.setVisibility(View.INVISIBLE);
        alertSwitchIcon.setVisibility(View.VISIBLE);

        // INVISIBLE rather than GONE keeps the spinner's and the text's layout space reserved, so
        // the row keeps its size while switching between them.
        if (!isTimeZoneLoading) {
            timeZoneLoadingIcon.setVisibility(View.INVISIBLE);
            timeZoneText.setVisibility(View.VISIBLE);
        }
        else {
            timeZoneLoadingIcon.setVisibility(View.VISIBLE);
            timeZoneText.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Called once a switch change has been handled, to set the final value and replace the spinner
     * that onClick showed with the icon.
     */
    public void updateAlertSwitch(boolean isChecked) {
        alertWhenDiffersSwitch.setChecked(isChecked);
        alertSwitchLoadingIcon.setVisibility(View.INVISIBLE);
        alertSwitchIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the loading state started by showLoading by showing the newly chosen zone's text in
     * place of the spinner.
     */
    public void showTimeZone(String timeZoneName) {
        TimeZoneInfo info = new TimeZoneInfo(timeZoneName);
        String tzDisplayText = info.getCityName()+" ("+info.getGmtLabel()+")";
        timeZoneText.setText(tzDisplayText);
        timeZoneLoadingIcon.setVisibility(View.INVISIBLE);
        timeZoneText.setVisibility(View.VISIBLE);
    }

    private Context getContext() {
        return this.itemView.getContext();
    }

    /**
     * All child views are looked up once here; the casts require the layout to use these widget
     * types for these ids.
     */
    public NotificationTimeZoneViewHolder(View view, ReminderSettingsFragment.ReminderSettingsModel listener,
                                   PatientContext patientContext) {
        super(view);
        this.view = view;
        this.listener = listener;
        this.patientContext = patientContext;
        this.timeZoneRow = (LinearLayout)view.findViewById(R.id.wp_notification_time_zone_row);
        this.timeZoneText = (TextView)view.findViewById(R.id.wp_notification_time_zone_textview);
        this.timeZoneLoadingIcon = (ProgressBar)view.findViewById(R.id.wp_notification_time_zone_loading_icon);
        this.alertWhenDiffersRow = (LinearLayout)view.findViewById(R.id.wp_alert_when_time_zone_differs_row);
        this.alertWhenDiffersSwitch = (Switch)view.findViewById(R.id.wp_alert_when_time_zone_differs_switch);
        this.alertWhenDiffersLabel = (TextView)view.findViewById(R.id.wp_alert_when_time_zone_differs_label);
        this.alertWhenDiffersFooter = (TextView)view.findViewById(R.id.wp_todo_toggle_alertwhentimezonediffers_footer);
        this.alertSwitchLoadingIcon = (ProgressBar)view.findViewById(R.id.wp_alert_when_time_zone_differs_switch_loading_icon);
        this.alertSwitchIcon = (ImageView) view.findViewById(R.id.wp_alert_when_time_zone_differs_switch_icon);
    }

    /**
     * Undone by showTimeZone, or by bind with isTimeZoneLoading false.
     */
    public void showLoading() {
        timeZoneLoadingIcon.setVisibility(View.VISIBLE);
        timeZoneText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // While the listener is saving, every tap is ignored, so a second update cannot start on
        // top of the first.
        if (this.listener.isSaveInProgress()) {
            return;
        } else if (v.getId() == R.id.wp_alert_when_time_zone_differs_row) {
            // The permission is checked again at tap time, not only when the click handler was
            // registered in bind.
            if (ToDoUtils.canPersonalizeTaskTimeForUser(patientContext)) {
                alertSwitchLoadingIcon.setVisibility(View.VISIBLE);
                alertSwitchIcon.setVisibility(View.INVISIBLE);
                // The switch flips locally before the listener is told. For example, a checked
                // switch becomes unchecked and false is passed to updateAlertWhenTimeZoneDiffers.
                alertWhenDiffersSwitch.setChecked(!alertWhenDiffersSwitch.isChecked());
                this.listener.updateAlertWhenTimeZoneDiffers(alertWhenDiffersSwitch.isChecked());
            }
        } else if (v.getId() == R.id.wp_notification_time_zone_row) {
            if (ToDoUtils.canPersonalizeAssignedTaskTime(patientContext))  {
                // Passes the title of the listener's current setting, not a newly chosen zone; the
                // listener decides what happens next.
                this.listener.updateTimeZone(this.listener.getTimeZoneSetting().getNotificationTimeZoneTitle());
            }
        }
    }
}
