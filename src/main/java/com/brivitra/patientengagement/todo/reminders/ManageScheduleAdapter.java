/*
 * Feeds a RecyclerView with the reminder schedule page: row 0 is a header, rows 1..n show the n
 * notification groups from the data provider, and one more row at the end holds the time zone
 * settings when the organization supports time zone customization. getItemViewType and
 * onBindViewHolder both work out the row kind by comparing the position with the provider's
 * current group count. Partial updates arrive as Item payloads and only touch the time zone row.
 * The data provider and display callbacks must be set before view holders are created, because the
 * holders receive them in their constructors.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.List;

public class ManageScheduleAdapter extends RecyclerView.Adapter{
    private ReminderSettingsFragment.ReminderSettingsModel scheduleDataProvider;
    private ReminderGroupsFragment.ReminderItemListener displayCallbacks;
    /**
     * Decided once in the constructor from the organization's feature flag, so a later feature
     * change does not alter this adapter's row count.
     */
    private boolean timeZoneSectionEnabled;
    private PatientContext patientContext;
    private Fragment hostFragment;
    /**
     * Read only when the time zone row gets a full bind; nothing in this class writes it.
     */
    public boolean timeZoneChanged;

    /**
     * The int values are what getItemViewType returns and what onCreateViewHolder matches against.
     */
    public enum ViewType {
        Header(1),
        ScheduleList(2),
        TimeZoneSection(3);

        private int value;

        ViewType(int value) {
            this.value = value;
        }

        public static int getViewTypeValue(ViewType viewType) {
            return viewType.value;
        }
    }

    /**
     * Inner class, so it needs an adapter instance; createItem lets callers build one.
     */
    public class Item {
        private ChangeType type;
        private Object payload;

        public Item(ChangeType type, Object payload) {
            this.type = type;
            this.payload = payload;
        }

        public ChangeType getType() {
            return type;
        }

        public Object getPayload() {
            return payload;
        }
    }

    /**
     * Selects the partial update: the alert change carries a boolean payload, the completed change
     * a time zone name String, and the in-progress change uses no payload.
     */
    public enum ChangeType {
        AlertWhenTimeZoneDifferDidChange,
        NotificationTimeZoneIsChanging,
        NotificationTimeZoneDidChange
    }

    public ManageScheduleAdapter(PatientContext ctx, Fragment hostFragment) {
        this.patientContext = ctx;
        this.hostFragment = hostFragment;
        IPEOrganization org = ctx.getOrganization();
        timeZoneSectionEnabled = org.isFeatureAvailable(SupportedFeature.MYC3_TIMEZONE_CUSTOMIZATION);
    }

    public void setDataProvider(ReminderSettingsFragment.ReminderSettingsModel dataProvider) {
        this.scheduleDataProvider = dataProvider;
    }

    public void setDisplayCallbacks(ReminderGroupsFragment.ReminderItemListener displayCallbacks) {
        this.displayCallbacks = displayCallbacks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the three values getItemViewType produces.
        RecyclerView.ViewHolder holder = null;
        if (viewType == ViewType.getViewTypeValue(ViewType.Header)) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_cpn_manage_reminders_header_fragment, parent, false);
            holder = new ScheduleHeaderViewHolder(v);
        } else if (viewType == ViewType.getViewTypeValue(ViewType.ScheduleList)) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_cpn_manage_reminders_group_cell, parent, false);
            // The holder keeps the provider and callbacks that are set at this moment, so setting
            // them later does not reach holders that already exist.
            holder = new ScheduleGroupViewHolder(v, scheduleDataProvider, displayCallbacks, patientContext);
        } else if (viewType == ViewType.getViewTypeValue(ViewType.TimeZoneSection)) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_cpn_time_zone_settings_fragment, parent, false);
            holder = new NotificationTimeZoneViewHolder(v, scheduleDataProvider, patientContext);
        }

        return holder;
    }

    /**
     * @return position list of the schedule data provider
     */
    public List<Integer> getPositionList() {
        // Example: with 3 groups the list is [1, 2, 3]. The header and the time zone row are never
        // included.
        List<Integer> positionList = new ArrayList<>();
        int numOfNotificationGroups = scheduleDataProvider.getNotificationGroups().size();
        for (int i = 0; i < numOfNotificationGroups; i++) {
            //Adding 1 to the position due to the offset caused by the header row
            positionList.add(i + 1);
        }
        return positionList;
    }

    /**
     * Used to find the position of the notification group
     */
    public int positionOfGroup(String keyId) {
        if (scheduleDataProvider != null) {
            // keyId must parse as a long, or Long.valueOf throws NumberFormatException. Example:
            // with groups numbered 10 and 20, the key "20" returns 2. The result is -1 when there
            // is no provider or no group matches.
            long number = Long.valueOf(keyId);
            List<NotificationGroup> groups = scheduleDataProvider.getNotificationGroups();
            for (int i = 0; i < groups.size(); i++) {
                //Adding 1 to the position due to the offset caused by the header row
                if (groups.get(i).getNumber() == number) {
                    return (i + 1);
                }
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // Example: 4 groups with the time zone section on gives 1 + 4 + 1 = 6. With no provider
        // and the feature on, the count is 1, and position 0 is typed as the header.
        int count = 0;
        if (scheduleDataProvider != null) {
            //Adding 1 to the list size due to the offset caused by the header row
            count = scheduleDataProvider.getNotificationGroups().size() + 1;
        }

        if (timeZoneSectionEnabled) {
            count += 1;
        }

        return count;
    }

    /**
     * This is the time zone row when the feature is on; otherwise it is the last group, or the
     * header when there are no groups.
     */
    public int getLastPosition() {
        return getItemCount() - 1;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // Any position past the group count is the time zone row, so with 3 groups it sits at
        // position 4.
        if (position == 0) {
            viewType = ViewType.getViewTypeValue(ViewType.Header);
        } else if (position > scheduleDataProvider.getNotificationGroups().size()) {
            //Create time zone settings row
            viewType = ViewType.getViewTypeValue(ViewType.TimeZoneSection);
        } else {
            viewType = ViewType.getViewTypeValue(ViewType.ScheduleList);
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Without a provider no row is bound, so the views keep their layout defaults.
        if (scheduleDataProvider != null) {
            if (position == 0) {
                //Set the header text
                bindHeader(holder);
            } else if (position > scheduleDataProvider.getNotificationGroups().size()) {
                //Set the time zone switch and status
                TimeZoneSetting setting = scheduleDataProvider.getTimeZoneSetting();
                ((NotificationTimeZoneViewHolder) holder).bind(setting, timeZoneChanged);
            } else {
                //Set up the notification groups
                NotificationGroup group = scheduleDataProvider.getNotificationGroups().get(position - 1);
                ((ScheduleGroupViewHolder) holder).bindGroup(group);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full rebind. Non-empty payloads aimed at the header or a
        // group row do nothing here.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (position > scheduleDataProvider.getNotificationGroups().size()) {
            // Payloads are applied in the order they were queued for this row.
            for (Object payload: payloads) {
                // Every payload must be an Item, or the cast throws ClassCastException.
                Item item = (Item) payload;
                if (item.getType() == ChangeType.AlertWhenTimeZoneDifferDidChange) {
                    NotificationTimeZoneViewHolder notificationTimeZoneViewHolder = (NotificationTimeZoneViewHolder) holder;
                    boolean enabled = (boolean) item.payload;
                    notificationTimeZoneViewHolder.updateAlertSwitch(enabled);
                } else if (item.getType() == ChangeType.NotificationTimeZoneDidChange) {
                    NotificationTimeZoneViewHolder notificationTimeZoneViewHolder = (NotificationTimeZoneViewHolder) holder;
                    String tzName = (String) item.payload;
                    notificationTimeZoneViewHolder.showTimeZone(tzName);
                } else if (item.getType() == ChangeType.NotificationTimeZoneIsChanging) {
                    NotificationTimeZoneViewHolder notificationTimeZoneViewHolder = (NotificationTimeZoneViewHolder) holder;
                    notificationTimeZoneViewHolder.showLoading();
                }
            }
        }
    }

    /**
     * Used to build the payload objects for partial change notifications on the time zone row.
     */
    public Item createItem(ChangeType type, Object payload) {
        return new Item(type, payload);
    }

    /**
     * Sets the header text shown on the reminder groups page
     * and personalizes the text if the user is a proxy
     */
    private void bindHeader(RecyclerView.ViewHolder holder) {
        String playbackText = "";
        // When personalization is not allowed, the no-security text is shown whether or not the
        // user is a proxy. A proxy gets the patient's nickname formatted into the text.
        if (ToDoUtils.canPersonalizeAssignedTaskTime(patientContext)) {
            if (patientContext.isPatientProxy()) {
                // Reads resources through the host fragment's context, so the fragment must be
                // attached when the header binds.
                String proxyText = hostFragment.getContext().getString(R.string.wp_todo_personalize_schedule_helptext_patient);
                playbackText = String.format(proxyText, patientContext.getPatient().getNickname());
            } else {
                playbackText = hostFragment.getContext().getString(R.string.wp_todo_personalize_schedule_helptext);
            }
        } else {
            playbackText = hostFragment.getContext().getString(R.string.wp_todo_personalize_onoff_no_security);
        }

        ((ScheduleHeaderViewHolder)holder).setHeaderText(playbackText);
    }
}
