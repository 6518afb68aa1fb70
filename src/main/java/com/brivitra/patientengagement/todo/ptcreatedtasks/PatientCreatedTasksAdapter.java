/*
 * Feeds a list of patient-created tasks into a RecyclerView and relays row edit and delete taps,
 * as adapter positions, to a TaskActionListener. A null list means nothing has loaded yet and
 * gives zero rows. setTasks keeps the caller's list itself, so removeItem also shrinks that same
 * list.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;

import java.util.List;

public class PatientCreatedTasksAdapter extends RecyclerView.Adapter<PatientCreatedTaskViewHolder> implements PatientCreatedTaskViewHolder.ClickListener {
    public interface TaskActionListener {
        void onEdit(int index);
        void onDelete(int index);
    }

    private List<PatientCreatedTask> tasks;
    private final TaskActionListener listener;

    public boolean isLoaded() {
        return tasks!=null;
    }

    public PatientCreatedTasksAdapter(TaskActionListener listener) {
        this.listener = listener;
    }

    public void setTasks(List<PatientCreatedTask> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PatientCreatedTaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_pct_cell, parent, false);
        return new PatientCreatedTaskViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull PatientCreatedTaskViewHolder holder, int position) {
        // Positions outside the list leave the holder as it was instead of throwing.
        if (tasks!=null && position >= 0 && position < tasks.size()) {
            holder.bind(tasks.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return tasks!=null ? tasks.size() : 0;
    }

    @Override
    public void onEdit(int index) {
        if (listener!=null) {
            listener.onEdit(index);
        }
    }

    @Override
    public void onDelete(int index) {
        if (listener!=null) {
            listener.onDelete(index);
        }
    }

    /**
     * Needs a loaded list and an index in range, or List.remove throws; notifyItemRemoved animates
     * just that row instead of rebinding every row.
     */
    public void removeItem(int index) {
        tasks.remove(index);
        notifyItemRemoved(index);
    }

    public PatientCreatedTask getTask(int index) {
        // Out-of-range indexes, such as -1 from a row being rebound, give null, which callers
        // check for.
        if (index >= 0 && index < tasks.size()) {
            return tasks.get(index);
        }

        return null;
    }
}
