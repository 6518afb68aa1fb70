/*
 * Base data for one bottom sheet row: its type, icon, title, helper text and the view type the
 * adapter uses to pick a layout, with rows ordered by type value.
 */
package com.brivitra.patientengagement.todo.bottomsheet;

import android.graphics.drawable.Drawable;

public abstract class BottomSheetItem implements Comparable {

    public enum ItemType {
        /**
         * These numbers set the display order after sorting, lowest first, so ANSWER_QUESTIONNAIRE
         * comes first and SHOW_FINISHED_TASKS last.
         */
        ANSWER_QUESTIONNAIRE(1),
        RECORD_SYMPTOM(2),
        CREATE_TASK(3),
        MANAGE_CREATED_TASKS(4),
        MANAGE_REMINDERS(5),
        SHOW_FINISHED_TASKS(6);

        private final int _value;
        ItemType(int value) {
            _value = value;
        }

        public int getValue() { return _value; }
    }

    public BottomSheetItem(
            ItemType type,
            Drawable icon,
            String title,
            String helperText,
            ItemAdapter.ItemViewType viewType) {
        _type = type;
        _icon = icon;
        _title = title;
        _helperText = helperText;
        _viewType = viewType;
    }

    public ItemType getType(){
        return _type;
    }

    public int compareTo(Object obj) {
        // The argument must be a BottomSheetItem or the cast throws.
        return compareByType((BottomSheetItem)obj);
    }

    public int compareByType(BottomSheetItem item) {
        // The sign of the value difference gives the order; for example, CREATE_TASK (3) against
        // MANAGE_REMINDERS (5) gives -2, which places it first.
        return _type.getValue() - item.getType().getValue();
    }

    public Drawable getIcon() {
        return _icon;
    }

    public String getTitle() {
        return _title;
    }

    public String getHelperText() {
        return _helperText;
    }

    public ItemAdapter.ItemViewType getViewType() { return _viewType; }

    private ItemType _type;
    private String _title;
    private String _helperText;
    private Drawable _icon;
    private ItemAdapter.ItemViewType _viewType;
}
