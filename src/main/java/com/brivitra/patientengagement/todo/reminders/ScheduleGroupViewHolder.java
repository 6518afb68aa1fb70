package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ListEntry;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * One notification group row. It shows the group time in the device zone and, on tap, opens a
 * picker and saves the picked time as seconds after midnight GMT.
 */
public class ScheduleGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TimePickerFragment.TimePickerListener {
    private NotificationGroup group;
    /**
     * 86400, used to wrap the saved time into the range 0 to 86399.
     */
    private final int SECONDS_PER_DAY = 24 * 60 * 60;
    private final TextView bucketName;
    private final TextView bucketTime;
    private final TextView bucketDescription;
    private ProgressBar loadingIndicator;
    private ImageView bucketIcon;
    /**
     * Filled when the row is bound to a new group; the titles and count are cleared whenever the
     * group number changes, so a recycled holder shows the new group's tasks.
     */
    private String customText;
    /**
     * Number of distinct task titles. Repeated titles count once, and zero hides the description.
     */
    private int count;
    private boolean descriptionExpanded;
    private ReminderSettingsFragment.ReminderSettingsModel dataProvider;
    private ReminderGroupsFragment.ReminderItemListener callbacks;
    private PatientContext patientContext;

    public ScheduleGroupViewHolder(View view, ReminderSettingsFragment.ReminderSettingsModel dataProvider, ReminderGroupsFragment.ReminderItemListener callbacks, PatientContext ctx) {
        super(view);

        bucketName = view.findViewById(R.id.wp_reminder_schedule_bucket_name);
        bucketTime = view.findViewById(R.id.wp_reminder_schedule_bucket_time);
        bucketDescription = view.findViewById(R.id.wp_reminder_schedule_bucket_description);
        loadingIndicator = view.findViewById(R.id.wp_reminder_schedule_bucket_loading_icon);
        bucketIcon = view.findViewById(R.id.wp_reminder_schedule_bucket_icon);
        InstrumentationCallbacks.setOnClickListenerCalled(view, this);
        InstrumentationCallbacks.setOnClickListenerCalled(bucketDescription, this);
        this.dataProvider = dataProvider;
        this.callbacks = callbacks;
        count = 0;
        customText = "";
        descriptionExpanded = false;
        this.patientContext = ctx;
    }

    public void bindGroup(NotificationGroup group) {
        IPETheme theme = (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) ? ContextProvider.get().getContext().getOrganization().getTheme() : null;
        bucketName.setText(ToDoUtils.getReminderGroupName(group, getContext()));
        //convert to local time
        Date localTime = getLocalTime(group);
        //convert to a String representing the time
        String time = DateUtil.getDateString(localTime, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES, TimeZone.getTimeZone("GMT"));
        bucketTime.setText(time);
        if (ToDoUtils.canPersonalizeAssignedTaskTime(patientContext) && theme != null) {
            bucketTime.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        } else {
            bucketTime.setTextColor(getContext().getResources().getColor(R.color.wp_Black));
        }
        if (this.group == null || this.group.getNumber() != group.getNumber()) {
            count = 0;
            customText = "";
        }
        this.group = group;
        if (dataProvider != null && customText.equals("")) {
            //this only happens if the user has not seen this bucket's description
            List<ListEntry.BaseListItem> tasks = dataProvider.getNotificationGroupsFor(Long.toString(group.getNumber()));
            Set<String> uniqueTaskTitles = new HashSet<>();
            for (ListEntry.BaseListItem t : tasks) {
                uniqueTaskTitles.add(ToDoUtils.getItemTitle(t, getContext(), patientContext));
            }
            count = uniqueTaskTitles.size();
            customText = ToDoUtils.JoinUtils.joinWithSeparator(uniqueTaskTitles, ", ");
        }

        descriptionExpanded = false;
        bucketDescription.setText(buildDescription());
        bucketDescription.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        loadingIndicator.setVisibility(View.INVISIBLE);
        bucketTime.setVisibility(View.VISIBLE);
        setIcon();
    }

    /**
     * This method converts the selected time to seconds since midnight GMT and saves it as the reminder time of the notification group.
     *
     * @param fragment Fragment that calls the saving method.
     * @param hourOfDay Hour of the notification time slot.
     * @param minutes Minute of the notification time slot.
     * @return Boolean variable to indicate if the saving is set up successfully.
     */
    @Override
    public boolean onTimeSet(TimePickerFragment fragment, int hourOfDay, int minutes) {
        boolean validTime = true;
        // A negative hour or minute is rejected, nothing is saved, and false is returned.
        if (hourOfDay < 0 || minutes < 0) {
            validTime = false;
        } else {
            TimeZoneInfo groupTime = new TimeZoneInfo(dataProvider.getTimeZoneSetting().getNotificationTimeZoneTitle());
            TimeZoneInfo proxyTime = ToDoUtils.getDeviceTimeZone();
            // Offsets are in milliseconds, so dividing by 1000 gives seconds. The picked time is
            // in device time, so the device's lead over the group zone is taken away.
            int proxySecondDiff = (proxyTime.getCurrentOffset() - groupTime.getCurrentOffset()) / 1000;
            int groupHoursInSeconds = hourOfDay * 60 * 60;
            int groupMinuteInSeconds = minutes * 60;
            int secondsSinceGMT = groupHoursInSeconds + groupMinuteInSeconds - proxySecondDiff;
            // Wraps once each way. For example, 01:00 with a device zone 2 hours ahead gives 3600
            // - 7200 = -3600, which becomes 82800 (23:00 GMT).
            if (secondsSinceGMT < 0) {
                secondsSinceGMT += SECONDS_PER_DAY;
            }
            if (secondsSinceGMT >= SECONDS_PER_DAY) {
                secondsSinceGMT -= SECONDS_PER_DAY;
            }
            loadingIndicator.setVisibility(View.VISIBLE);
            bucketTime.setVisibility(View.INVISIBLE);
            if (dataProvider != null) {
                dataProvider.updateReminderTime(Long.toString(group.getNumber()), secondsSinceGMT);
            }
        }

        return validTime;
    }

