/*
 * Actionable item that carries a due date and an integer priority, both exposed only through
 * read-only getters, beside a context-based display text method.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;

import java.util.Date;

public class FutureItem implements Actionable {
    private Date dueDate;
    private int priority;

    @Override
    public boolean matches(Actionable other) {
        return false;
    }

    public String getDisplayText(Context context) {
        return null;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public int getPriority() {
        return priority;
    }

}
