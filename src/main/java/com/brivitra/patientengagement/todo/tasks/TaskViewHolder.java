/*
 * Base for task list view holders. Binding passes an untyped entry and the footer model;
 * LinkTaskViewHolder, for one, casts the entry to its own type.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.models.ListEntry;

public abstract class TaskViewHolder extends RecyclerView.ViewHolder {
    public TaskViewHolder(View itemView) {
        super(itemView);
    }
    public abstract void bind(Object object, ListEntry footer);
}
