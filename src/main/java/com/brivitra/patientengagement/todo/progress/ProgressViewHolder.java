/*
 * Base holder for progress rows: the adapter calls bind with each list entry, and subclasses cast
 * it to the type they display.
 */
package com.brivitra.patientengagement.todo.progress;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object item);
}
