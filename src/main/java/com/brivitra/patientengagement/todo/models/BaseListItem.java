package com.brivitra.patientengagement.todo.models;

import java.util.Date;

/**
 * A row of a task list that is not a task itself, such as a header; subclasses say what kind of
 * row they are and whether it can be selected.
 */
public abstract class BaseListItem {

    public abstract Date getDate();

    public abstract int getViewType();

    public abstract boolean isTask();

    public abstract boolean isHeader();

    public abstract boolean isEmpty();

    public abstract boolean isSelectable();

    public abstract boolean isCompleted();

    public abstract boolean isOverdue();

    public abstract Actionable asListItem();
}
