/*
 * A bottom sheet row shown with the switch layout, holding the switch's starting checked value and
 * the callback for changes to it.
 */
package com.brivitra.patientengagement.todo.bottomsheet;

import android.graphics.drawable.Drawable;

public class SwitchItem extends BottomSheetItem {

    public SwitchItem(
            ItemType type,
            Drawable icon,
            String title,
            String helperText,
            boolean isChecked,
            CheckedListener listener) {
        super(type, icon, title, helperText, ItemAdapter.ItemViewType.SWITCH);
        // This value is only read when bind sets the switch; nothing in these files writes it
        // after construction.
        checked = isChecked;
        _listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public CheckedListener getListener() { return _listener; }

    private boolean checked;
    private CheckedListener _listener;

    public interface CheckedListener {
        void onCheckedChanged(boolean checked);
    }
}