    /**
     * Called after the time picker view has been dismissed.
     *
     * @param didChangeTime Boolean value to indicate if the time is changed by the time picker.
     */
    @Override
    public void onDismissed(boolean didChangeTime) {
        // do nothing when the time picker is dismissed.
    }

    private Context getContext() {
        return itemView.getContext();
    }

    private Date getGroupTime(NotificationGroup group) {
        // The user's custom time, when set, takes priority over the default.
        Date groupTime = group.getPersonalizedTime();
        if (groupTime == null) {
            groupTime = group.getDefaultTime();
        }
        return groupTime;
    }

    private Date getLocalTime(NotificationGroup group) {
        //retrieve the group time
        Date groupTime = getGroupTime(group);
        //convert group time to local time
        TimeZoneInfo originalTime = new TimeZoneInfo(dataProvider.getTimeZoneSetting().getNotificationTimeZoneTitle());
        TimeZoneInfo localTimeInfo = new TimeZoneInfo(TimeZone.getDefault().getID());
        // The difference is in milliseconds, which fits the Date arithmetic below, despite the
        // field name.
        int localTimeSecondDiff = localTimeInfo.getCurrentOffset() - originalTime.getCurrentOffset();
        Date localTime = new Date(groupTime.getTime() + localTimeSecondDiff);
        return localTime;
    }

    /**
     * Creating the appropriate icon according to a notification group
     */
    private void setIcon() {
        long morningId = NotificationGroup.NotificationTimeSlot.MORNING.getId();
        long middayId = NotificationGroup.NotificationTimeSlot.MIDDAY.getId();
        long eveningId = NotificationGroup.NotificationTimeSlot.EVENING.getId();
        long bedtimeId = NotificationGroup.NotificationTimeSlot.BEDTIME.getId();
        long anytimeId = NotificationGroup.NotificationTimeSlot.ANYTIME.getId();

        // Numbers that are not in the five known slots keep whatever icon the holder showed
        // before.
        if (group.getNumber() == morningId) {
            bucketIcon.setImageResource(R.drawable.wp_icon_time_morning);
        } else if (group.getNumber() == middayId) {
            bucketIcon.setImageResource(R.drawable.wp_icon_time_midday);
        } else if (group.getNumber() == eveningId) {
            bucketIcon.setImageResource(R.drawable.wp_icon_time_evening);
        } else if (group.getNumber() == bedtimeId) {
            bucketIcon.setImageResource(R.drawable.wp_icon_time_bedtime);
        } else if (group.getNumber() == anytimeId) {
            bucketIcon.setImageResource(R.drawable.wp_icon_time_byendofday);
        }
    }

    /**
     * Builds the description text of the notification group
     */
    private String buildDescription() {
        // Collapsed, the row shows a plural count text with the count inserted as a string.
        // Expanded, it shows the joined titles.
        return this.descriptionExpanded ? customText : String.format(getContext().getResources().getQuantityString(R.plurals.wp_todo_personalize_schedule_bucket_description, count), String.valueOf(count));
    }

    /**
     * Toggles the description, or opens a time picker at the group's current local time
     */
    @Override
    public void onClick(View view) {
        // Tapping the description toggles it only when there are tasks. Any other tap opens the
        // picker, but only if time personalization is allowed and no save is running.
        if ((view.getId() == bucketDescription.getId()) && count > 0) {
            toggleDescription();
        } else if (ToDoUtils.canPersonalizeAssignedTaskTime(patientContext) &&
                !dataProvider.isSaveInProgress()) {
            Calendar groupTime = Calendar.getInstance();
            //extract current hour and minute of the notification group in local time
            Date localTime = getLocalTime(group);
            (groupTime).setTimeZone(TimeZone.getTimeZone("GMT"));
            groupTime.setTime(localTime);
            int hourOfDay = groupTime.get(Calendar.HOUR_OF_DAY);
            int minute = groupTime.get(Calendar.MINUTE);
            if (callbacks != null) {
                callbacks.onReminderItemAction(hourOfDay, minute, this);
            }
        }
    }

    private void toggleDescription() {
        descriptionExpanded = !descriptionExpanded;
        bucketDescription.setText(buildDescription());
        // Reads the new text aloud, because the text changes in place and gets no focus.
        bucketDescription.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        bucketDescription.announceForAccessibility(bucketDescription.getText());
    }
}
