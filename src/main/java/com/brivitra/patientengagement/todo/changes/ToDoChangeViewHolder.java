package com.brivitra.patientengagement.todo.changes;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ToDoChangeViewHolder is the base class for individual item view holders
 * in the To-Do changes list.
 */
abstract public class ToDoChangeViewHolder extends RecyclerView.ViewHolder {

    /**
     * ToDoChangeViewHolder constructor
     * @param view the View for this ViewHolder
     */
    public ToDoChangeViewHolder(View view) {
        super(view);
    }

    /**
     * Binds data to this viewHolder.
     * @param data The data to bind
     */
    abstract public void bind(Object data);

    /**
     * Sets the click listener for the represented view.
     * @param onClickListener the click listener for the represented view
     */
    public void setClickListener(View.OnClickListener onClickListener) {
        // The default behavior is to do nothing.
    }
}
