/*
 * Adds a switch to the base row and forwards its changes to the bound SwitchItem's listener;
 * setChecked lets the controller change the switch from outside.
 */
package com.brivitra.patientengagement.todo.bottomsheet;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.brivitra.patientengagement.todo.R;

public class SwitchViewHolder extends BaseViewHolder {

    public SwitchViewHolder(View view) {
        super(view);
        _switch = view.findViewById(R.id.wp_todo_bottomsheet_switch);
    }

    public void setChecked(boolean isChecked) {
        _switch.setChecked(isChecked);
    }

    @Override
    public void bind (BottomSheetItem item) {
        super.bind(item);
        SwitchItem switchItem = (SwitchItem)item;
        // Clearing the listener first stops the setChecked below from reporting a change to the
        // previous item's listener when a holder is reused.
        _switch.setOnCheckedChangeListener(null);
        _switch.setChecked(switchItem.isChecked());
        _switch.setOnCheckedChangeListener((v, isChecked) -> handleCheckedChange(switchItem, v, isChecked));
    }

    private static void handleCheckedChange(SwitchItem item, CompoundButton view, boolean checked) {
        // The item's listener must not be null; it runs for user toggles and for setChecked calls
        // that change the value.
        item.getListener().onCheckedChanged(checked);
    }

    private Switch _switch;
}
