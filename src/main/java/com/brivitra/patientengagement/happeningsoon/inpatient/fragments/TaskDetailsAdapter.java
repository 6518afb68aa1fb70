/*
 * Lists the details of an inpatient task event. Before details arrive it shows a single
 * event-header row. Afterwards it shows up to three rows in fixed order: frequency, comments and
 * status. getItemCount and getItemViewType apply the same visibility tests to taskDetails, so each
 * position maps to one integer code. onCreateViewHolder turns that code into a holder, and
 * onBindViewHolder binds by holder class.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.InpatientProviderEventHandler;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.InpatientTaskEventHandler;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.InpatientTaskViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.TaskFrequencyViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.TaskViewHolder;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsHeaderViewHolder;

class TaskDetailsAdapter extends RecyclerView.Adapter {
    private InpatientTaskEventDetails taskDetails;
    private EncounterContext encounterContext;
    /**
     * Used to format the frequency text, and whether that text is blank decides if the frequency
     * row exists.
     */
    private Context context;
    private InpatientProviderEventHandler providerListener;
    private InpatientEvent event;

    public TaskDetailsAdapter(EncounterContext encounterContext, Context context, InpatientEvent event, InpatientProviderEventHandler providerListener) {
        this.encounterContext = encounterContext;
        this.context = context;
        this.event = event;
        this.providerListener = providerListener;
    }

    /**
     * Replaces the details and redraws the list; once details are set, the header row is no longer
     * counted.
     */
    public void setTaskDetails(InpatientTaskEventDetails taskDetails) {
        this.taskDetails = taskDetails;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With no details, the single row is the event header, code 0 in getItemViewType.
        if (taskDetails == null) {
            return 1;
        }
        int count = 0;

        if (!StringUtils.isNullOrWhiteSpace(taskDetails.getFrequencyText(context))) {
            count += 1;
        }
        if (!StringUtils.isNullOrWhiteSpace(taskDetails.getComments())) {
            count += 1;
        }
        // A status row appears when the task is complete or has a status. For example, frequency
        // text, blank comments and a completed task give a count of 2.
        if (taskDetails.getIsComplete() || taskDetails.getStatus() != null) {
            count += 1;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (taskDetails == null) {
            return 0;
        }

        // The tests run in the same order and under the same conditions as getItemCount, so
        // positions line up. For example, with blank frequency, comments present and a status,
        // position 0 is comments (1) and position 1 is status (2).
        int count = 0;
        if (!StringUtils.isNullOrWhiteSpace(taskDetails.getFrequencyText(context))) {
            if (position == count) {
                return 3;
            }
            count++;
        }
        if (!StringUtils.isNullOrWhiteSpace(taskDetails.getComments())) {
            if (position == count) {
                return 1;
            }
            count++;
        }
        // Both the complete and the not-complete branch yield 2 when the row exists, matching the
        // OR test in getItemCount.
        if (taskDetails.getIsComplete()) {
            if (position == count) {
                return 2;
            }
        } else {
            if (taskDetails.getStatus() != null) {
                if (position == count) {
                    return 2;
                }
            }
        }

        // Positions beyond the counted rows get -1, which onCreateViewHolder rejects.
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        viewHolder.itemView.setBackgroundColor(viewHolder.itemView.getResources().getColor(R.color.wp_White));

        if (viewHolder instanceof EventDetailsHeaderViewHolder) {
            ((EventDetailsHeaderViewHolder) viewHolder).bind(this.event);
        }
        // The holder type checks are independent, so a holder matching several of them receives
        // each binding.
        if (viewHolder instanceof InpatientTaskEventHandler) {
            ((InpatientTaskEventHandler) viewHolder).onTaskEventSelected(taskDetails, encounterContext);
        }
        if (viewHolder instanceof TaskFrequencyViewHolder) {
            // theme stays null unless both the global context and its organization exist.
            IPETheme theme = null;
            if (ContextProvider.get().getContext() != null) {
                if (ContextProvider.get().getContext().getOrganization() != null) {
                    theme = ContextProvider.get().getContext().getOrganization().getTheme();
                }
            }
            ((TaskFrequencyViewHolder) viewHolder).bind(this.event, this.taskDetails, theme);
        }

        if (viewHolder instanceof InpatientTaskViewHolder) {
            ((InpatientTaskViewHolder) viewHolder).bind(taskDetails, encounterContext, providerListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Codes match getItemViewType: 0 header, 1 comments, 2 status, 3 frequency; any other code
        // throws.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0) {
            return new EventDetailsHeaderViewHolder(inflater.inflate(R.layout.event_details_header_view_holder, parent, false));
        }

        if (viewType == 1) {
            return new TaskViewHolder(inflater.inflate(R.layout.event_details_task_description, parent, false));
        }

        if (viewType == 2) {
            return new InpatientTaskViewHolder(inflater.inflate(R.layout.event_details_task_status, parent, false));
        }

        if (viewType == 3) {
            return new TaskFrequencyViewHolder(inflater.inflate(R.layout.event_details_task_frequency, parent, false));
        }

        throw new IllegalArgumentException("Invalid Viewtype");
    }
}
