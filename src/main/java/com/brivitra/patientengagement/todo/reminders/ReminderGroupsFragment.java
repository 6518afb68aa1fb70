/*
 * Shows the reminder notification groups held by a parent fragment as a list, switching between a
 * loading view, an empty or error message, and the list itself. onAttach throws unless the parent
 * fragment implements both ReminderSettingsModel and ReminderItemListener. onCreateView builds a
 * ManageScheduleAdapter over that model, and onViewCreated binds the views, attaches the adapter
 * and sets viewReady. The public notify methods forward changes to the adapter by row position.
 * Time zone and alert changes go as payload items to the adapter's last row.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.List;

/**
 * A Fragment that displays the todo notification groups.
 */
public class ReminderGroupsFragment extends Fragment {

    /**
     * The parent fragment seen as the data model: read here for load status and groups, and handed
     * to the adapter as its data provider.
     */
    private ReminderSettingsFragment.ReminderSettingsModel settingsModel;
    private ManageScheduleAdapter adapter;
    private View loadingView;
    private TextView emptyView;
    private RecyclerView groupsList;
    private View groupsContainer;
    private boolean hasAccess = false;
    /**
     * True from the end of onViewCreated until onDestroyView; updateViewIfReady and refreshAll do
     * nothing while it is false.
     */
    private boolean viewReady = false;
    private ReminderItemListener itemListener;

