/*
 * Four to-do categories, each with a fixed integer from 0 to 3 returned by getIntegerValue.
 */
package com.brivitra.patientengagement.todo.models;

public enum TodoCategory {
    APPOINTMENT(0),
    HEALTHADVISORY(1),
    UPCOMINGORDERS(2),
    TASKS(3);

    private final int value;

    TodoCategory(final int newValue) {
        this.value = newValue;
    }

    public int getIntegerValue() {
        return this.value;
    }

}
