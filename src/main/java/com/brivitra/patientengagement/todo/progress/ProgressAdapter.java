/*
 * Feeds a RecyclerView with a fixed list of seven TaskTypeProgress entries: an overall entry shown
 * as a header, then one cell per task type in a set order. The constructor fills the list with
 * empty placeholders, and loadProgress replaces them with the reply's entries in the same order.
 * Binding keeps the header holder so the host can later set its loading state or range.
 * setColorProvider must be called before views are created and bound, because header wiring and
 * cell binding both read it.
 */
package com.brivitra.patientengagement.todo.progress;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;

import java.util.ArrayList;
import java.util.List;

public class ProgressAdapter extends RecyclerView.Adapter<ProgressViewHolder> {

    /**
     * Maps view types to the ints that RecyclerView passes from getItemViewType to
     * onCreateViewHolder.
     */
    public enum ViewType {
        UNKNOWN(0),
        HEADER(1),
        TO_DO_PROGRESS_CELL(2);
        private final int value;

        ViewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Reverse lookup by int: for example 2 gives TO_DO_PROGRESS_CELL, and any unmatched value
         * such as 7 gives UNKNOWN.
         */
        public static ViewType fromInt(int value) {
            for (ViewType type : ViewType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Set when a header is first bound and null until then, which hasHeader and setHeaderLoading
     * check.
     */
    private ProgressHeaderViewHolder headerHolder;
    private List progressItems = new ArrayList();
    private TaskColorProvider colorProvider;

    /**
     * The order here must match resetProgress and getItemViewType, with position 0 as the header.
     * Types missing from the reply come back from getProgress as empty entries, so the list always
     * holds seven items. A null reply or list keeps the current items but still refreshes the
     * view.
     */
    public void loadProgress(GetProgressServiceResponse progressResponse) {
        if (progressResponse != null && progressResponse.getProgressList() != null) {
            progressItems.clear();
            progressItems.add(progressResponse.getProgress(Task.TaskType.OVERALL));
            progressItems.add(progressResponse.getProgress(Task.TaskType.GENERIC));
            progressItems.add(progressResponse.getProgress(Task.TaskType.EDUCATION));
            progressItems.add(progressResponse.getProgress(Task.TaskType.MAR));
            progressItems.add(progressResponse.getProgress(Task.TaskType.QUESTIONNAIRE));
            progressItems.add(progressResponse.getProgress(Task.TaskType.FLOWSHEET));
            progressItems.add(progressResponse.getProgress(Task.TaskType.APPOINTMENT));

        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder holder, int position) {
        // bind runs for every holder type; the casts below add the extras each type needs.
        TaskTypeProgress progress = (TaskTypeProgress) progressItems.get(position);
        holder.bind(progress);

        if (holder instanceof ProgressCellViewHolder) {
            ProgressCellViewHolder cellView = (ProgressCellViewHolder) holder;
            cellView.bindTitle(progress);
            cellView.setWatermarkResource(TaskInstance.getWatermarkRes(progress.getTaskType()));
            // The due-today count shown is the int that colorFor returns for this task type.
            cellView.setDueTodayCount(colorProvider.colorFor(progress.getTaskType()));
        } else if (holder instanceof  ProgressHeaderViewHolder) {
            // If the header is recycled and rebound, the newest holder replaces the stored one.
            headerHolder = (ProgressHeaderViewHolder)holder;
        }
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (ViewType.fromInt(viewType)) {
            case HEADER:
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_progress_header_view, parent, false);
                ProgressHeaderViewHolder headerHolder = new ProgressHeaderViewHolder(header, parent.getContext(), parent);
                // A provider that also handles segment selections receives the header's range
                // changes; this wiring happens only when the holder is created.
                if (colorProvider instanceof SegmentedControl.SelectionHandler) {
                    headerHolder.setRangeListener((SegmentedControl.SelectionHandler) colorProvider);
                }
                holder = headerHolder;
                break;
            case TO_DO_PROGRESS_CELL:
                View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_progress_cell_view, parent, false);
                ProgressCellViewHolder cellHolder = new ProgressCellViewHolder(cell);
                holder = cellHolder;
                break;
        }
        return (ProgressViewHolder)holder;
    }

    @Override
    public int getItemViewType(int position) {
        // OVERALL becomes the header (1), the six listed task types become cells (2), and any
        // other type gives UNKNOWN (0).
        TaskTypeProgress progress = (TaskTypeProgress)progressItems.get(position);
        switch (progress.getTaskType()) {
            case OVERALL:
                return ViewType.HEADER.getValue();
            case GENERIC:
            case EDUCATION:
            case MAR:
            case QUESTIONNAIRE:
            case FLOWSHEET:
            case APPOINTMENT:
                return ViewType.TO_DO_PROGRESS_CELL.getValue();
            default:
                return ViewType.UNKNOWN.getValue();
        }
    }
    @Override
    public int getItemCount() {
        return progressItems.size();
    }

    public void setColorProvider(TaskColorProvider provider) {
        colorProvider = provider;
    }

    public ProgressAdapter() {
        resetProgress();
    }

    public void setHeaderLoading(boolean isLoading) {
        if (headerHolder != null) {
            headerHolder.setLoading(isLoading);
        }
    }

    /**
     * Requires a header to have been bound; check hasHeader first.
     */
    public void setHeaderListener(ProgressDetailFragment.ProgressRange listener) {
        headerHolder.selectRange(listener);
    }

    public boolean hasHeader() {
        return headerHolder != null;
    }

    /**
     * Replaces all entries with empty progress per type, in the display order loadProgress uses,
     * then refreshes the view.
     */
    public void resetProgress() {
        progressItems.clear();
        progressItems.add(new TaskTypeProgress(Task.TaskType.OVERALL));
        progressItems.add(new TaskTypeProgress(Task.TaskType.GENERIC));
        progressItems.add(new TaskTypeProgress(Task.TaskType.EDUCATION));
        progressItems.add(new TaskTypeProgress(Task.TaskType.MAR));
        progressItems.add(new TaskTypeProgress(Task.TaskType.QUESTIONNAIRE));
        progressItems.add(new TaskTypeProgress(Task.TaskType.FLOWSHEET));
        progressItems.add(new TaskTypeProgress(Task.TaskType.APPOINTMENT));
        notifyDataSetChanged();
    }



    public interface TaskColorProvider {
        int colorFor(Task.TaskType category);
    }
}
