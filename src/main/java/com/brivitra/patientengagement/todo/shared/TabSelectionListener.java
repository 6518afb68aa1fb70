package com.brivitra.patientengagement.todo.shared;

/**
 * Told when a tab of the bottom navigation is selected, with the tab's id.
 */
public interface TabSelectionListener {
    void onTabSelected(int id);
}