    public static ReminderGroupsFragment newInstance(PatientContext patientContext) {
        ReminderGroupsFragment fragment = new ReminderGroupsFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Yields null when there are no arguments or the key is absent; loadHasAccess and the adapter
     * receive that null unchanged.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    /** Update if we are ready to, otherwise wait until view is created to update */
    public void updateViewIfReady() {
        if (!viewReady) {
            return;
        }
        updateVisibility();
    }

    /**
     * Notify that a group's info has changed
     * @param groupId id of group updated
     */
    public void notifyGroupChanged(String groupId) {
        // Relies on the adapter created in onCreateView, so every notify method needs the view to
        // have been created first. A negative position means the group has no row, and nothing is
        // notified.
        int position = adapter.positionOfGroup(groupId);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Notify that the time zone has changed
     * @param newtimezone the new time zone
     */
    public void notifyTimeZoneChanged(String newtimezone)
    {
        int position = adapter.getLastPosition();
        if(position >= 0)
        {
           // The item is passed as a payload, so the adapter's bind for the last row receives it
           // and can update just the time zone fields instead of rebinding the whole row.
           ManageScheduleAdapter.Item changeItem = adapter.createItem(ManageScheduleAdapter.ChangeType.NotificationTimeZoneDidChange, newtimezone);
           adapter.notifyItemChanged(position,changeItem);
        }
    }

    /**Call when the save is in progress*/
    public void notifyTimeZoneChanging(){
        int lastPosition = adapter.getLastPosition();
        if (lastPosition >= 0){
            // A null value is passed because the in-progress state carries no time zone yet.
            ManageScheduleAdapter.Item changeItem = adapter.createItem(ManageScheduleAdapter.ChangeType.NotificationTimeZoneIsChanging, null);
            adapter.notifyItemChanged(lastPosition, changeItem);
        }
    }

    public void onReminderTimeChanged(String groupId){
        notifyGroupChanged(groupId);
    }


    /**
     * Notify the state of "Notify me about timezone change."
     * @param value - the value of alert in setting, show in Manage Reminder
     */
    public void setAlertEnabled(boolean value)
    {
        // Only writes the adapter field and notifies nothing, so the row shows the new value only
        // after a later notifyAlertChanged, notifyTimeZoneRowChanged or refreshAll.
        adapter.timeZoneChanged = value;
    }

    /**
     * When alert item changed, need update UI
     * @param newValue
     */
    public void notifyAlertChanged(final boolean newValue)
    {
        int lastPosition = adapter.getLastPosition();
        if(lastPosition >= 0)
        {
            ManageScheduleAdapter.Item changeItem = adapter.createItem(ManageScheduleAdapter.ChangeType.AlertWhenTimeZoneDifferDidChange, newValue);
            adapter.notifyItemChanged(lastPosition, changeItem);
        }
    }

    private void updateVisibility() {
        // loadingView is null until onViewCreated has bound the views.
        if (loadingView == null) {
            return; // view isn't created
        }
        loadingView.setVisibility(View.GONE);
        // Any status other than 1 goes to the else branch, including 0, so callers show loading
        // for status 0 themselves. For example, status 1 with an empty list and hasAccess false
        // shows the no-access text and hides the list.
        if (settingsModel.getLoadStatus() == 1) {
            if (settingsModel.getNotificationGroups() == null || settingsModel.getNotificationGroups().isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                groupsContainer.setVisibility(View.GONE);
                if (hasAccess) {
                    emptyView.setText(R.string.wp_todo_manage_notification_groups_empty);
                } else {
                    emptyView.setText(R.string.wp_todo_manage_notification_groups_no_access);
                }
            } else {
                groupsContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } else  {
            groupsContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.wp_todo_personalize_onoff_unable_to_load_settings);
        }
    }

    private void showLoading() {
        // Assumes the views are already bound; it is only called from onViewCreated after the
        // findViewById calls.
        loadingView.setVisibility(View.VISIBLE);
        groupsContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void loadHasAccess() {
        hasAccess = ToDoUtils.canViewAssignedTaskList(getPatientContext());
    }

    public void refreshAll()
    {
        if (!viewReady)
        {
            return;
        }

        // Rebinds every row, then recomputes which of loading, empty text or list is visible.
        adapter.notifyDataSetChanged();
        updateVisibility();
    }
    public void notifyGroupsLoaded() {
        List<Integer> posList = adapter.getPositionList();
        // Each position from the adapter is refreshed separately, so only those rows rebind; an
        // empty list notifies nothing.
        for (int pos : posList)
        {
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Update the time zone row item
     */
    public void notifyTimeZoneRowChanged(){
        int lastPosition = adapter.getLastPosition();
        if (lastPosition >= 0){
            adapter.notifyItemChanged(lastPosition);
        }
    }
    // Boilerplate

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The contract is checked against the parent fragment, not the activity, so this fragment
        // must be added as a child fragment.
        Fragment toInform = ReminderGroupsFragment.this.getParentFragment();
        if (toInform instanceof ReminderSettingsFragment.ReminderSettingsModel) {
            settingsModel = (ReminderSettingsFragment.ReminderSettingsModel) toInform;
        } else {
            // The model check runs before the listener check, so a parent missing both fails on
            // the model interface first.
            throw new IllegalArgumentException(toInform.toString() + " must implement " +
                    ReminderSettingsFragment.ReminderSettingsModel.class.getName());
        }

        if(toInform instanceof ReminderItemListener)
        {
            itemListener = (ReminderItemListener)toInform;
        }
        else{
            throw  new IllegalArgumentException(toInform.toString() + " must implement " +
                    ReminderItemListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_cpn_manage_reminders_fragment, container, false);
        // The branded background is applied only when context, organization and theme are all
        // present; otherwise the layout's own background stays.
        if(ContextProvider.get().getContext() != null
                && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            view.setBackgroundColor(ContextProvider.get().getContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        // Access is checked before the adapter is built, so updateVisibility later sees the value
        // for this patient.
        loadHasAccess();
        // settingsModel and itemListener are already set here because onAttach runs before
        // onCreateView.
        adapter = new ManageScheduleAdapter(getPatientContext(), ReminderGroupsFragment.this);
        adapter.setDataProvider(settingsModel);
        adapter.setDisplayCallbacks(this.itemListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.wp_notificationgroups_loading);
        emptyView = (TextView) view.findViewById(R.id.wp_notificationgroups_emptyView);
        groupsContainer = view.findViewById(R.id.wp_notificationGroupsContainer);
        groupsList = (RecyclerView) view.findViewById(R.id.wp_notificationgroups_list);
        // The same three-step null check as in onCreateView guards the list's branded background.
        if(ContextProvider.get().getContext() != null
                && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
            groupsList.setBackgroundColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        groupsList.setLayoutManager(new LinearLayoutManager(getContext()));
        groupsList.setAdapter(adapter);

        // Marked ready only after the adapter is attached, so updates arriving earlier are skipped
        // rather than touching unbound views.
        viewReady = true;
        // Status 0 means the parent's first load is still running; its completion is expected to
        // call updateViewIfReady or refreshAll to leave the loading state.
        if (settingsModel.getLoadStatus() == 0) {
            showLoading();
        } else {
            updateVisibility();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view fields keep their old references; clearing viewReady is what stops the
        // ready-gated updates until the view is created again.
        viewReady = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        // The monitoring agent is told of each lifecycle step before the framework's own handling
        // runs, here and in the other three overrides.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    /**
     * The interface to inform the Item Listener when an item in the setting list is acted on
     */
    public interface ReminderItemListener
    {
        /**
         * @param position The current position of the item
         * @param newValue The value to be saved in the settings
         * @param listener The listener to be added to the dialog
         */
        void onReminderItemAction(int position, int newValue, TimePickerFragment.TimePickerListener listener);
    }
}
