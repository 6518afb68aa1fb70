/*
 * Marks a list entry linking today's tasks to the overdue or future task list; matches treats any
 * two link entries as equal, whatever their type.
 */
package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.todo.models.Actionable;

public class LinkTask implements Actionable {
    private LinkType type;

    public enum LinkType {
        TODAY_TO_OVERDUE,
        TODAY_TO_FUTURE
    }

    public LinkType getType() {
        return type;
    }

    @Override
    public boolean matches(Actionable item) {
        return item instanceof LinkTask;
    }

    public LinkTask(LinkType type) {
        this.type = type;
    }
}
