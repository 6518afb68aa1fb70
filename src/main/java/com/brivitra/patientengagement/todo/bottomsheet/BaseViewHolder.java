/*
 * Caches the icon, title and helper-text views of one bottom sheet row and fills them from a
 * BottomSheetItem; subclasses call bind first and then add the row's own interaction.
 */
package com.brivitra.patientengagement.todo.bottomsheet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
        // The tint is read once per holder from the view's context and reused on every bind; the
        // row layout must contain all three ids.
        _tintColor  = view.getContext().getResources().getColor(R.color.wp_Black);
        _icon = view.findViewById(R.id.wp_todo_bottomsheet_item_icon);
        _title = view.findViewById(R.id.wp_todo_bottomsheet_item_header_text);
        _helperText = view.findViewById(R.id.wp_todo_bottomsheet_item_helper_text);
    }

    public void bind(BottomSheetItem item) {
        // The item's icon goes through the tint helper with the cached colour, while title and
        // helper text are set as given.
        _icon.setImageDrawable(ToDoUtils.DrawableTintUtils.tintDrawable(item.getIcon(),_tintColor));
        _title.setText(item.getTitle());
        _helperText.setText(item.getHelperText());
    }

    private ImageView _icon;
    private TextView _title;
    private TextView _helperText;
    private int _tintColor;
}
