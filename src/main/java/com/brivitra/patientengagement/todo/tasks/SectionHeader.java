/*
 * A list entry that marks a section with a date and a text label. Every status flag is false
 * except isHeader, so list code can tell it apart from tasks.
 */
package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.todo.models.Actionable;
import com.brivitra.patientengagement.todo.models.BaseListItem;

import java.util.Date;

public class SectionHeader extends BaseListItem implements Actionable {
    private Date date;
    private String label;

    public static SectionHeader create(Date date, String label) {
        return new SectionHeader(date, label);
    }

    private SectionHeader(Date date, String label) {
        this.date = date;
        this.label = label;
    }

    @Override
    public Date getDate() {
        return date;
    }

    /**
     * Every section header returns the same fixed view type, Integer.MAX_VALUE.
     */
    @Override
    public int getViewType() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isTask() {
        return false;
    }

    @Override
    public boolean isHeader() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public boolean isOverdue() {
        return false;
    }

    /**
     * Returns itself, since the header is already an Actionable.
     */
    @Override
    public Actionable asListItem() {
        return this;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Never matches, not even another header with the same date and label.
     */
    @Override
    public boolean matches(Actionable item) {
        return false;
    }
}
