package com.brivitra.patientengagement.todo.models;

/**
 * A task list row that only links elsewhere; it has nothing of its own to bind and is never the
 * same item as another row.
 */
public class LinkTaskItem implements Actionable {

    @Override
    public boolean matches(Actionable other) {
        return other == this;
    }
}
