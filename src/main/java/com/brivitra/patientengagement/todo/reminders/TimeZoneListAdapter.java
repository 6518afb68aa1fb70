/*
 * Feeds TimeZoneSelectionFragment's list of TimeZoneInfo rows to a RecyclerView, creating a
 * TimeZoneRowViewHolder for each row. For every row it works out which single position should
 * carry the "other" header: it counts whether the list holds a pinned (current) and a preferred
 * (selected) zone, and checks whether the fragment's initial zone equals its selected one.
 * setTimeZones only swaps the list, so the caller must also call notifyDataSetChanged, as the
 * fragment does.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

import java.util.ArrayList;

public class TimeZoneListAdapter extends RecyclerView.Adapter {

    /**
     * Raw list; every entry must be a TimeZoneInfo, because binding and both scans cast to it.
     */
    private ArrayList timeZones = new ArrayList();
    private TimeZoneSelectionFragment timeZoneSelectionFragment;

    public TimeZoneListAdapter(TimeZoneSelectionFragment fragment) {
        this.timeZoneSelectionFragment = fragment;
    }
    /**
     * Returns the live list, which the fragment narrows further when a longer search query extends
     * the previous one.
     */
    public ArrayList getTimeZones() {
        return timeZones;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Forwards RecyclerView's untyped callback to the typed overload below, relying on
        // onCreateViewHolder only producing TimeZoneRowViewHolder.
        onBindViewHolder((TimeZoneRowViewHolder) holder, position);
    }

    public void setTimeZones(ArrayList timeZones) { this.timeZones = timeZones;}

    public void onBindViewHolder(TimeZoneRowViewHolder holder, int position) {
        TimeZoneInfo timeZone = (TimeZoneInfo)timeZones.get(position);
        // The scans below go over the whole list for each bound row. If initial equals selected
        // and the list has a pinned or preferred zone, index 1 is flagged; otherwise one is added
        // for each kind present, so a list with both flags index 2 and a list with neither flags
        // index 0.
        int selectedRowIdx = 0;

        if (isInitialSelected()) {
            if (hasSelectedTimeZone() || hasCurrentTimeZone()) {
                selectedRowIdx = 1;
            } else {
                selectedRowIdx = 0;
            }
        } else {
            if (hasSelectedTimeZone()) {
                selectedRowIdx++;
            }
            if (hasCurrentTimeZone()) {
                selectedRowIdx++;
            }
        }
        boolean isRowSelected = (position == selectedRowIdx);
        holder.bind(timeZone, isRowSelected); // Binding the data from our timeZones object to the item.
    }

    @Override
    public TimeZoneRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Get the layout inflater
        LayoutInflater cellInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = cellInflater.inflate(R.layout.wp_cpn_time_zone_selection_row, parent, false);
        return new TimeZoneRowViewHolder(view, this.timeZoneSelectionFragment);
    }

    private boolean hasCurrentTimeZone() {
        for(TimeZoneInfo tz:(ArrayList<TimeZoneInfo>)timeZones) {
            if (tz.isPinned()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasSelectedTimeZone() {
        for(TimeZoneInfo tz:(ArrayList<TimeZoneInfo>)timeZones) {
            if (tz.isPreferred()) {
                return true;
            }
        }
        return false;
    }

    private boolean isInitialSelected() {
        Object initialTimeZone = timeZoneSelectionFragment.getInitialTimeZone();
        // getSelectedTimeZone falls back to the device time zone, so when nothing was matched the
        // initial zone is compared with the device zone through TimeZoneInfo.equals.
        return initialTimeZone != null && initialTimeZone.equals(timeZoneSelectionFragment.getSelectedTimeZone());
    }

    @Override
    public int getItemCount() {
        return timeZones.size();
    }
}
