package com.brivitra.patientengagement.todo.changes;

import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.todo.R;

/**
 * View that represents a header entry in a ToDoChangesActivity RecyclerView.
 */
public class InfoHeaderViewHolder extends ToDoChangeViewHolder {
    private TextView infoHeaderText;

    @Override
    public void bind(Object data) {
        // Data must be a String; any other type throws a ClassCastException.
        String headerText = (String)data;
        setInfoText(headerText);
    }

    public void setInfoText(String infoText) {
        infoHeaderText.setText(infoText);
    }

    /**
     * Construct an InfoHeaderViewHolder
     * @param view The view of the header.
     */
    public InfoHeaderViewHolder(View view) {
        super(view);
        infoHeaderText = (TextView) view.findViewById(R.id.wp_todo_changes_info_header);
    }
}
